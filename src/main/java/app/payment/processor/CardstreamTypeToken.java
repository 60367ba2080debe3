/*
 * Captures Map<String, String> for Gson so form request payloads decode into string pairs.
 */
package app.payment.processor;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class CardstreamTypeToken extends TypeToken<Map<String, String>>
{
    final CardstreamPaymentProcessor processor;

    CardstreamTypeToken(CardstreamPaymentProcessor processor)
    {
        this.processor = processor;
    }
}
