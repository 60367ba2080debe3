/*
 * Captures the Map<String, String> generic type so Gson can parse a form payload.
 */
package app.payment.processor;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class FormParamsTypeToken extends TypeToken<Map<String, String>> {
}
