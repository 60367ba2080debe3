/*
 * Holds the app's shared keys and fixed values. These are string keys for intent extras,
 * preferences and saved state, URI prefixes, unit conversions, time spans and int request codes.
 * Most are compile-time constants. The time spans and the sequentially numbered ids are computed
 * when the class initialises, so their values come from initialisation order rather than from
 * literals.
 */
package app.constants;

import java.util.concurrent.TimeUnit;

public class Constants {
    /**
     * Evaluates to 259200 seconds at class initialisation; because it comes from a method call it
     * is not a compile-time constant and is not inlined into callers.
     */
    public static final long THREE_DAYS_SECONDS = TimeUnit.DAYS.toSeconds(3);
    /**
     * Holds the same string as EXTRA_STORE; the two only stay apart if they are used in different
     * containers.
     */
    public static final String PREF_STORE = "store";

    public static final int FLAG_YES = 1;
    public static final int FLAG_NO = 0;

    /**
     * Plain literals like these, unlike the sequential codes at the end of the class, are constant
     * expressions and can be used as switch case labels.
     */
    public static final int REQUEST_CODE_201 = 201;
    public static final int DEFAULT_REQUEST_CODE_1904 = 1904;

    /**
     * Stored as a float while FEET_PER_MILE is a double, so an expression mixing them is computed
     * in double but still carries the float's rounding of 1609.344.
     */
    public static final float METERS_PER_MILE = 1609.344f;
    public static final double FEET_PER_MILE = 5280.0d;


    public static final String EXTRA_CUSTOMER_AVATAR_ID = "ex_customer_avatar_id";
    public static final String EXTRA_CUSTOMER_FULL_NAME = "ex_customer_full_name";
    public static final String EXTRA_CUSTOMER_INFO = "ex_customer_info";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_AUTH_WEB_VIEW_PARAMS = "extra_auth_web_view_params";
    /**
     * Fifteen minutes converted to 900000 milliseconds.
     */
    public static final long SESSION_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES);
    /**
     * Yields 60000.
     */
    public static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);
    public static final String EXTRA_TENANT_ID = "tenant_id";

    public static final String EXTRA_ASSOCIATED_ID = "associated_id";

    public static final String EXTRA_MAIN_STORE_ID = "main_store_id";

    public static final String URL_PAYMENT_COMPLETE = "https://www.shop.example/paymentComplete/";


    public static final String EXTRA_TITLE_REQUIRED = "title_required";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_NAME_DIVIDED = "name_divided";
    public static final String PREFS_NAME = "preferences";
    public static final String PREF_SAVED_PHONE = "saved_phone";
    public static final String PREFS_USER_CONFIG = "user_config";
    public static final String PREF_STORES_MENU = "stores_menu";
    public static final String PREF_QR_SAVED = "qr_saved_in_preferences";
    public static final String EXTRA_QR_STORE_ID = "qr_store_id";
    public static final String EXTRA_QR_ALIAS = "qr_alias";
    public static final String KEY_TENANT_DTOS = "tenant_dtos";
    public static final String KEY_MODERN_PAYMENT_INSTRUMENTS = "modern_payment_instruments";


    public static final String EXTRA_STORE = "store";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_NAME = "category_name";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_PAYMENT_INSTRUMENT = "extra_payment_instrument";
    public static final String EXTRA_OLD_PAYMENT_INSTRUMENT = "extra_old_payment_instrument";
    public static final String EXTRA_IS_LOGGED_IN = "is_logged_in";
    public static final String EXTRA_IS_ORDER_HAS_DATE = "is_order_has_date";
    public static final String EXTRA_ORDER_CANCELED = "order_canceled";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final String EXTRA_BACK_PRESSED_DONT_BLOCKED = "back_pressed_dont_blocked";
    public static final String EXTRA_IS_PRE_PAYMENT = "is_pre_payment";
    public static final String EXTRA_PAYMENT_SUCCESS = "payment_success";
    public static final String EXTRA_PAYMENT_EMAIL = "payment_email";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_PAYMENT_ACTIVITY_RESULT = "payment_activty_result";
    public static final String EXTRA_ORDER_DATE = "order_date";
    public static final String EXTRA_STORE_ID_KEY = "store_id";
    public static final String EXTRA_STORE_LIST_FILTER = "store_list_filter";
    public static final String EXTRA_PROMO_LIST_FILTER = "promo_list_filter";
    public static final String EXTRA_SEARCH_FILTER = "extra_search_filter";
    public static final String EXTRA_OPEN_MENU = "open_menu";
    public static final String EXTRA_MENU_DATE = "menu_date";
    public static final String EXTRA_SHOW_PROFILE = "extra_show_profile";
    public static final String EXTRA_MENU_MODIFIER = "menuModifier";
    public static final String EXTRA_CHOSEN_LOCATION = "extra_chosen_location";
    public static final String EXTRA_DEFAULT_LOCATION = "extra_default_location";
    public static final String EXTRA_MAX_POINTS_USE = "max_points_use";
    public static final String EXTRA_PROMO_ID = "promo_id";
    /**
     * Differs from EXTRA_PROMO_ID ("promo_id" versus "ex_promo_id"), so a value written under one
     * key is not found under the other; the same holds for the store, news, tenant and category
     * _VALUE pairs.
     */
    public static final String EXTRA_PROMO_ID_VALUE = "ex_promo_id";
    public static final String EXTRA_STORE_ID_VALUE = "extra_store_id";
    public static final String EXTRA_TENANT_ID_VALUE = "extra_tenant_id";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_STORE_DTO = "store_dto";
    public static final String EXTRA_SELECT_PERSONAL = "select_personal";
    public static final String EXTRA_TIPS_AMOUNT = "ex_tips_amount";
    public static final String EXTRA_PROMO_CODES = "promo_codes";
    public static final String EXTRA_STORE_NAME = "extra_store_name";
    public static final String EXTRA_PROMO_NAME = "ex_promo_name";
    public static final String EXTRA_NEWS_ID = "news_id";
    public static final String EXTRA_NEWS_ID_VALUE = "ex_news_id";
    public static final String EXTRA_NEWS_NAME = "ex_news_name";
    public static final String EXTRA_PROFILE_INFO = "extra_profile_info";
    public static final String EXTRA_IS_POPULAR = "is_popular";
    public static final String EXTRA_ORDER_ITEM = "order_item";
    public static final String EXTRA_MENU_ITEM = "menuItem";
    public static final String EXTRA_IS_NEW_ITEM = "is_new_item";
    public static final String EXTRA_CATEGORY_ID_VALUE = "extra_category_id";
    public static final String EXTRA_CATEGORY_PARENT_ID = "category_parent_id";
    public static final String EXTRA_IS_RELATED_MODIFIER = "is_related_modifier";
    public static final String EXTRA_PROFILE_ADDRESS = "extra_profile_address";
    public static final String EXTRA_START_SEARCH = "start_search";
    public static final String EXTRA_CARD_ID = "card_id";
    public static final String EXTRA_CARD_INFO = "card_info";
    public static final String EXTRA_IS_PLURAL = "is_plural";
    public static final String EXTRA_IS_OPTIONAL = "is_optional";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String ACTION_LOGOUT = "logout";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_ORDER_TYPE = "order_type";
    public static final String EXTRA_MEASURE_AMOUNT = "measure_amount";
    public static final String EXTRA_PASSCODE_OPEN = "passcode_open";
    public static final String LOG_KEY_START_APP = "key start application";
    public static final String KEY_MENU_STATE = "menu_state";
    public static final String KEY_ORDERS = "orders";
    /**
     * The four modes form the range 0 to 3; MODE_NONE shares the value 0 with FLAG_NO.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final String EXTRA_ORDER_VIEW_TYPE = "orderViewType";
    public static final int DEFAULT_COUNT = 4;
    /**
     * One hundred million, well inside the int range, whose maximum is about 2.1 billion.
     */
    public static final int MAX_COUNT_100M = 100000000;

    public static final String EXTRA_TABLE_ID = "table_id";
    public static final String EXTRA_PARTY_SIZE = "party_size";
    public static final String EXTRA_NOTES = "notes";

    public static final String URI_PREFIX_TABLE = "ypos://t/";
    public static final String URI_PREFIX_CATEGORY = "ypos://c/";
    public static final String URI_PREFIX_STORE = "ypos://s/";
    public static final String URI_PREFIX_ADDRESS = "ypos://a/";
    public static final int FLAG_TRUE = 1;
    public static final String KEY_ACTION_ON_CREATE = "action_on_create";
    public static final String SAVED_STATE_ADDRESS = "SAVED_STATE_ADDRESS";
    public static final String PATH_VD_RESOURCE = "/vd/r/";

    public static final String EXTRA_ADDRESS_REQUIRED = "address_required";
    public static final String EXTRA_POSTAL_REQUIRED = "postal_required";
    public static final String EXTRA_PREVENT_ASAP = "prevent_asap";
    public static final String EXTRA_CVV_REQUIRED = "cvv_required";
    public static final String EXTRA_CARD_NAME_REQUIRED = "card_name_required";

    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_TEXT = "error_text";
    public static final String ERROR_CLASS_SIMPLE_NAME = "error_class_simple_name";

    /**
     * Only the string value matters at runtime, and it carries a _PARAMS suffix that the field
     * name lacks.
     */
    public static final String ARG_ADD_NEW_ADDRESS = "ARG_ADD_NEW_ADDRESS_PARAMS";

    public static final String EXTRA_ORDER_NUMBER = "order_number";
    public static final String EXTRA_EXTERNAL_TOKEN = "external_token";
    public static final String PENDING_PHOTO_PATH_KEY = "pending_photo_path";
    public static final String EXTRA_IS_EDITABLE = "is_editable";

    public static final String EXTRA_WEIGHT = "extra_weight";
    public static final String EXTRA_CHANGE_FROM = "change_from";

    public static final String EXTRA_HOME_SCREEN_NAME = "ex_home_screen_name";
    public static final String EXTRA_PARCEL_PAYMENT_INSTRUMENT = "parcel_payment_instrument";
    public static final String EXTRA_WEB_PAYMENT_IN_PROGRESS = "ex_web_payment_in_progress";
    // Consecutive ids handed out from 1400 upwards
    private static int ID_SEQUENCE = 1400;
    /**
     * Static initialisers run in textual order, so these get 1400 through 1417 and the six request
     * codes below get 1418 through 1423. Inserting or moving a line renumbers every field after
     * it. None of these are constant expressions, so they cannot serve as switch case labels.
     */
    public static final int ID_SLOT_1400 = ID_SEQUENCE++;
    public static final int ID_SLOT_1401 = ID_SEQUENCE++;
    public static final int ID_SLOT_1402 = ID_SEQUENCE++;
    public static final int ID_SLOT_1403 = ID_SEQUENCE++;
    public static final int ID_SLOT_1404 = ID_SEQUENCE++;
    public static final int ID_SLOT_1405 = ID_SEQUENCE++;
    public static final int ID_SLOT_1406 = ID_SEQUENCE++;
    public static final int ID_SLOT_1407 = ID_SEQUENCE++;
    public static final int ID_SLOT_1408 = ID_SEQUENCE++;
    public static final int ID_SLOT_1409 = ID_SEQUENCE++;
    public static final int ID_SLOT_1410 = ID_SEQUENCE++;
    public static final int ID_SLOT_1411 = ID_SEQUENCE++;
    public static final int ID_SLOT_1412 = ID_SEQUENCE++;
    public static final int ID_SLOT_1413 = ID_SEQUENCE++;
    public static final int ID_SLOT_1414 = ID_SEQUENCE++;
    public static final int ID_SLOT_1415 = ID_SEQUENCE++;
    public static final int ID_SLOT_1416 = ID_SEQUENCE++;
    public static final int ID_SLOT_1417 = ID_SEQUENCE++;
    /**
     * Gets 1418, while REQUEST_CODE_SEARCH_FILTER on the next line gets 1419; the two names are
     * distinct codes.
     */
    public static final int REQUEST_SEARCH_FILTER = ID_SEQUENCE++;
    public static final int REQUEST_CODE_SEARCH_FILTER = ID_SEQUENCE++;
    public static final int REQUEST_CODE_HOME_SCREEN = ID_SEQUENCE++;
    public static final int RELOAD_REQUEST_CODE = ID_SEQUENCE++;
    public static final int REQUEST_PICK_LOCATION = ID_SEQUENCE++;
    /**
     * Gets 1423, after which ID_SEQUENCE is left at 1424.
     */
    public static final int REQUEST_CHOSEN_LOCATION = ID_SEQUENCE++;
    /**
     * Not final, so any code can reassign it and every later reader sees the new text.
     */
    public static String PLACEHOLDER_TEXT = "placeholder";
    /**
     * A separate counter, so ITEM_ID_BASE gets 3000 and the counter is left at 3001, clear of the
     * 1400–1423 range.
     */
    private static int ITEM_ID_COUNTER = 3000;
    public static final int ITEM_ID_BASE = ITEM_ID_COUNTER++;
    public static final String EXTRA_CURRENCY = "currency";

}
