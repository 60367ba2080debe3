/*
 * Gson type token for Map<String, String>, used to read a JSON object into string pairs.
 */
package app.payment.processor;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, String>> {
    final MyPosPaymentProcessor processor;

    MapTypeToken(MyPosPaymentProcessor processor) {
        this.processor = processor;
    }
}
