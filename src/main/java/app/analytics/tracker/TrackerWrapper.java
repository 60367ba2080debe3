/*
 * Wraps the Flurry agent. A static initialize configures the agent and starts a session, and
 * instance methods turn app events into Flurry events named by TrackerKeys. Methods that carry
 * data build a fresh HashMap of String parameters on each call and pass it with the event name.
 * The rest send only the event name, and logScreen sends a breadcrumb instead of an event.
 * Instances have no fields, so the only state is the agent that initialize sets up.
 */
package app.analytics.tracker;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TrackerWrapper {

    /**
     * Builds the agent with uncaught-exception capture, pulse and its own logging all switched
     * off, and a 10-minute session continuation, which is 600000 ms. The session start, version
     * name, location reporting and session property follow the build.
     */
    public static void initialize(Context context) {

        FlurryAgent.Builder configurator = new FlurryAgent.Builder();

        configurator.withCaptureUncaughtExceptions(false);
        configurator.withPulseEnabled(false);
        configurator.withLogEnabled(false);
        configurator.withContinueSessionMillis(TimeUnit.MINUTES.toMillis(10));
        configurator.build(context, TrackerKeys.API_KEY);

        FlurryAgent.onStartSession(context);
        FlurryAgent.setVersionName("2.7.6");
        FlurryAgent.setReportLocation(true);

        // Set as a session property, so it applies to the whole session rather than to a single
        // event.
        FlurryAgent.addSessionProperty(TrackerKeys.KEY_TENANT_ALIAS, "tenant.example");

    }

    public void logAddOrderItem(int modifiersCount) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_MODIFIERS_COUNT, String.valueOf(modifiersCount));
        FlurryAgent.logEvent(TrackerKeys.EVENT_ADD_ORDER_ITEM, map);
    }

    public void logConfirmContact() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_USER_CONFIRM_CONTACT);
    }

    public void logError(int errorCode, String errorMessage) {
        Map<String, String> map = new HashMap<>();
        // The int code is stored as its decimal string; for example, 404 becomes "404".
        map.put(TrackerKeys.KEY_ERROR_CODE, String.valueOf(errorCode));
        map.put(TrackerKeys.KEY_ERROR_MESSAGE, errorMessage);
        FlurryAgent.logEvent(TrackerKeys.EVENT_ERROR, map);
    }

    public void logError(String errorMessage) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_ERROR_MESSAGE, errorMessage);
        FlurryAgent.logEvent(TrackerKeys.EVENT_ERROR, map);
    }

    public void logPageFinish(String uri, int isCanceled) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_URI, uri);
        // isCanceled is sent as text, so the fixed 0 from Analytics arrives as "0".
        map.put(TrackerKeys.KEY_IS_CANCELED, String.valueOf(isCanceled));
        FlurryAgent.logEvent(TrackerKeys.EVENT_FINISH_PAGE, map);
    }

    public void logOrderCancel() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_ORDER_CANCEL);
    }

    public void logOrderCheckout(java.lang.String order_id) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_ORDER_ID, order_id);
        FlurryAgent.logEvent(TrackerKeys.EVENT_ORDER_CHECKOUT, map);
    }

    public void logOrderPay() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_ORDER_PAY);
    }

    public void logOrderReset() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_ORDER_RESET);
    }

    public void logOrderSynced(java.lang.String order_id) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_ORDER_ID, order_id);
        FlurryAgent.logEvent(TrackerKeys.EVENT_ORDER_SYNCED, map);
    }

    public void logRemoveOrderItem() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_REMOVE_ORDER_ITEM);
    }

    public void logRequest(java.lang.String requestMethod, java.lang.String requestPath) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_REQUEST_METHOD, requestMethod);
        map.put(TrackerKeys.KEY_REQUEST_PATH, requestPath);
        FlurryAgent.logEvent(TrackerKeys.EVENT_REQUEST, map);
    }

    public void logResponse(java.lang.String responsePath, Integer responseHttpStatus) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_RESPONSE_PATH, responsePath);
        // String.valueOf on a null Integer yields the text "null", so a missing status is still
        // sent under this key.
        map.put(TrackerKeys.KEY_RESPONSE_HTTP_STATUS, String.valueOf(responseHttpStatus));
        FlurryAgent.logEvent(TrackerKeys.EVENT_RESPONSE, map);
    }

    public void logSignIn() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_USER_SIGN_IN);
    }

    public void logSignOut() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_USER_SIGN_OUT);
    }

    public void logSignUp() {
        FlurryAgent.logEvent(TrackerKeys.EVENT_USER_SIGN_UP);
    }

    public void logPageStart(String uri) {
        Map<String, String> map = new HashMap<>();
        map.put(TrackerKeys.KEY_URI, uri);
        FlurryAgent.logEvent(TrackerKeys.EVENT_START_PAGE, map);
    }

    /**
     * Recorded as a Flurry breadcrumb rather than an event, so no parameters are attached.
     */
    public void logScreen(String screenName) {
        FlurryAgent.logBreadcrumb(screenName);
    }
}
