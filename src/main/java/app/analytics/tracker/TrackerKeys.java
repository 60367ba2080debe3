/*
 * Holds the string names for tracker events and their parameters, used by TrackerWrapper. API_KEY
 * is public and is passed to the Flurry builder in TrackerWrapper.initialize. Every other field is
 * package-private, so only code in app.analytics.tracker can use them.
 */
package app.analytics.tracker;

public class TrackerKeys {

    public static final String API_KEY = "YOUR_TRACKER_API_KEY";

    /**
     * A session property key, set once in initialize rather than attached to each event.
     */
    static final String KEY_TENANT_ALIAS = "tenant_alias";
    /**
     * Event names; each is the first argument of a FlurryAgent.logEvent call.
     */
    static final String EVENT_START_PAGE = "start_page";
    static final String EVENT_FINISH_PAGE = "finish_page";
    static final String EVENT_ERROR = "error";
    static final String EVENT_ADD_ORDER_ITEM = "add_order_item";
    static final String EVENT_REMOVE_ORDER_ITEM = "remove_order_item";
    static final String EVENT_ORDER_RESET = "order_reset";
    static final String EVENT_ORDER_SYNCED = "order_synced";
    static final String EVENT_ORDER_CHECKOUT = "order_checkout";
    static final String EVENT_ORDER_CANCEL = "order_cancel";
    static final String EVENT_ORDER_PAY = "order_pay";
    static final String EVENT_USER_SIGN_IN = "user_sign_in";
    static final String EVENT_USER_SIGN_UP = "user_sign_up";
    static final String EVENT_USER_SIGN_OUT = "user_sign_out";
    static final String EVENT_USER_CONFIRM_CONTACT = "user_confirm_contact";
    static final String EVENT_REQUEST = "request";
    static final String EVENT_RESPONSE = "response";

    /**
     * Parameter keys; every value stored under them is a String, because the event maps are Map of
     * String to String.
     */
    static final String KEY_URI = "uri";
    static final String KEY_IS_CANCELED = "is_canceled";
    static final String KEY_MODIFIERS_COUNT = "modifiers_count";
    static final String KEY_ORDER_ID = "order_id";
    static final String KEY_REQUEST_METHOD = "request_method";
    static final String KEY_REQUEST_PATH = "request_path";
    static final String KEY_RESPONSE_PATH = "response_path";
    static final String KEY_RESPONSE_HTTP_STATUS = "response_http_status";
    static final String KEY_ERROR_CODE = "error_code";
    static final String KEY_ERROR_MESSAGE = "error_message";


}
