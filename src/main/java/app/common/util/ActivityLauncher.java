/*
 * Builds and starts Android intents for the app's screens, the payment binding service, the
 * dialer, a browser and the image chooser, so extra keys and request codes are set in one place.
 * Most methods start the target at once; createOrderIntent, createPaymentIntent and
 * createBindingPaymentIntent only return an intent for the caller to launch. Results come back to
 * the calling activity's onActivityResult under the code each method passes: 1 for the store menu
 * and store list, 2 for orders, and Constants slots for the rest. Only some methods return early
 * on a null activity or context; the others dereference it directly.
 */
package app.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.constants.Constants;
import app.model.Address;
import app.model.NavDrawerItem;
import app.ui.order.DeliveryInfo;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import profile.storage.ProfileDraft;
import app.ui.base.BaseActivity;

import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.common.activities.LocationPickerActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.activities.AppDeprecatedActivity;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.legal.activity.LegalInformationActivity;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.mirotra.customer.core.news.activities.NewsActivity;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.order.services.BindingPaymentService;
import com.mirotra.customer.core.payment.activities.PaymentActivity;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.mirotra.customer.core.profile.activities.EditProfileActivity;
import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.mirotra.customer.core.profile.activities.ProfileAddressesActivity;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.promo.activities.PromoActivity;
import com.mirotra.customer.core.store.activities.ScanningBarcodeActivity;
import com.mirotra.customer.core.store.activities.ShowListStoresActivity;
import com.mirotra.customer.core.store.activities.StoreInfoActivity;
import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.mirotra.customer.core.store.activities.StoreOnMapActivity;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * Holds no state; every method is static and builds a fresh intent on each call.
 */
public class ActivityLauncher {

    /**
     * A null activity does nothing. With CLEAR_TOP, if a ProfileAddressesActivity is already in
     * the task, the activities above it are closed instead of another copy being stacked on top.
     */
    public static void openProfileAddresses(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ProfileAddressesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * A null context makes this a no-op; promoId and promoName are put as given, so null values
     * just become null extras.
     */
    public static void openPromo(Context context, String promoId, String promoName) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, PromoActivity.class);
        intent.putExtra("ex_promo_id", promoId);
        intent.putExtra("ex_promo_name", promoName);
        context.startActivity(intent);
    }

    public static void openBarcodeScanner(FragmentActivity activity, String storeId) {
        Intent intent = new Intent(activity, ScanningBarcodeActivity.class);
        intent.putExtra("extra_store_id", storeId);
        activity.startActivity(intent);
    }

    /**
     * The requestFails flag travels as the boolean extra back_pressed_dont_blocked, so the
     * parameter and the extra carry the same value under different names.
     */
    public static void openStoreInfo(FragmentActivity activity, String storeId, String storeName, boolean requestFails) {
        final Intent intent = new Intent(activity, StoreInfoActivity.class);
        intent.putExtra("extra_store_id", storeId);
        intent.putExtra("extra_store_name", storeName);
        intent.putExtra("back_pressed_dont_blocked", requestFails);
        activity.startActivity(intent);
    }

    /**
     * Request code 1 is shared with openStoreMenuInCategory and openStoreList, so the caller's
     * onActivityResult cannot tell those three apart by code alone.
     */
    public static void openStoreMenu(FragmentActivity activity, String storeId) {
        final Intent storeMenuIntent = new Intent(activity, StoreMenuActivity.class);
        storeMenuIntent.putExtra("extra_store_id", storeId);
        activity.startActivityForResult(storeMenuIntent, 1);
    }

    /**
     * Same as openStoreMenu plus a category id; openStoreMenuFromContext opens the same screen
     * with plain startActivity, so it gets no result back.
     */
    public static void openStoreMenuInCategory(FragmentActivity activity, String storeId, String categoryId) {
        final Intent storeMenuIntent = new Intent(activity, StoreMenuActivity.class);
        storeMenuIntent.putExtra("extra_store_id", storeId);
        storeMenuIntent.putExtra("extra_category_id", categoryId);
        activity.startActivityForResult(storeMenuIntent, 1);
    }

    /**
     * StoreDetails is sent as a JSON string from the shared Gson instance rather than as a
     * Parcelable, so the receiving screen has to parse it back from JSON.
     */
    public static void openStoreOnMap(FragmentActivity activity, StoreDetails storeDetails) {
        final Intent intent = new Intent(activity, StoreOnMapActivity.class);
        intent.putExtra("store", JsonUtils.getGson().toJson(storeDetails));
        activity.startActivity(intent);
    }

    /**
     * The package manager is queried first so that on a device with no dialer nothing happens,
     * instead of startActivity throwing ActivityNotFoundException; a phone of "123" becomes the
     * URI tel:123.
     */
    public static void dialPhone(BaseActivity activity, String phone) {
        Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intentCall, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfos.size() > 0) {
            activity.startActivity(intentCall);
        }
    }

    /**
     * Builds the order intent without starting it: forReview true writes orderViewType 0, false
     * writes 1. orderNumber is a boxed Long and may be null, as openOrder passes it.
     */
    public static Intent createOrderIntent(Context context, String orderId, String storeId, Long orderNumber, boolean forReview) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("store_id", storeId);
        intent.putExtra("order_number", orderNumber);
        intent.putExtra("orderViewType", forReview ? 0 : 1);
        return intent;
    }

    /**
     * Returns the intent unstarted; the instrument goes in through putExtra, so PaymentInstrument
     * must be Parcelable or Serializable for this to compile.
     */
    public static Intent createPaymentIntent(Context context, String orderId, PaymentInstrument instrument) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("extra_payment_instrument", instrument);
        return intent;
    }

    /**
     * Targets BindingPaymentService rather than an activity, so the returned intent is meant for
     * starting a service, not startActivity.
     */
    public static Intent createBindingPaymentIntent(Context context, String orderId, String storeId, BigDecimal tipsSumInStoreCurrency, PendingIntent resultPendingIntent,
                                                    PaymentInstrument instrument, CardInfo cardToBiding) {
        Intent intent = new Intent(context, BindingPaymentService.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("store_id", storeId);
        // toPlainString avoids exponent notation, so new BigDecimal("1E+2") is sent as "100"; a
        // null sum leaves the extra out entirely.
        if (tipsSumInStoreCurrency != null) {
            intent.putExtra("ex_tips_amount", tipsSumInStoreCurrency.toPlainString());
        }
        // The instrument takes precedence: cardToBiding is sent only when instrument is null, and
        // it may itself be null.
        if (instrument != null) {
            intent.putExtra("parcel_payment_instrument", instrument);
        } else {
            intent.putExtra("card_info", cardToBiding);
        }
        intent.putExtra("payment_activty_result", resultPendingIntent);
        return intent;
    }

    /**
     * A null activity is ignored; the parsed link is handed to whatever app handles ACTION_VIEW
     * for its scheme.
     */
    public static void openUrl(BaseActivity activity, String link) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        activity.startActivity(intent);
    }

    /**
     * ID_SLOT_1405 is used both as the result code and as the requestCode extra; openEditAddress
     * opens the same activity with ID_SLOT_1406 in both places.
     */
    public static void openAddAddress(BaseActivity activity) {
        Intent i = new Intent(activity, AddAddressActivity.class);
        i.putExtra("requestCode", Constants.ID_SLOT_1405);
        activity.startActivityForResult(i, Constants.ID_SLOT_1405);
    }

    /**
     * Same as openAddAddress, plus the delivery info serialized to JSON under
     * ARG_ADD_NEW_ADDRESS_PARAMS.
     */
    public static void openAddAddressWithParams(BaseActivity activity, DeliveryInfo deliveryInfo) {
        Intent i = new Intent(activity, AddAddressActivity.class);
        i.putExtra("requestCode", Constants.ID_SLOT_1405);
        i.putExtra("ARG_ADD_NEW_ADDRESS_PARAMS", JsonUtils.toJson(deliveryInfo));
        activity.startActivityForResult(i, Constants.ID_SLOT_1405);
    }

    /**
     * Opens AddInfoActivity with no extras under ID_SLOT_1407; openEditProfileInfo opens the same
     * activity with a draft under ID_SLOT_1408.
     */
    public static void openAddInfo(BaseActivity activity) {
        Intent intent = new Intent(activity, AddInfoActivity.class);
        activity.startActivityForResult(intent, Constants.ID_SLOT_1407);
    }

    /**
     * No activity is available here, so the application context is used, and starting an activity
     * from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openAppDeprecated() {
        final Intent intent = new Intent(Application.getInstance(), AppDeprecatedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getInstance().startActivity(intent);
    }

    /**
     * overridePendingTransition must come right after startActivityForResult to replace the
     * default animation with the slide-up and fade-out pair.
     */
    public static void openAuth(FragmentActivity activity) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, Constants.ID_SLOT_1403);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
    }

    /**
     * Context variant of openStoreMenuInCategory: a null context is ignored and plain
     * startActivity is used, so no result is delivered.
     */
    public static void openStoreMenuFromContext(Context context, String storeId, String categoryId) {
        if (context == null) {
            return;
        }
        final Intent storeMenuIntent = new Intent(context, StoreMenuActivity.class);
        storeMenuIntent.putExtra("extra_store_id", storeId);
        storeMenuIntent.putExtra("extra_category_id", categoryId);
        context.startActivity(storeMenuIntent);
    }

    /**
     * Edit mode: the Address object itself goes in as an extra, not as JSON, and ID_SLOT_1406 is
     * used for both the extra and the result code.
     */
    public static void openEditAddress(BaseActivity activity, Address address) {
        Intent i = new Intent(activity, AddAddressActivity.class);
        i.putExtra("requestCode", Constants.ID_SLOT_1406);
        i.putExtra("address", address);
        activity.startActivityForResult(i, Constants.ID_SLOT_1406);
    }

    /**
     * A null activity does nothing; the profile JSON is added only when userProfile is non-null,
     * and CLEAR_TOP closes anything above an existing EditProfileActivity.
     */
    public static void openEditProfile(FragmentActivity activity, Profile userProfile) {
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, EditProfileActivity.class);
        if (userProfile != null) {
            intent.putExtra("profile", JsonUtils.toJson(userProfile));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, Constants.ID_SLOT_1404);
    }

    /**
     * The draft is serialized to JSON under extra_profile_info; its result arrives under
     * ID_SLOT_1408, not ID_SLOT_1407 as from openAddInfo.
     */
    public static void openEditProfileInfo(BaseActivity activity, ProfileDraft profileDraft) {
        Intent intent = new Intent(activity, AddInfoActivity.class);
        intent.putExtra("extra_profile_info", JsonUtils.getGson().toJson(profileDraft));
        activity.startActivityForResult(intent, Constants.ID_SLOT_1408);
    }

    /**
     * The chooser wraps GET_CONTENT for any image type; the app picked in it returns its result
     * under ID_SLOT_1401.
     */
    public static void pickImage(FragmentActivity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select picture"), Constants.ID_SLOT_1401);
    }

    public static void openLegalInformation(BaseActivity activity) {
        final Intent intent = new Intent(activity, LegalInformationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shares request code 1 with both store menu launchers.
     */
    public static void openStoreList(FragmentActivity activity, String tenantId) {
        Intent intent = new Intent(activity, ShowListStoresActivity.class);
        intent.putExtra("extra_tenant_id", tenantId);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the existing task, so MainActivity becomes its
     * only activity; this works from any context.
     */
    public static void openMainClearTop(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * item must be non-null because navDrawerId is read from it directly; its id goes under
     * extra_show_profile.
     */
    public static void openMainWithProfile(Context context, NavDrawerItem item) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_show_profile", item.navDrawerId);
        context.startActivity(intent);
    }

    /**
     * A null context is ignored; the news id and title are put as given.
     */
    public static void openNews(Context context, String newsId, String newsTitle) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("ex_news_id", newsId);
        intent.putExtra("ex_news_name", newsTitle);
        context.startActivity(intent);
    }

    /**
     * Opens the non-review view (orderViewType 1) with no order number; all three order launchers
     * use request code 2.
     */
    public static void openOrder(FragmentActivity activity, String orderId, String storeId) {
        activity.startActivityForResult(createOrderIntent(activity, orderId, storeId, null, false), 2);
    }

    /**
     * Review view with the order number; setFlags replaces any flags with CLEAR_TOP alone, closing
     * whatever sits above an OrderActivity already in the task.
     */
    public static void openOrderNewTask(FragmentActivity activity, String orderId, String storeId, Long orderNumber) {
        Intent intent = createOrderIntent(activity, orderId, storeId, orderNumber, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Same review intent as openOrderNewTask but without any flags.
     */
    public static void openOrderWithFlags(FragmentActivity activity, String orderId, String storeId, Long orderNumber) {
        Intent intent = createOrderIntent(activity, orderId, storeId, orderNumber, true);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * The result comes back under ID_SLOT_1412.
     */
    public static void openOrderReview(FragmentActivity activity, String orderId, boolean isEditable) {
        Intent intent = new Intent(activity, OrderReviewActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("is_editable", isEditable);

        activity.startActivityForResult(intent, Constants.ID_SLOT_1412);
    }

    public static void openPasscode(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, PasscodeActivty.class));
    }

    /**
     * The request code is chosen by the caller; the default location is sent as JSON only when it
     * is non-null.
     */
    public static void openLocationPicker(FragmentActivity activity, PosLocation defaultLocation, int requestCode) {
        Intent intent = new Intent(activity, LocationPickerActivity.class);
        if (defaultLocation != null) {
            intent.putExtra("extra_default_location", JsonUtils.getGson().toJson(defaultLocation));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
