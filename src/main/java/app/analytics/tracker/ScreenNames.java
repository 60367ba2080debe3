/*
 * Holds the screen-name strings that screens hand to the Analytics page and screen methods. The
 * class has only public static final String fields and no behavior, so only each string's value
 * matters. Declaration order and grouping have no effect.
 */
package app.analytics.tracker;

/**
 * Screen identifiers passed to logScreen, logPageStart and logPageFinish. Changing a value changes
 * the name recorded for that screen in analytics data. Names follow mirotra.customer, then area
 * segments, then the screen segment.
 */
public class ScreenNames {

    /**
     * This is the only name whose screen segment follows the common prefix directly in place of an
     * area segment, besides tips and points below.
     */
    public static final String SCREEN_DIALOG = "mirotra.customer.dialog";

    /**
     * Screens used across areas sit under the common segment.
     */
    public static final String SCREEN_ADDRESS_MAP = "mirotra.customer.common.address.map";
    public static final String SCREEN_PARTY_SIZE = "mirotra.customer.common.partySize";
    public static final String SCREEN_LEGAL = "mirotra.customer.common.legal";
    public static final String SCREEN_CARD_ADD = "mirotra.customer.common.card.add";
    public static final String SCREEN_CALLING_CODES = "mirotra.customer.common.callingCodes";
    public static final String SCREEN_NOTE = "mirotra.customer.common.note";
    public static final String SCREEN_REGIONS_LIST = "mirotra.customer.common.regionsList";
    public static final String SCREEN_STORE_PICKER = "mirotra.customer.common.storePicker";

    public static final String SCREEN_PROFILE_VIEW = "mirotra.customer.profile.view";
    public static final String SCREEN_PROFILE_ADDRESS_ADD = "mirotra.customer.profile.addresses.add";
    public static final String SCREEN_PROFILE_NAME_EDIT = "mirotra.customer.profile.personInfo.name.edit";
    /**
     * Analytics.logPageStart matches this value with equals to log Firebase funnel step 2. The
     * step fires only when a caller passes exactly this string.
     */
    public static final String SCREEN_PROFILE_CONTACT_CONFIRM = "mirotra.customer.profile.contact.confirm";

    /**
     * The common ending keeps this name apart from other menu-category names.
     */
    public static final String SCREEN_MENU_CATEGORIES = "mirotra.customer.menuCategories.list.common";
    public static final String SCREEN_MENU_ITEM_LIST = "mirotra.customer.menuItem.list";
    public static final String SCREEN_MENU_ITEM_DETAILS = "mirotra.customer.menuItem.details";
    public static final String SCREEN_MENU_ITEM_MEASURE = "mirotra.customer.menuItem.measure";
    public static final String SCREEN_MENU_MODIFIERS_LIST = "mirotra.customer.menuModifiers.list";

    /**
     * The common and sideMenu endings keep these two cart names distinct in analytics data.
     */
    public static final String SCREEN_CART_LIST = "mirotra.customer.cart.list.common";
    public static final String SCREEN_CART_SIDE_MENU = "mirotra.customer.cart.list.sideMenu";

    /**
     * Filed under the store.details area even though it is declared apart from the other store
     * names.
     */
    public static final String SCREEN_ADD_REVIEW = "mirotra.customer.store.details.addReview";

    /**
     * These two profile names and the profile names above are all distinct strings, so each is
     * recorded separately.
     */
    public static final String SCREEN_PROFILE = "mirotra.customer.profile";
    public static final String SCREEN_PROFILE_EDIT = "mirotra.customer.profile.edit";

    public static final String SCREEN_PROMO_LIST = "mirotra.customer.promo.list";
    public static final String SCREEN_PROMO_DETAILS = "mirotra.customer.promo.details";

    /**
     * News and auth names are interleaved here; that order has no effect on what is recorded.
     */
    public static final String SCREEN_NEWS_LIST = "mirotra.customer.news.list";
    public static final String SCREEN_AUTH_MAIN = "mirotra.customer.auth.main";
    public static final String SCREEN_NEWS_DETAILS = "mirotra.customer.news.details";
    public static final String SCREEN_AUTH_SPLASH = "mirotra.customer.auth.splash";
    public static final String SCREEN_AUTH_EXTERNAL_WEB = "mirotra.customer.auth.externalWeb";
    public static final String SCREEN_AUTH_REGION_PICKER = "mirotra.customer.auth.regionPicker";

    public static final String SCREEN_STORE_LIST = "mirotra.customer.store.list";
    public static final String SCREEN_STORE_FILTERS = "mirotra.customer.storeFilters";
    /**
     * Store details also has common and sideMenu variants, recorded as separate screens.
     */
    public static final String SCREEN_STORE_DETAILS = "mirotra.customer.store.details.common";
    public static final String SCREEN_STORE_DETAILS_SIDE_MENU = "mirotra.customer.store.details.sideMenu";

    public static final String SCREEN_ORDER_LIST = "mirotra.customer.order.list";
    /**
     * Analytics.logPageStart maps this value to Firebase funnel step 7; no other order name here
     * triggers a funnel step there.
     */
    public static final String SCREEN_ORDER_DETAILS = "mirotra.customer.order.details";
    public static final String SCREEN_ORDER_CHECKOUT = "mirotra.customer.order.checkout";
    public static final String SCREEN_ORDER_TYPES = "mirotra.customer.order.orderTypes";
    public static final String SCREEN_ORDER_DELIVERY_TIME = "mirotra.customer.order.deliveryTime";
    public static final String SCREEN_ORDER_PAYMENT_TYPES = "mirotra.customer.order.paymentTypes";
    public static final String SCREEN_ORDER_ADDRESSES = "mirotra.customer.order.addresses";
    public static final String SCREEN_ORDER_TABLES = "mirotra.customer.order.tables";
    public static final String SCREEN_ORDER_STATUS_HISTORY = "mirotra.customer.order.statusHistory";
    public static final String SCREEN_ORDER_THIRD_PARTY_POINTS = "mirotra.customer.order.thirdPartyPoints";
    public static final String SCREEN_ORDER_FEEDBACK = "mirotra.customer.order.feedback";
    public static final String SCREEN_ORDER_CHANGE_FROM = "mirotra.customer.order.changeFrom";
    public static final String SCREEN_ORDER_ADD_PROMO_CODE = "mirotra.customer.order.addPromoCode";
    public static final String SCREEN_ORDER_PROMO_CODES = "mirotra.customer.order.promoCodes";

    public static final String SCREEN_PAYMENT_DETAILS = "mirotra.customer.payment.details";

    /**
     * Like SCREEN_DIALOG, these two have no area segment, while the time picker uses a time area.
     */
    public static final String SCREEN_TIPS = "mirotra.customer.tips";
    public static final String SCREEN_POINTS = "mirotra.customer.points";
    public static final String SCREEN_TIME_PICKER = "mirotra.customer.time.picker";


}
