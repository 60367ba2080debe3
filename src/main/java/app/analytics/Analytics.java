/*
 * Routes app analytics calls to up to three sinks, each switched by an AppConfig flag.
 * ENABLE_LOGGING_ALIAS sends to the shared TrackerWrapper, which produces Flurry events and
 * breadcrumbs. ENABLE_LOGGING sends to FirebaseEventLogger, and ENABLE_PUSH sends to Firebase
 * Crashlytics. Callers use only these static methods, so one call can reach several sinks. Some
 * methods also translate their input, as logPageStart turns two screen names into Firebase funnel
 * steps. Neither sink is set up here: TrackerWrapper.initialize and FirebaseEventLogger.initialize
 * are separate calls, and Firebase drops events until its initialize has run.
 */
package app.analytics;

import app.config.AppConfig;
import app.analytics.firebase.FirebaseEventLogger;
import app.analytics.firebase.FunnelStep;
import app.analytics.tracker.ScreenNames;
import app.analytics.tracker.TrackerWrapper;
import app.model.Currency2;
import app.menu.model.MenuItem2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;

import java.util.List;

public class Analytics {

    /**
     * One instance is shared by every method; TrackerWrapper has no fields, so all its state lives
     * in the Flurry agent.
     */
    private static final TrackerWrapper tracker = new TrackerWrapper();

    /**
     * The tracker gets only the modifier count from countModifiers, while Firebase gets the item's
     * id, name, category, currency, price and quantity.
     */
    public static void logAddToCart(OrderItem orderItem) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logAddOrderItem(orderItem.countModifiers());
        }
        if (AppConfig.ENABLE_LOGGING) {
            FirebaseEventLogger.logAddToCart(orderItem);
        }
    }

    public static void logConfirmContact() {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logConfirmContact();
        }
    }

    /**
     * A null error_code picks the message-only tracker overload, so no error_code key is sent;
     * otherwise the Integer is unboxed into the int overload.
     */
    public static void logError(Integer error_code, String error_message) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            if (error_code == null) {
                tracker.logError(error_message);
            } else {
                tracker.logError(error_code, error_message);
            }
        }
    }

    public static void logError(String error_message) {
        logError(null, error_message);
    }

    /**
     * isCanceled is always 0 here, so every page finish is recorded as not canceled.
     */
    public static void logPageFinish(String uri) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logPageFinish(uri, 0/*isCanceled*/);
        }
    }

    /**
     * Only a true success logs anything; on success Firebase records FUNNEL_STEP_LOGIN, which is
     * step 3.
     */
    public static void logSignIn(Boolean success) {
        if (AppConfig.ENABLE_LOGGING_ALIAS && success) {
            tracker.logSignIn();
        }
        if (AppConfig.ENABLE_LOGGING && success) {
            FirebaseEventLogger.logFunnelStep(FunnelStep.FUNNEL_STEP_LOGIN);
        }
    }

    public static void logSignOut() {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logSignOut();
        }
    }

    public static void logOrderCancel() {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logOrderCancel();
        }
    }

    public static void logOrderReset() {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logOrderReset();
        }
    }

    public static void logOrderSynced(java.lang.String order_id) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logOrderSynced(order_id);
        }
    }

    public static void logOrderPay(java.lang.String order_id) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logOrderPay();
        }
    }

    public static void logOrderCheckout(java.lang.String order_id) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logOrderCheckout(order_id);
        }
    }

    public static void logRemoveFromCart(OrderItem orderItem) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logRemoveOrderItem();
        }
        if (AppConfig.ENABLE_LOGGING) {
            FirebaseEventLogger.logRemoveFromCart(orderItem);
        }
    }

    public static void logRequest(java.lang.String requestMethod, java.lang.String requestPath) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logRequest(requestMethod, requestPath);
        }
    }

    public static void logResponse(java.lang.String responsePath, Integer responseHttpStatus) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logResponse(responsePath, responseHttpStatus);
        }
    }

    /**
     * Firebase only; the tracker gets no event for funnel steps.
     */
    public static void logFunnelStep(FunnelStep funnelStep) {
        if (AppConfig.ENABLE_LOGGING) {
            FirebaseEventLogger.logFunnelStep(funnelStep);
        }
    }

    public static void logSignUp(Analytics.LoginMethod loginMethod) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logSignUp();
        }
    }

    /**
     * The tracker gets every uri, but Firebase gets an event for only two screens: contact-confirm
     * records funnel step 2 and order-details records step 7. uri must be non-null when
     * ENABLE_LOGGING is on, since equals is called on it.
     */
    public static void logPageStart(String uri) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logPageStart(uri);
        }
        if (AppConfig.ENABLE_LOGGING) {
            if (uri.equals(ScreenNames.SCREEN_PROFILE_CONTACT_CONFIRM)) {
                FirebaseEventLogger.logFunnelStep(FunnelStep.FUNNEL_STEP_REGISTRATION_CONFIRMATION);
            } else if (uri.equals(ScreenNames.SCREEN_ORDER_DETAILS)) {
                FirebaseEventLogger.logFunnelStep(FunnelStep.FUNNEL_STEP_REVIEW);
            }
        }
    }

    public static void logViewItem(MenuItem2 menuItem) {
        if (AppConfig.ENABLE_LOGGING) {
            FirebaseEventLogger.logViewItem(menuItem);
        }
    }

    public static void logViewItemList(List<AddToCartEvent> items, Currency2 currency) {
        if (AppConfig.ENABLE_LOGGING) {
            FirebaseEventLogger.logViewItemList(items, currency);
        }
    }

    public static void logSelectContent(AddToCartEvent event) {
        if (AppConfig.ENABLE_LOGGING) {
            FirebaseEventLogger.logSelectContent(event);
        }
    }

    /**
     * One call can produce both a Crashlytics log line and a tracker breadcrumb, each under its
     * own flag.
     */
    public static void logScreen(String screenName) {
        if (AppConfig.ENABLE_PUSH) {
            FirebaseCrashlytics.getInstance().log(screenName);
        }
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logScreen(screenName);
        }
    }

    /**
     * The tracker has no free-form event, so the name is recorded as a breadcrumb.
     */
    public static void trackEvent(String event) {
        if (AppConfig.ENABLE_LOGGING_ALIAS) {
            tracker.logScreen(event);
        }
    }

    /**
     * The user keys go to Crashlytics, gated by ENABLE_PUSH like logScreen.
     */
    public static void setUserId(String userId) {
        if (AppConfig.ENABLE_PUSH) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    /**
     * Stored under the Crashlytics custom key user_name, only when ENABLE_PUSH is on.
     */
    public static void setUserName(String userName) {
        if (AppConfig.ENABLE_PUSH) {
            FirebaseCrashlytics.getInstance().setCustomKey("user_name", userName);
        }
    }

    /**
     * Accepts a message and discards it whatever the flags are.
     */
    public static void logIgnored(String message) {
        // do nothing
    }

    public enum LoginMethod {
        FACEBOOK, PHONE
    }


}
