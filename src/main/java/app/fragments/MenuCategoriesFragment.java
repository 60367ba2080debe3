/*
 * Shows a store's menu categories in a two-column grid inside a parent fragment that supplies a
 * StoreMenuPresenter. Each resume calls loadCategories, which gets store details from the
 * presenter, sets up the QR scan button and the future-menu banner, then loads the menu (zipped
 * with promos when the store allows them) and passes the result to showMenu. showMenu removes
 * hidden "new" and "popular" categories and switches the LoadingController to content or empty;
 * failures switch it to the error state with a message. onViewCreated builds the state controller
 * and adapter from views found in onViewReady, so onViewReady must run first and loadCategories
 * must not run before onViewCreated.
 */
package app.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.common.helpers.CollectionUtils;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.LoadingController;
import app.filter.view.NoDragBehavior;
import promo.filter.PromoFilterListener;
import app.store.adapter.MenuCategoriesAdapter;
import app.data.store.MenuModel;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.menu.model.MenuContent;
import app.ui.base2.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rx.Single;

/**
 * The adapter receives this fragment as its second argument, and promo taps come back through
 * onFilterChanged.
 */
public class MenuCategoriesFragment extends BaseFragment implements PromoFilterListener {

    private static final String TAG = "MenuCategoriesFragment";

    public static final String screenTag = "MenuCategoriesFragment";

    private FloatingActionButton qrFab;
    private TextView emptyLabel;
    private TextView errorLabel;
    private TextView futureDateLabel;
    private View futureRow;
    private View futureShadow;
    private RecyclerView categoriesList;

    /**
     * The layout resource is passed in the arguments bundle under layoutIdArg instead of being
     * inflated here.
     */
    public static Fragment newInstance() {
        Fragment f = new MenuCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_menu_categories);
        f.setArguments(args);
        return f;
    }

    private LoadingController stateView;
    /**
     * Created in onViewCreated; showMenu uses it, so it is null until that has run.
     */
    MenuCategoriesAdapter menuAdapter;

    @Override
    protected void onViewReady(View v) {
        categoriesList = (RecyclerView) findView(R.id.restaurant_menu_categories_list);
        futureDateLabel = (TextView) findView(R.id.menu_futureDate);
        futureRow = findView(R.id.menu_futureRow);
        futureShadow = findView(R.id.menu_futureShadow);
        errorLabel = (TextView) findView(R.id.error_label);
        emptyLabel = (TextView) findView(R.id.empty_ui);
        emptyLabel.setText(R.string.menu_empty_label);
        qrFab = (FloatingActionButton) findView(R.id.qr_fab);

        // Try-again goes through retryLoad, which forces a reload instead of the cached load that
        // onResume uses.
        setOnClickListener(R.id.try_again_button, v1 -> {
            retryLoad();
        });

        setOnClickListener(R.id.menu_futureRow, v1 -> {
            requestRefresh();
        });

        // not allow the app bar to scroll (default CoordinatorLayout behavior)
        LinearLayout appmbar = (AppBarLayout) findView(R.id.menu_futureDateAppBar);
        // The cast requires the app bar's parent to be a CoordinatorLayout; the behavior can be
        // null when the layout has not assigned one yet, so a default AppBarLayout.Behavior is
        // created to carry the drag callback.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appmbar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
        }
        behavior.setDragCallback(new NoDragBehavior());
        // The params are set back on the view so the new or updated behavior takes effect.
        layoutParams.setBehavior(behavior);
        appmbar.setLayoutParams(layoutParams);
    }

    private void requestRefresh() {
        getParentHost().openStoreInfo();
    }

    private StoreMenuPresenter getParentHost() {
        // requireParentFragment throws if this fragment is not nested, and the cast requires the
        // parent to implement StoreMenuComponent.
        return ((StoreMenuComponent) requireParentFragment()).getMenuPresenter();
    }

    /**
     * Passed to presenter.showResult as a method reference, so the presenter can open checkout.
     */
    void refreshParent() {
        getParentHost().showCheckout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the isLoading guard in loadCategories drops the call if a load
        // is already running.
        loadCategories(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.menuCategories.list.common");

        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.restaurant_menu_categories_list))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        categoriesList.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        categoriesList.setItemAnimator(itemAnimator);

        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        categoriesList.setLayoutManager(layoutManager);

        menuAdapter = new MenuCategoriesAdapter(getActivity(), this, getParentHost());
        // The adapter's span lookup decides how many of the two columns each item takes.
        layoutManager.setSpanSizeLookup(menuAdapter.getSpanSizeLookup());
        categoriesList.setAdapter(menuAdapter);

        // Selects the first category each time the view is created.
        getParentHost().selectCategory(0);
    }

    void retryLoad() {
        loadCategories(true);
    }

    public void loadCategories(boolean forceReload) {
        // A second call while loading is ignored, even with forceReload set, so a retry tapped
        // during a resume-triggered load does nothing.
        if (stateView.isLoading()) {
            return;
        }

        stateView.showLoading();

        final StoreMenuPresenter presenter = getParentHost();
        final AppComponent component = Application.getComponent();
        transform(presenter.loadStoreMenu(forceReload)
            .flatMap(s -> {
                // A null store or null storeId ends the chain with StoreNotFoundException, which
                // reaches the error handler and shows the error state.
                String storeId = s != null ? s.storeId : null;
                if (storeId == null) {
                    return Single.error(new StoreNotFoundException());
                }
                // Either flag is enough to show the button; the drawable is tinted with MULTIPLY
                // and the click opens the scanner for this storeId.
                if (s.isScanButtonEnabled() || s.isItemSelfScanEnabled()) {
                    qrFab.setVisibility(View.VISIBLE);
                    qrFab.show();
                    qrFab.getDrawable().setColorFilter(
                        getResources().getColor(R.color.qr_button_color),
                        PorterDuff.Mode.MULTIPLY);
                    qrFab.setOnClickListener(v -> ActivityLauncher.openBarcodeScanner(getActivity(), storeId));
                } else {
                    qrFab.setVisibility(View.GONE);
                }

                updateFutureDate(s);

                // A recent draft order for this store lends its text to MenuContent; without one
                // that field is null.
                OrderDto existingOrder = component.getOrderModel().findRecentDraftOrder(storeId, true);

                // With promo campaigns off, the promo slot of MenuContent is null; otherwise zip
                // waits for both the menu and promos and fails if either fails.
                if (!s.showPromoCampaigns) {
                    return MenuModel.getInstance().loadMenu(storeId)
                        .map(r -> new MenuContent(r, null, existingOrder != null ? existingOrder.getText() : null, s));
                }
                return Single.zip(
                    MenuModel.getInstance().loadMenu(storeId),
                    component.getStoreRepository().getPromos(storeId),
                    (r1, r2) -> new MenuContent(r1, r2, existingOrder != null ? existingOrder.getText() : null, s));
            })
            .subscribe(r -> {
                List<MenuCategory> categories = presenter.applyStoreFilter(r.items);

                List<PromoItem> promos = null;
                // Promos are shown only when the presenter has no store name; otherwise null is
                // passed and the adapter gets no promos.
                if (presenter.getStoreName() == null) {
                    promos = r.promos;
                }
                showMenu(categories, promos, r.settings);

                // Any names returned are cart items the new menu no longer offers; a non-empty
                // list shows the dialog and refreshes the cart state.
                List<String> unavailableItems = component.getOrderModel().refreshOrderItems(r.items, r.storeId);

                if (!unavailableItems.isEmpty()) {
                    showUnavailable(unavailableItems);
                    presenter.refreshCartState();
                }


                // Same store-name test as above: no name shows the store name with refreshParent
                // as the callback, a name shows the selected store's name.
                if (presenter.getStoreName() == null) {
                    presenter.showResult(r.settings.name, this::refreshParent);
                } else {
                    presenter.showMessage(presenter.getSelectedStoreName());
                }
            }, e -> {
                // An error that arrives after the view is gone is not logged or shown.
                if (getView() == null) {
                    return;
                }
                AppLogger.logException(e);
                stateView.showError();
                errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
            }));
    }

    private void updateFutureDate(StoreDetails store) {
        // The banner shows only for a closed store with the future menu enabled; for example an
        // open store hides it even when showFutureMenu is true.
        if (!store.showFutureMenu || store.isOpen()) {
            futureRow.setVisibility(View.GONE);
            futureShadow.setVisibility(View.GONE);
        } else {
            final Date date = parseDate(store.storeId);
            futureRow.setVisibility(View.VISIBLE);
            futureShadow.setVisibility(View.VISIBLE);
            futureShadow.setMinimumHeight(5000);
            // With no stored future date the label falls back to the current-time string.
            if (date != null) {
                futureDateLabel.setText(FormatUtils.formatDateTimeLocal(date));
            } else {
                futureDateLabel.setText(R.string.current_time);
            }
        }
    }

    private Date parseDate(String restId) {
        return MenuModel.getInstance().getFutureMenuDate(restId);
    }

    public void showMenu(List<MenuCategory> categories, List<PromoItem> promos, StoreDetails settings) {
        if (getView() == null) {
            return;
        }

        // A null flag counts as showing the category; only an explicit false removes categories
        // whose name equals the localized string, using Iterator.remove so the loop does not throw
        // ConcurrentModificationException. The list passed in is changed in place.
        if ((settings.showNewItems != null) && (!settings.showNewItems)) {
            Iterator<MenuCategory> iter = categories.iterator();
            while (iter.hasNext()) {
                if (iter.next().name.equals(getString(R.string.new_menu_item))) {
                    iter.remove();
                }
            }
        }

        if ((settings.showPopularItems != null) && (!settings.showPopularItems)) {
            Iterator<MenuCategory> iter = categories.iterator();
            while (iter.hasNext()) {
                if (iter.next().name.equals(getString(R.string.popular_menu_item))) {
                    iter.remove();
                }
            }
        }
        // A null or empty list, including one emptied by the removals above, shows the empty
        // state.
        if (!CollectionUtils.isEmpty(categories)) {
            menuAdapter.setItems(categories, promos, settings.tenant, settings.subCategoriesEnabled);
            stateView.showContent();
        }
        else {
            stateView.showEmpty();
        }
    }

    @Override
    public void onFilterChanged(PromoItem item) {
        // Opens the promo screen with the tapped item's coupon id and name.
        ActivityLauncher.openPromo(getActivity(), item.couponId, item.name);
    }

    public void showUnavailable(List<String> names) {
        // Shows a dialog with fixed title and detail strings; its dismiss callback takes no
        // action.
        app.common.util.DialogFactory.createMessageDialogWithDismiss(getContext(),
            getString(R.string.items_unavailable_title),
            getString(R.string.items_unavailable_details),
            dialog -> {});
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
