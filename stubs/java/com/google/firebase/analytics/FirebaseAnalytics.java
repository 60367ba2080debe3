// Stand-in for Firebase Analytics here: the library is not served, so events are written to the
// Android log instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name and params are logged as given. The SDK checks event and parameter names against
     * its naming and length limits and drops events that break them.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: " + name + " " + describe(params));
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        ArrayList<String> parts = new ArrayList<>();
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            parts.add(key + "=" + (value instanceof Bundle ? describe((Bundle) value) : String.valueOf(value)));
        }
        return "{" + TextUtils.join(", ", parts) + "}";
    }

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        public static final String SELECT_CONTENT = "select_content";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String VIEW_ITEM = "view_item";
        public static final String VIEW_ITEM_LIST = "view_item_list";

        protected Event() {
        }
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String ITEMS = "items";
        public static final String CHECKOUT_STEP = "checkout_step";

        protected Param() {
        }
    }
}
