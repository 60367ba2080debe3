/*
 * Describes each navigation drawer entry as an enum constant that bundles its icon, label
 * resource, menu item id, fragment factory and string tag. Callers map a selected menu id back to
 * a constant with getByMenuId, build the screen through optionsFragment, and resolve the label
 * with getLabelText, which prefers a runtime override over the string resource. Enum constants are
 * single shared instances, so the mutable overriddenText and drawableId fields act as app-wide
 * state.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.store.browse.StoreListHolderFragment;
import app.onboarding.ui.RegionsListFragment;
import app.onboarding.ui.ScannerPageFragment;
import app.homescreen.ui.HomeScreenFragment;
import app.messages.ui2.MessagesListFragment;
import app.order.fragment.OrderHolderFragment;
import app.profile.fragment.ProfileFragment;
import app.promo.list.PromoListContainerFragment;
import app.news.ui2.NewsListFragment;
import app.orders.history.HistoryFragment;
import app.fragments.StoreFragment;
import app.fragments.MenuHolderFragment;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Func0;

public enum NavDrawerItem {
    REGIONS(R.drawable.ic_svg_addresses, R.string.navDrawer_regions, R.id.navDrawer_regions,
            RegionsListFragment::newInstance, "regions"),
    HOMESCREEN(R.drawable.ic_nav_homescreen, R.string.navDrawer_homescreen, R.id.navDrawer_homescreen,
            HomeScreenFragment::newInstance, "homescreen"),
    BROWSE(R.drawable.ic_nav_browse, R.string.navDrawer_browse, R.id.navDrawer_browse,
            StoreListHolderFragment::newInstance, "browse"),
    /**
     * Shares its icon, label and menu id with MENU and differs only by passing a fixed store
     * argument instead of null, so a lookup by the navDrawer_menu id resolves to this constant
     * because it is declared first.
     */
    MENU_ONE_STORE_QR(R.drawable.ic_nav_menu, R.string.navDrawer_menu, R.id.navDrawer_menu,
            () -> MenuHolderFragment.forStore("qr_saved_in_preferences"), "menu_qr"),
    MENU(R.drawable.ic_nav_menu, R.string.navDrawer_menu, R.id.navDrawer_menu,
            () -> MenuHolderFragment.forStore(null), "menu"),
    CART(R.drawable.ic_nav_shopping_cart, R.string.navDrawer_cart, R.id.navDrawer_cart,
            () -> OrderHolderFragment.newInstance(null, null, 1), "cart"),
    HISTORY(R.drawable.ic_nav_history, R.string.navDrawer_history, R.id.navDrawer_history,
            HistoryFragment::newInstance, "history"),
    PROFILE(R.drawable.ic_nav_profile, R.string.navDrawer_profile, R.id.navDrawer_profile,
            ProfileFragment::newInstance, "profile"),
    PROMO(R.drawable.ic_nav_promo, R.string.navDrawer_promo, R.id.navDrawer_promo,
            () -> PromoListContainerFragment.newInstance(false), "promo"),
    NEWS(R.drawable.ic_nav_news, R.string.navDrawer_news, R.id.navDrawer_news,
            NewsListFragment::newInstance, "news"),
    ABOUT(R.drawable.ic_nav_about, R.string.navDrawer_about, R.id.navDrawer_about,
            () -> StoreFragment.newInstance(false), "about"),
    MESSAGES(R.drawable.ic_nav_messages, R.string.navDrawer_messages, R.id.navDrawer_messages,
            MessagesListFragment::newInstance, "messages"),
    SCAN_QR(R.drawable.ic_qr, R.string.scan_qr, R.id.navDrawer_scan_qr,
            ScannerPageFragment::newInstance, "scan_qr");

    public int drawableId;
    private final int labelStringId;
    public final int navDrawerId;
    public final String tag;
    /**
     * Factory invoked when the item's screen is needed; the lambdas let constants pass fixed
     * arguments such as false or null to the fragment builders.
     */
    public final Func0<Fragment> optionsFragment;
    /**
     * Optional replacement label; null or empty falls back to the string resource in getLabelText,
     * and setting it changes the label for every reader of this constant.
     */
    public String overriddenText;

    NavDrawerItem(int drawableId, int labelStringId, int navDrawerId, Func0<Fragment> optionsFragment, String tag) {
        this.drawableId = drawableId;
        this.labelStringId = labelStringId;
        this.navDrawerId = navDrawerId;
        this.optionsFragment = optionsFragment;
        this.tag = tag;
    }

    /**
     * Linear scan in declaration order that returns the first match, or null when no constant
     * carries the id, so callers must handle null.
     */
    public static NavDrawerItem getByMenuId(int menuId) {
        for (NavDrawerItem item : values()) {
            if (item.navDrawerId == menuId) {
                return item;
            }
        }
        return null;
    }

    public String getLabelText(Context context) {
        if (context == null) {
            return null;
        }
        // Example: overriddenText "" or null yields context.getString(labelStringId), while "Shop"
        // is returned as is.
        return TextUtils.isEmpty(overriddenText) ? context.getString(labelStringId) : overriddenText;
    }
}
