/*
 * Gives Gson the full Map<String, String> type for decoding form request payloads into string
 * pairs.
 */
package app.payment.processor;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class BccKzTypeToken extends TypeToken<Map<String, String>>
{
    final BccKzPaymentProcessor processor;

    BccKzTypeToken(BccKzPaymentProcessor processor)
    {
        this.processor = processor;
    }
}
