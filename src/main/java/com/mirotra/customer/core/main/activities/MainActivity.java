/*
 * Main drawer activity that shows one tab fragment at a time. Tab fragments arrive as Rx Singles,
 * either from the injected navigator on launch and on new intents, or from a drawer item's
 * factory. showFragment keeps only the newest subscription and shows its result on the main
 * thread. The activity also routes results: a filter screen nested in a tab gets its filter back
 * through returnSearchFilter, and activity results with plain request codes are passed on to the
 * tab shown.
 */
package com.mirotra.customer.core.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.constants.Constants;
import app.home.routing.FragmentProvider;
import app.model.NavDrawerItem;
import app.store.browse.StoreListFilterFragment;
import app.store.model.StoreFilter;
import app.ui.base.DrawerActivity;
import app.ui.history.OrderHistoryAdapter;
import promo.filter.PromoFilterGroup;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The launcher: a drawer with the tabs, each tab showing its fragment in R.id.fragmentHolder. The
 * start fragment comes from the injected FragmentProvider; the extra "extra_show_profile" names
 * the tab (NavDrawerItem.navDrawerId) to open instead.
 */
public class MainActivity extends DrawerActivity implements OrderHistoryAdapter.OrderClickListener {

    private static final String TAG = "MainActivity";

    /**
     * It is package-private so MainActivityMembersInjector can set it.
     */
    FragmentProvider navigator;

    private Subscription fragmentSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first because showFragmentForIntent below uses navigator.
        Application.getComponent().injectMainActivity(this);
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager restores the tab that was shown, so a fresh one
        // is only requested on a first start.
        if (savedInstanceState == null) {
            showFragmentForIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragmentForIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A pending fragment is dropped so that it is never shown after the activity is gone.
        if (fragmentSubscription != null) {
            fragmentSubscription.unsubscribe();
            fragmentSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a;
    }

    /**
     * The start fragment arrives asynchronously from the navigator, see showFragmentForIntent.
     */
    @Override
    protected Fragment createStartFragment() {
        return null;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private void showFragmentForIntent(Intent intent) {
        // A missing intent or extra gives -1, which is passed to the navigator as it is and leads
        // to a null tag.
        int menuId = intent != null ? intent.getIntExtra(Constants.EXTRA_SHOW_PROFILE, -1) : -1;
        NavDrawerItem item = menuId > -1 ? NavDrawerItem.getByMenuId(menuId) : null;
        showFragment(navigator.getFragmentForMenu(menuId), item != null ? item.tag : null);
    }

    private void showFragment(Single<? extends Fragment> source, String tag) {
        // Only the newest request wins: if two tabs are asked for in quick succession, the first
        // subscription is cancelled and only the second fragment is shown.
        if (fragmentSubscription != null) {
            fragmentSubscription.unsubscribe();
        }
        // A source that fails is logged and leaves the current tab in place.
        fragmentSubscription = source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fragment -> showTab(fragment, tag), AppLogger::logException);
    }

    /**
     * Replaces whatever is shown, steps pushed on top of the previous tab included.
     */
    private void showTab(Fragment fragment, String tag) {
        if (isFinishing() || fragment == null) {
            return;
        }
        replaceFragment(fragment, tag, true);
    }

    @Override
    public void openItem(NavDrawerItem item, boolean closeDrawer) {
        if (closeDrawer) {
            closeDrawer();
        }
        if (item == null) {
            return;
        }
        Fragment current = getCurrentFragment();
        // Choosing the tab that is already shown does nothing only when nothing is stacked on it.
        // With entries on the back stack, the tab is built again and returns to its first screen.
        // item.tag must not be null here.
        if (current != null && item.tag.equals(current.getTag()) && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        // There is no subscribeOn, so the factory runs on the thread that subscribes in
        // showFragment.
        showFragment(Single.fromCallable(item.optionsFragment::call), item.tag);
    }

    /**
     * Called by StoreListFilterFragment when the user submits a filter: the filter screen is closed
     * and the fragment that opened it gets the filter as a result, the way its onActivityResult
     * reads it.
     */
    public void returnSearchFilter(StoreFilter filter) {
        Fragment host = findFilterHost(getCurrentFragment());
        if (host == null) {
            AppLogger.error(TAG, "returnSearchFilter: no filter screen shown");
            return;
        }

        FragmentManager childManager = host.getChildFragmentManager();
        // Popping after the state is saved would throw IllegalStateException. In that case the
        // filter screen stays open, but the result is still delivered.
        if (childManager.getBackStackEntryCount() > 0 && !childManager.isStateSaved()) {
            childManager.popBackStackImmediate();
        }

        // PromoFilterGroup gets REQUEST_CODE_SEARCH_FILTER, and any other filter gets
        // REQUEST_SEARCH_FILTER.
        int requestCode = filter instanceof PromoFilterGroup ? Constants.REQUEST_CODE_SEARCH_FILTER : Constants.REQUEST_SEARCH_FILTER;
        Intent data = new Intent();
        // The filter travels as JSON from the shared Gson, so the host must parse it back into the
        // matching filter type.
        data.putExtra(Constants.EXTRA_SEARCH_FILTER, JsonUtils.getGson().toJson(filter));
        host.onActivityResult(requestCode, Activity.RESULT_OK, data);
        updateDrawerIndicator();
    }

    /**
     * Depth-first search for the fragment whose child manager holds a StoreListFilterFragment.
     * Direct children are checked before any subtree, so the nearest host wins. Example: if tab T
     * holds child C and C holds the filter, T's first loop finds nothing and the recursion into C
     * returns C.
     */
    private static Fragment findFilterHost(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof StoreListFilterFragment) {
                return fragment;
            }
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            Fragment host = findFilterHost(child);
            if (host != null) {
                return host;
            }
        }
        return null;
    }

    /**
     * Screens are opened with the activity as the requester, so their results are handed on to the
     * tab shown. Results the fragments asked for themselves (request codes above 16 bits) reach
     * them through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a fragment carry that fragment's index in the upper 16 bits. So
        // 0x00010005 fails this test, having already reached its fragment through super, while 5
        // is forwarded to the tab.
        if ((requestCode & 0xffff0000) == 0) {
            Fragment current = getCurrentFragment();
            if (current != null && current.isAdded()) {
                current.onActivityResult(requestCode, resultCode, data);
            }
        }
        // When ID_SLOT_1403 returns, the drawer items are rebuilt. The adapter may not exist yet.
        if (requestCode == Constants.ID_SLOT_1403 && navDrawerAdapter != null) {
            navDrawerAdapter.updateItems(false, true, isMultipleRegionsSite(), null);
        }
    }

    /** A row of the HISTORY tab opens its order; the order screen's result comes back to the tab. */
    @Override
    public void onOrderClick(String orderId, String storeId, Long orderNumber) {
        ActivityLauncher.openOrderNewTask(this, orderId, storeId, orderNumber);
    }
}
