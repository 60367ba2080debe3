/*
 * Hosts the store menu screen as a container of child fragments and acts as the view for a
 * StoreMenuPresenter. onCreate reads the store and category arguments and injects the presenter;
 * onViewCreated builds the loading/content/error switcher and starts loadMenu. The loaded state
 * picks a categories list, a combined items-and-categories screen or a single category. The
 * presenter then calls back into the view methods, which push, add or pop child fragments and
 * redraw the toolbar search field and cart badge. The searchActive, refreshPending and categoryId
 * fields steer which child fragment later calls update.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.onboarding.ui.EditTimeFragment;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.LoadingController;
import app.common.util.Preferences;
import app.common.util.ThemeAttributes;
import app.model.Currency2;
import app.model.NavDrawerItem;
import app.order.local.OrderModel;
import app.store.menu.StoreMenuComponent;
import app.store.menu.inject.StoreMenuInjectorImpl;
import app.store.menu.module.StoreMenuModule;
import app.store.menu.presenter.StoreMenuPresenter;
import app.ui.base2.NavigationFragment;
import app.ui.order.ModifierListItem;
import app.ui.restaurant.view.RestaurantView;
import app.data.store.MenuModel;
import app.data.store.StoreSummary;
import app.menu.model.CartState;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;

import app.common.helpers.CollectionUtils;
import app.common.schedule.ScheduleUtils;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Action3;

import java.math.BigDecimal;

public class MenuHolderFragment extends NavigationFragment implements StoreMenuComponent, RestaurantView, ModifiersFragment.ModifiersChosenListener {

    private static final String TAG = "MenuHolderFragment";

    /**
     * Read from the "category_id" argument; the value "open_menu" is treated the same as no
     * category at all.
     */
    private String categoryId;

    /**
     * Assigned by MenuHolderFragmentMembersInjector when setupComponent runs, so it is null until
     * onCreate has run.
     */
    StoreMenuPresenter presenter;

    private LoadingController stateView;

    TextView errorLabel;
    OrderModel repository;
    private View cartButton;
    private Toolbar toolbar;
    /**
     * Set by showEmptyView when the fragment is not resumed, and consumed once by onResume, which
     * then reloads the menu.
     */
    private boolean refreshPending;
    private SearchView searchView;
    /**
     * True while the search field has focus and the search results fragment is pushed; showLoading
     * uses it to choose which fragment to pop back to.
     */
    private boolean searchActive = false;
    /**
     * Used only as the key for ScheduleUtils.debounce, so successive query changes share one
     * pending update.
     */
    private final Object searchLock = new Object();

    /**
     * The arguments must be read before the injector runs, because StoreMenuModule is built from
     * storeId; an empty storeId is passed as null.
     */
    private void setupComponent(AppComponent parentComponent) {
        Bundle args = getArguments();
        if (args != null) {
            storeId = args.getString("store_id");
            categoryId = args.getString("category_id");
        }
        StoreMenuInjectorImpl.builder()
                .appComponent(parentComponent)
                .menuModule(new StoreMenuModule(this,
                        (TextUtils.isEmpty(storeId) ? null : storeId)))
                .build()
                .inject(this);

        // With a real category id the items fragment for that category is opened at once.
        // Otherwise the tenant is fetched, and the store info screen is opened only when the
        // tenant is active, storeId is set and categoryId is null. For example, storeId "s1" with
        // categoryId "open_menu" hits the inner return.
        if(categoryId==null || categoryId.equals("open_menu")) {
            transform(Application.getComponent().getTenantProvider().getTenant().doOnError(throwable -> {
                AppLogger.debug(TAG, "get tenant model failed");
                AppLogger.logException(throwable);
            }).subscribe(storeTenant -> {
                if(storeTenant != null && storeTenant.isActive()) {
                    if(storeId==null || categoryId!=null) {
                        if(categoryId==null || categoryId.equals("open_menu")) {
                            return;
                        }
                    }
                    showMessage(storeId, "");
                }
            }, throwable -> { }));
        } else
            setFragmentWithTag(MenuItemsAndCategoriesFragment.newInstanceForCategory(categoryId, null), "MenuItemsAndCategoriesFragment", true);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * The marker "qr_saved_in_preferences" is replaced by the store id saved under "qr_store_id",
     * or by an empty string when none was saved.
     */
    public static MenuHolderFragment forStore(String storeId) {
        if(!CollectionUtils.isEmpty(storeId) && storeId.equals("qr_saved_in_preferences")) {
            String lastStoreId = Preferences.prefs().getString("qr_store_id", "");
            storeId = lastStoreId;
        }
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.base_f_fragments_holder);
        args.putString("store_id", storeId);
        MenuHolderFragment f = new MenuHolderFragment();
        f.setArguments(args);
        return f;
    }

    public static MenuHolderFragment forStoreCategory(String storeId, String categoryId) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.base_f_fragments_holder);
        args.putString("store_id", storeId);
        args.putString("category_id", categoryId);
        MenuHolderFragment f = new MenuHolderFragment();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent appComponent = Application.getComponent();
        setupComponent(appComponent);
    }

    /**
     * Saves the presenter's snapshot as Gson JSON under "menu_state"; onViewCreated reads the same
     * key back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        StoreSummary model = presenter.createStateSnapshot();
        String json = JsonUtils.getGson().toJson(model);
        outState.putString("menu_state", json);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getString returns null when the key is absent, so the state is restored only when the
        // JSON parses to a non-null summary.
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("menu_state");
            StoreSummary state = JsonUtils.getGson().fromJson(json, StoreSummary.class);
            if (state != null) {
                presenter.restoreState(state);
            }
        }

        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.holder_loadingUi))
                .setContentView(view.findViewById(R.id.fragmentHolder))
                .setErrorView(view.findViewById(R.id.holder_errorUi))
                .setProgressView(view.findViewById(R.id.order_checkoutLoadingUi))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        getCallbacks().setToolbar(toolbar);

        requireActivity().setTitle(ThemeAttributes.getThemeString(requireContext(), R.attr.yp_app_name));

        // Both the menu load and the cart refresh start here and again in onResume, so the cart
        // badge is refreshed on every return to the screen.
        loadMenu();
        presenter.refreshCartState();
    }

    @Override
    protected void onViewReady(View view) {
        toolbar = (Toolbar) findView(R.id.app_toolbar);
        errorLabel = (TextView) findView(R.id.error_label);
        setOnClickListener(R.id.try_again_button, button -> reloadMenu());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs the child fragment count.
        if(getChildFragmentManager().getFragments() != null) {
            AppLogger.info("child fragments " + getChildFragmentManager().getFragments().size());
        }
        presenter.refreshCartState();
        if(refreshPending) {
            refreshPending = false;
            loadMenu();
        }
    }

    /**
     * Shows the loading view, then subscribes to the presenter's load. On success the state is
     * applied, and the barcode scanner opens when self-scan is enabled. On failure the error view
     * and message appear, unless the view has already been destroyed, because stateView and
     * errorLabel belong to the old view.
     */
    private void loadMenu() {
        stateView.showLoading();
        transform(presenter.loadStoreMenu(false).subscribe(menuState -> {
            applyMenuState(menuState);
            if(menuState.isItemSelfScanEnabled()) {
                ActivityLauncher.openBarcodeScanner(requireActivity(), storeId);
            }
        }, throwable -> {
            if (getView() == null) {
                return;
            }

            AppLogger.logException(throwable);
            stateView.showError();
            errorLabel.setText(ApiHelper.toErrorMessageForFragment(throwable, this).getMessage());
        }));
    }

    /**
     * Three outcomes. Categories skipped with no category opens the combined items-and-categories
     * screen. Categories skipped with category "42" opens the items for 42. Otherwise the
     * categories list opens.
     */
    private void applyMenuState(StoreDetails state) {
        stateView.showContent();
        if(state.areCategoriesSkipped()) {
            if(CollectionUtils.isEmpty(categoryId)) {
                showItemsAndCategories();
            } else {
                setFragmentWithTag(MenuItemsAndCategoriesFragment.newInstanceForCategory(categoryId, null), "MenuItemsAndCategoriesFragment", true);
            }
        } else {
            showMenuFragment();
        }
    }

    private void showMenuFragment() {
        if(!isAdded()) return;
        // A specific category already has its items fragment from setupComponent, so the
        // categories list must not replace it.
        if(!TextUtils.isEmpty(categoryId) && !categoryId.equals("open_menu")){
            return;
        }
        Fragment fragment = MenuCategoriesFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        // Existing children are cleared and the replace is committed synchronously with state loss
        // allowed. The fragment is then findable by NavDrawerItem.MENU.tag at once, even after
        // onSaveInstanceState.
        clearFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentHolder, fragment, NavDrawerItem.MENU.tag);
        transaction.commitNowAllowingStateLoss();
        getCallbacks().onMenuShown();
    }

    private void showItemsAndCategories() {
        Fragment fragment = MenuItemsAndCategoriesFragment.newInstance();
        clearFragments();
        replaceFragmentFade(fragment, "MenuItemsAndCategoriesFragment");
        getCallbacks().onMenuShown();
    }

    /**
     * When forced and no category is selected, returns false so the back press is not consumed.
     * When the categories fragment is visible, it reloads categories (clearing the selection if
     * forced) and returns true.
     */
    private boolean popMenuItemFragment(boolean force) {
        if (force && getMenuPresenter().getSelectedCategory() == null) {
            return false;
        }

        MenuCategoriesFragment menuFragment = (MenuCategoriesFragment) findFragmentByTag(NavDrawerItem.MENU.tag);
        if (menuFragment != null && menuFragment.isVisible()) {
            if (force) getMenuPresenter().clearSelectedCategory();
            menuFragment.loadCategories(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean handlesBackPress() {
        // An expanded search field is collapsed and its query cleared first, so one back press
        // leaves search before any category navigation happens.
        if(!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        } else
            return popMenuItemFragment(true);
    }

    @Override
    public void showMenuSection(MenuCategory menuCategory) {
        // A category with no subcategories is a leaf, so its items screen is pushed. Otherwise the
        // categories list reloads in place to show the subcategories.
        if(CollectionUtils.isEmptyList(menuCategory.menuCategories)) {
            toolbar.setSubtitle("");
            toolbar.setOnClickListener(null);
            pushFragmentFade(MenuItemsAndCategoriesFragment.newInstanceForCategory(menuCategory.id, menuCategory.parentId), "MenuItemsAndCategoriesFragment");
        }
        else {
            popMenuItemFragment(false);
            getCallbacks().onMenuChanged();
        }
    }

    /**
     * Added with no container id, so the fragment manages its own window. The plain commit() runs
     * asynchronously and is not allowed after state is saved.
     */
    @Override
    public void showModifierDialog(ModifierListItem itemFromMenu,
                                   Action2<Boolean, Action3<Integer, Boolean, Boolean>> onModifierChosen, StoreDetails state, boolean isModifierGroup) {
        ModifierItemFragment fragment =
                ModifierItemFragment.newInstance(itemFromMenu, onModifierChosen, state, isModifierGroup);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment, "ModifierItemFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void showProductDetails(AddToCartEvent item, StoreDetails category) {
        // The item is passed to the fragment as a Gson JSON string rather than as an object.
        String itemString = JsonUtils.getGson().toJson(item);
        MenuItemFragment fragment =
                MenuItemFragment.newInstance(itemString, category, null);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment, "MenuItemFragment");
        fragmentTransaction.commit();
    }


    @Override
    public void showSectionLabel(String label) {
        // Clears any "about us" subtitle and click handler left by showOptionsDialog.
        toolbar.setTitle(label);
        toolbar.setSubtitle("");
        toolbar.setOnClickListener(null);
    }

    @Override
    public void showItemPrice(AddToCartEvent item, BigDecimal price, Currency2 currency) {
        String itemString = JsonUtils.getGson().toJson(item);
        Fragment dialog =
                ModifiersFragment.newInstance(itemString, currency, price);
        pushFragmentFade(dialog, "ModifiersFragment");
    }

    @Override
    public void showPriceUpdated(MenuItem2 item, BigDecimal price, Currency2 currency) {
        // Both this method and showModifierItem push the measure screen with the item's
        // localPrice; the price argument here is not what gets shown.
        pushFragment(MenuItemMeasureFragment.newInstance(item, item.localPrice, currency));
    }

    @Override
    public void showModifierItem(MenuItem2 item, Currency2 currency) {
        pushFragment(MenuItemMeasureFragment.newInstance(item, item.localPrice, currency));
    }

    @Override
    public void showMessage(String error, String message) {
        ActivityLauncher.openStoreInfo(requireActivity(), error, message, false);
    }

    @Override
    public void showLoading() {
        // Picks the fragment that receives the cart summary. The current combined screen is
        // updated directly. During search the stack pops back to "MenuItemsFragment" but keeps it.
        // Otherwise one entry is popped when a combined screen exists.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment f = getCurrentFragment();
        if(f instanceof MenuItemsAndCategoriesFragment){
            MenuItemsAndCategoriesFragment catFragment = (MenuItemsAndCategoriesFragment) f;
            catFragment.updateCartButton(presenter.getCartSummary());
        } else if(searchActive){
            f = fragmentManager.findFragmentByTag("MenuItemsFragment");
            if (f != null) {
                fragmentManager.popBackStack("MenuItemsFragment", 0);
                MenuItemsFragment fragment = (MenuItemsFragment) f;
                fragment.updateCartButton(presenter.getCartSummary());
            }
        } else {
            f=fragmentManager.findFragmentByTag("MenuItemsAndCategoriesFragment");
            if(f!=null) {
                fragmentManager.popBackStack();
                MenuItemsAndCategoriesFragment model = (MenuItemsAndCategoriesFragment)f;
                model.updateCartButton(presenter.getCartSummary());
            }
        }
        getCallbacks().onMenuChanged();
    }

    @Override
    public void hideLoading() {
        // The whole back stack is dropped, and the categories list reloads if it is now on top.
        clearBackStack();
        if(getCurrentFragment() instanceof MenuCategoriesFragment) {
            ((MenuCategoriesFragment) getCurrentFragment()).loadCategories(false);
        }
    }

    @Override
    public void showTitle(String title) {
        // The title is converted into a future menu date, and the time editor slides up in the
        // dialog container.
        Fragment dialog = EditTimeFragment.newInstance(MenuModel.getInstance().getFutureMenuDate(title), getString(R.string.future_menu_date_label));
        addFragment(dialog, R.id.dialogContainer, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    public void showErrorMessage(String error) {
        ActivityLauncher.openOrder(requireActivity(), null, error);
    }

    @Override
    public void showOptionsDialog(String storeInfo, Action0 dialogCallback) {
        toolbar.setTitle(storeInfo);
        toolbar.setSubtitle(R.string.about_us);
        toolbar.setOnClickListener(view -> dialogCallback.call());
    }

    public void reloadMenu() {
        loadMenu();
    }

    @Override
    public StoreMenuPresenter getMenuPresenter() {
        return presenter;
    }

    private String storeId = null;

    /**
     * The position value is applied to the search field as a View visibility constant.
     */
    @Override
    public void setMenuPosition(int position) {
        searchView.setVisibility(position);
    }

    /**
     * Builds the toolbar controls lazily and refreshes the cart badge. Listeners are set again on
     * every call, each replacing the previous one.
     */
    @Override
    public void showCommonModifier(CartState cartState) {
        if(getContext()==null) {
            AppLogger.error(TAG, "Context is null for order button drawing");
            return;
        }
        LinearLayout barLayout = toolbar.findViewById(R.id.toolbarArea);
        cartButton = toolbar.findViewById(R.id.toolbar_cartButton);
        searchView = toolbar.findViewById(R.id.searchView);
        // Runs when either view is missing. The toolbar area is emptied and both views are
        // inflated again, so the search field comes before the cart button and no duplicates
        // remain.
        if(cartButton== null || searchView == null) {
            barLayout.removeAllViews();
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) barLayout.getLayoutParams();
            // 53: top-right corner of the toolbar
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            barLayout.setLayoutParams(lp);

            final LayoutInflater inflater = LayoutInflater.from(requireContext());
            inflater.inflate(R.layout.store_v_search_button, barLayout, true);
            searchView = toolbar.findViewById(R.id.searchView);

            inflater.inflate(R.layout.store_v_cart_button, barLayout, true);

            cartButton = toolbar.findViewById(R.id.toolbar_cartButton);

        }
        cartButton.setVisibility(cartState.visible ? View.VISIBLE : View.GONE);
        // Focusing the search field switches into search mode and pushes the results fragment. The
        // subtitle and click handler from showOptionsDialog are cleared first.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
                   if (hasFocus) {
                       searchActive = true;
                       toolbar.setSubtitle("");
                       toolbar.setOnClickListener(null);
                       pushFragmentFadeWithTag(MenuItemsFragment.newInstance(), "MenuItemsFragment");
                   }
               }
        );

        // Leaving search reloads the full menu and the cart. A failure only updates the error text
        // and does not switch to the error view. Returning false keeps SearchView's default close
        // behaviour.
        searchView.setOnCloseListener(() -> {
            searchActive = false;
            transform(presenter.loadStoreMenu(false).subscribe(menuState -> {
                applyMenuState(menuState);
                presenter.refreshCartState();
            }, throwable -> {
                if (getView() == null) {
                    return;
                }

                AppLogger.logException(throwable);
                errorLabel.setText(ApiHelper.toErrorMessageForFragment(throwable, this).getMessage());
            }));
            return false;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                 // delays the search so quick successive queries trigger only one update
                 ScheduleUtils.debounce(() -> {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof MenuItemsFragment) {
                        MenuItemsFragment model = (MenuItemsFragment) fragment;
                        model.setSearchQuery(query);
                    }
                },700, searchLock);
                 // Returning false leaves the query handling to SearchView.
                 return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
        // The badge animates only when its text changes. "" to "3" scales it in from 0 with an
        // overshoot over 300 ms. "3" to "4" gives a spring bounce on translationY (start velocity
        // -8, stiffness 200). A quantity of 0 gives "" and the badge is hidden with alpha 0.
        if (cartButton.getVisibility() == View.VISIBLE) {
            TextView quantityView = toolbar.findViewById(R.id.toolbar_cartQuantity);
            String oldQuantity = quantityView.getText().toString();
            int quantity = cartState.quantity;
            String newQuantity = quantity > 0 ? String.valueOf(quantity) : "";
            if (!oldQuantity.equals(newQuantity)) {
                quantityView.setText(newQuantity);
                if (newQuantity.isEmpty()) {
                    quantityView.setAlpha(0);
                } else {
                    if (oldQuantity.isEmpty()) {
                        quantityView.setScaleX(0);
                        quantityView.setScaleY(0);

                        ViewPropertyAnimatorCompat animation = ViewCompat.animate(quantityView);
                        animation
                                .scaleX(1)
                                .scaleY(1)
                                .alpha(1)
                                .setDuration(300)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                    } else {
                        SpringAnimation animation = new SpringAnimation(quantityView, DynamicAnimation.TRANSLATION_Y, 0);
                        animation.setStartVelocity(-8);
                        animation.getSpring().setStiffness(200);
                        animation.start();
                    }
                }
            }
        }
        cartButton.setOnClickListener(v -> presenter.attach());

        // The current child fragment also gets the cart summary, so its cart button matches the
        // toolbar badge.
        Fragment fragment = getCurrentFragment();
        if(fragment instanceof MenuItemsFragment) {
            MenuItemsFragment model = (MenuItemsFragment)fragment;
            model.updateCartButton(presenter.getCartSummary());
        } else if(fragment instanceof MenuItemsAndCategoriesFragment) {
            MenuItemsAndCategoriesFragment model = (MenuItemsAndCategoriesFragment)fragment;
            model.updateCartButton(presenter.getCartSummary());
        }
    }

    @Override
    public void onModifiersChosen(MenuItem2 itemFromMenu, BigDecimal quantity, PriceInfo discount, String x1, String comment) {
        String quantityString;
        // Only weightable items get a display quantity with their unit; other items pass null to
        // the presenter.
        if(itemFromMenu.weightable) {
            quantityString = FormatUtils.formatAmountWithUnit(requireContext(), quantity, itemFromMenu.uom);
        } else {
            quantityString = null;
        }
        presenter.addToCart(itemFromMenu, quantity, discount, quantityString);
    }

    /**
     * Reloading needs a resumed fragment; otherwise the reload is deferred to the next onResume
     * through refreshPending.
     */
    @Override
    public void showEmptyView() {
        if(isResumed()) {
            loadMenu();
        } else {
            refreshPending = true;
        }
    }

    @Override
    public void setCartCount(Integer count) {
        // The count is forwarded only while the item dialog is shown; otherwise it is dropped.
        Fragment fragment = findFragmentByTag("MenuItemFragment");
        if(fragment instanceof MenuItemFragment && fragment.isVisible()) {
            final MenuItemFragment menuItemFragment = (MenuItemFragment)fragment;
            menuItemFragment.onCountChanged(count);
        }

    }
}
