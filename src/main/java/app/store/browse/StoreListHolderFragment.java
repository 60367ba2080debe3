/*
 * Shows stores either as a list or on a map by switching between two child fragments under a
 * shared toolbar and a collapsing search panel. Presenter results arrive through the view
 * interface methods and go to each child, found by tag, that reports hasView(). The loaded stores
 * are also kept here, so a newly created map child can start with them. Search text, favorite
 * toggles, filter results and refreshes use the region-scoped presenter calls only in map mode
 * with the map child present, passing its visible region; otherwise they use the plain calls. The
 * presenter is injected in onCreate and is needed by every later click and search callback, and
 * isMapView survives recreation through saved state.
 */
package app.store.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.constants.Constants;
import notification.NotificationRegistry;
import app.common.schedule.ScheduleUtils;
import app.common.util.ActivityLauncher;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ToastUtils;
import app.menu.model.FilterResultCallback;
import app.store.model.StoreFilter;
import app.storelist.StoreListComponent;
import app.filter.contract.FilterPresenterView;
import app.storelist.injection.ItemInjector;
import app.storelist.injection.ItemMembersInjector;
import app.storelist.module.StoreListPresenterFactory;
import app.storelist.presenter.StoreListPresenter;
import app.filter.view.NoDragBehavior;
import app.filter.view.StoreFilterView;
import app.filter.view.StoreItemsProvider;
import app.ui.base2.NavigationFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a store list child and an optional map child, tagged "StoreListFragment" and
 * "StoreListOnMapFragment", and forwards presenter results to whichever of them report
 * hasView().
 */
public class StoreListHolderFragment extends NavigationFragment implements FilterPresenterView, StoreItemsProvider, StoreListComponent, NotificationRegistry.RefreshListener {

    /**
     * Key under which isMapView is saved in onSaveInstanceState and read back in onViewCreated.
     */
    public static final String MAP_VIEW_ARG = "is_map_view";
    private static final String TAG = "StoreListHolderFragment";

    /**
     * Package-private so the members injector in this package can assign it; null until onCreate
     * runs injection.
     */
    StoreListPresenter presenter;

    private AppBarLayout searchPanelParent;
    private View searchPanel;
    private SearchView searchView;
    private Toolbar toolbar;
    private TextView filterCountView;
    private ImageView filterButton;
    private View favoriteButton;
    private ImageView favoriteIcon;
    /**
     * Stores shown so far: showStores appends, showResult replaces, and the map toggle seeds a new
     * map child from it.
     */
    private List<Store> storeList = new ArrayList<>();
    /**
     * True while the map child is showing; flipped only by the toolbar map button and restored
     * from saved state.
     */
    private boolean isMapView;
    /**
     * Key passed to ScheduleUtils for every delayed search, so all searches from this fragment
     * share the same key.
     */
    private Object lock = new Object();
    /**
     * Built at most once per fragment instance, so a repeated onCreate on the same instance reuses
     * it.
     */
    private ItemMembersInjector component;

    /**
     * Both factories pass the holder layout under layoutIdArg; this one omits qr_alias, so
     * onCreate hands a null alias to the presenter factory.
     */
    public static StoreListHolderFragment newInstance() {
        final Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.browse_f_store_list_holder);

        final StoreListHolderFragment fragment = new StoreListHolderFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The alias is read back in onCreate and given to StoreListPresenterFactory.
     */
    public static StoreListHolderFragment newInstanceWithQrAlias(String qrAlias) {
        final Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.browse_f_store_list_holder);
        arguments.putString("qr_alias", qrAlias);

        final StoreListHolderFragment fragment = new StoreListHolderFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onViewReady(View view) {
        searchPanel = findView(R.id.searchPanelView);
        searchPanelParent = findView(R.id.searchPanelParent);
        // The offset is zero when the panel is expanded and minus the total scroll range when
        // fully collapsed; with a range of 120 px, an offset of -120 gives 120 - 120 = 0, and the
        // keyboard is dismissed.
        searchPanelParent.addOnOffsetChangedListener((appBarLayout, i) -> {
            if (Math.abs(i) - appBarLayout.getTotalScrollRange() == 0) {
                dismissInput();
            }
        });
        // The layout params may carry no behavior yet, so one is created when missing; setting the
        // params back applies the changed behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) searchPanelParent.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
        }
        behavior.setDragCallback(new NoDragBehavior());
        params.setBehavior(behavior);
        searchPanelParent.setLayoutParams(params);
        searchView = findView(R.id.searchView);
        ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.getDrawable().setColorFilter(getResources().getColor(R.color.search_color), PorterDuff.Mode.MULTIPLY);
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.text_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.search_color));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The mode and the map region are read when the delayed task runs, not when the
                // text changed, so switching to the map during the delay makes the search
                // region-scoped.
                Runnable task = () -> {
                    StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
                    if (isMapView && storeListOnMapFragment != null && storeListOnMapFragment.getSearchMarker() != null) {
                        presenter.searchByNameInRegion(query, storeListOnMapFragment.getSearchMarker());
                    } else {
                        presenter.searchByName(query);
                    }
                };

                // Runs the search after a 700 ms delay, keyed by the shared lock object
                ScheduleUtils.runDelayed(task, 700, lock);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning false leaves submit to SearchView's default handling; searches are
                // driven only by text changes.
                return false;
            }
        });

        toolbar = findView(R.id.app_toolbar);
        filterCountView = findView(R.id.toolbar_filterCount);
        filterButton = findView(R.id.toolbar_filter);
        filterButton.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_filter, R.color.icon_color_primary));
        favoriteIcon = findView(R.id.favoriteButtonIcon);
        favoriteButton = findView(R.id.favoriteButton);

        setOnClickListener(R.id.filterButton, v -> presenter.openFilterDetails());
        setOnClickListener(R.id.favoriteButton, v -> onFavoriteButtonClick());
        // Tapping the toolbar opens the filter summary only in list mode; in map mode the tap does
        // nothing.
        setOnClickListener(R.id.app_toolbar, v -> {
            if (!isMapView) {
                presenter.showFilterSummary();
            }
        });
    }


    /**
     * Reads the optional QR alias and builds the injector with a factory given this fragment
     * twice, the alias and PosAccount::isLogged; injectMembers then fills presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String qrAlias = getArguments() != null ? getArguments().getString("qr_alias", null) : null;
        if (component == null) {
            component = ItemInjector
                    .builder()
                    .setFactory(new StoreListPresenterFactory(this, qrAlias, this, PosAccount::isLogged))
                    .build();

        }
        component.injectMembers(this);
    }

    /**
     * Shows a positive count on the filter badge; for zero or a negative value the badge is made
     * fully transparent rather than removed, so it keeps its place in the toolbar.
     */
    @Override
    public void setPosition(int position) {
        if (position > 0) {
            filterCountView.setAlpha(1f);
            filterCountView.setText(String.valueOf(position));
        } else {
            filterCountView.setAlpha(0f);
        }
    }

    /**
     * Tints the favorite icon red when the flag is true and light grey when false, and shows it
     * only while the account service reports a logged-in user.
     */
    @Override
    public void setLoading(boolean visible) {
        Drawable favoriteDrawable = DrawableHelper.tintDrawableResource(R.drawable.ic_favorite_new, visible ? android.R.color.holo_red_light : R.color.grey_light);
        favoriteIcon.setImageDrawable(favoriteDrawable);
        favoriteIcon.setVisibility(Application.getInstance().getAccountService().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisible(boolean visible) {
        favoriteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * In map mode with a map child present, the toggle is scoped to that child's visible region.
     */
    private void onFavoriteButtonClick() {
        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        if (isMapView && storeListOnMapFragment != null) {
            presenter.toggleFavoriteInRegion(storeListOnMapFragment.getSearchMarker());
        } else {
            presenter.toggleFavorite();
        }
    }

    @Override
    public boolean hasFilters() {
        return isMapView;
    }

    /**
     * Hides the keyboard before sliding the filter screen up into fullScreenHolder.
     */
    @Override
    public void showFilter(StoreFilter filter) {
        dismissInput();
        addFragment(StoreListFilterFragment.createStoreListFilter(filter), R.id.fullScreenHolder, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    @Override
    public void showTitle(String title) {
        if (!searchView.getQuery().equals(title)) {
            searchView.setQuery(title, false);
        }
    }

    /**
     * The picked location comes back through onActivityResult with REQUEST_PICK_LOCATION.
     */
    @Override
    public void showDistance(PosLocation location) {
        ActivityLauncher.openLocationPicker(getActivity(), location, Constants.REQUEST_PICK_LOCATION);
    }

    @Override
    public void showTotal(PosLocation value) {

    }

    @Override
    public void showPrice(PosLocation value) {
        // Nothing changes unless hasView() is true and the fragment is attached to an
        // activity.
        if (hasView() && getActivity() != null) {
            // The edit subtitle appears only in list mode, the same rule the map toggle in
            // onViewCreated applies.
            toolbar.setSubtitle(isMapView ? null : getString(R.string.edit));
            // The activity title falls back from the address description, to formatted
            // coordinates, to a fixed unspecified-address string when no location is given.
            if (value != null) {
                if (!TextUtils.isEmpty(value.addressDescription)) {
                    getActivity().setTitle(value.addressDescription);
                } else {
                    String formatted = FormatUtils.formatLatLng(value.latitude, value.longitude);
                    getActivity().setTitle(formatted);
                }
            } else {
                getActivity().setTitle(R.string.unspecified_address);
            }
        }
    }

    /**
     * Clears toolbarArea before adding, so it holds only the latest view; does nothing while
     * toolbar is still unset.
     */
    public void addToolbarView(View view) {
        if (toolbar != null) {
            ViewGroup toolbarAreaContainer = toolbar.findViewById(R.id.toolbarArea);
            toolbarAreaContainer.removeAllViews();

            // The container is pinned to the top right of the toolbar at wrap-content size.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP
            );
            toolbarAreaContainer.setLayoutParams(params);
            toolbarAreaContainer.addView(view);
        }
    }

    @Override
    public StoreListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showStores(List<Store> items) {
        // Does nothing without a view; otherwise appends to storeList and forwards only the new
        // batch to each child that has a view.
        if (!hasView()) return;

        storeList.addAll(items);

        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        if (storeListOnMapFragment != null && storeListOnMapFragment.hasView()) {
            storeListOnMapFragment.showStores(items);
        }
        StoreFilterView storeListFragment = (StoreFilterView) findFragmentByTag("StoreListFragment");
        if (storeListFragment != null && storeListFragment.hasView()) {
            storeListFragment.showStores(items);
        }
    }

    @Override
    public void showStore(Store item) {
        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        if (storeListOnMapFragment != null && storeListOnMapFragment.hasView()) {
            storeListOnMapFragment.showStore(item);
        }
        StoreFilterView storeListFragment = (StoreFilterView) findFragmentByTag("StoreListFragment");
        if (storeListFragment != null && storeListFragment.hasView()) {
            storeListFragment.showStore(item);
        }
    }

    @Override
    public void showResult(FilterResultCallback result) {
        if (!hasView()) return;

        // A result replaces the cached stores: after showStores with 3 stores and then a result of
        // 5, storeList holds those 5.
        storeList.clear();
        storeList.addAll(result.stores);

        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        StoreFilterView storeListFragment = (StoreFilterView) findFragmentByTag("StoreListFragment");
        if (storeListOnMapFragment != null && storeListOnMapFragment.hasView()) {
            storeListOnMapFragment.showResult(result);
        }
        if (storeListFragment != null && storeListFragment.hasView()) {
            storeListFragment.showResult(result);
        }
    }

    @Override
    public void showEmpty() {
        if (!hasView()) return;

        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        if (storeListOnMapFragment != null && storeListOnMapFragment.hasView()) {
            storeListOnMapFragment.showEmpty();
        }
        StoreFilterView storeListFragment = (StoreFilterView) findFragmentByTag("StoreListFragment");
        if (storeListFragment != null && storeListFragment.hasView()) {
            storeListFragment.showEmpty();
        }
    }

    @Override
    public void hideLoading() {
        if (!hasView()) return;

        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        StoreFilterView storeListFragment = (StoreFilterView) findFragmentByTag("StoreListFragment");
        if (storeListOnMapFragment != null && storeListOnMapFragment.hasView()) {
            storeListOnMapFragment.hideLoading();
        }
        if (storeListFragment != null && storeListFragment.hasView()) {
            storeListFragment.hideLoading();
        }
    }

    @Override
    public void onError(Throwable error) {
        if (!hasView()) return;

        StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
        StoreFilterView storeListFragment = (StoreFilterView) findFragmentByTag("StoreListFragment");
        if (storeListOnMapFragment != null && storeListOnMapFragment.hasView()) {
            storeListOnMapFragment.onError(error);
        }
        if (storeListFragment != null && storeListFragment.hasView()) {
            storeListFragment.onError(error);
        }
    }

    @Override
    public void onLoadError(Throwable error) {
        // Shows the error as a long toast and does not pass it to the children, unlike onError.
        ToastUtils.showLongToastText(getContext(), ApiHelper.toErrorMessage(error, getContext()).getMessage());
    }

    @Override
    public int getCurrentPage() {
        // Returns the list child's page size, or 20 when the list child is absent or is not a
        // StoreListFragment.
        final Fragment f = findFragmentByTag("StoreListFragment");
        if (f instanceof StoreListFragment) {
            return ((StoreListFragment) f).getPageSize();
        }
        return 20;
    }

    @Override
    public Observable<PosLocation> observeItems() {
        return Application.getComponent().getHomescreenApi().observeLocation(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In map mode with a map child present, the filter JSON is restored within its visible
        // region, otherwise for the whole list; each branch reads data, so a RESULT_OK reply must
        // carry an Intent.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_SEARCH_FILTER) {
            StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
            if (isMapView && storeListOnMapFragment != null) {
                presenter.restoreFilterFromJsonInRegion(data.getStringExtra("extra_search_filter"), storeListOnMapFragment.getSearchMarker());
            } else {
                presenter.restoreFilterFromJson(data.getStringExtra("extra_search_filter"));
            }
        }
        // Both location results carry extra_chosen_location; the request code alone picks the
        // legacy or the current restore call.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CHOSEN_LOCATION) {
            presenter.restoreSelectedStoreLegacy(data.getStringExtra("extra_chosen_location"));
        }
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_PICK_LOCATION) {
            presenter.restoreSelectedStore(data.getStringExtra("extra_chosen_location"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.ID_SLOT_1415) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, location updates resume and stores reload using the location.
                Application.getComponent().getHomescreenApi().resumeActivityLocation(getActivity());
                presenter.loadStoresWithLocation();
            } else {
                Application.getComponent().getHomescreenApi().onPermissionDenied();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MAP_VIEW_ARG, isMapView);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A saved flag overrides the field's default of false; on first creation the list is
        // shown.
        if (savedInstanceState != null) {
            isMapView = savedInstanceState.getBoolean(MAP_VIEW_ARG, false);
        }
        getCallbacks().setToolbar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_color));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.text_color));

        final Fragment fStoreList = findFragmentByTag("StoreListFragment");
        // The list child is added only when not already present, so a recreated fragment keeps the
        // one the fragment manager restored.
        if (fStoreList == null) {
            replaceFragmentFade(StoreListFragment.newInstance(), "StoreListFragment");
        }

        View mapIconContainer = LayoutInflater.from(getContext()).inflate(R.layout.browse_v_map_button, (ViewGroup) view, false);
        ImageView iconMap = mapIconContainer.findViewById(R.id.toolbar_buttonImage);
        // The icon shows the mode a tap switches to: a list icon while on the map, a map icon
        // while on the list.
        iconMap.setImageDrawable(isMapView ? DrawableHelper.tintDrawableResource(R.drawable.ic_list_black, R.color.icon_color_primary) : DrawableHelper.tintDrawableResource(R.drawable.ic_map_black, R.color.icon_color_primary));
        mapIconContainer.setOnClickListener(v -> {
            // The list child retries loading on every toggle, in either direction.
            StoreListFragment fGoodList = (StoreListFragment) findFragmentByTag("StoreListFragment");
            if (fGoodList != null) {
                fGoodList.retryLoad();
            }
            if (isMapView) {
                // Going back to the list swaps the list child in and asks the presenter to reload
                // stores.
                swapFragmentByTag("StoreListFragment");
                getPresenter().retryLoadStores();
            } else {
                // Going to the map expands the search panel, then shows an existing map child or
                // adds a new one seeded with storeList; that new child only keeps those stores
                // until its map has loaded.
                searchPanelParent.setExpanded(true, true);
                Fragment f = findFragmentByTag(StoreListOnMapFragment.TAG);
                if (f != null) {
                    showExistingFragment(StoreListOnMapFragment.TAG);
                } else {
                    StoreListOnMapFragment mapFragment = StoreListOnMapFragment.newInstance();
                    mapFragment.showStores(storeList);
                    addOrShowFragment(mapFragment, StoreListOnMapFragment.TAG);
                }
            }

            // The flag flips after the fragment change, so the branch above acted on the old mode.
            isMapView = !isMapView;
            toolbar.setSubtitle(isMapView ? null : getString(R.string.edit));
            iconMap.setImageDrawable(isMapView ? DrawableHelper.tintDrawableResource(R.drawable.ic_list_black, R.color.icon_color_primary) : DrawableHelper.tintDrawableResource(R.drawable.ic_map_black, R.color.icon_color_primary));
        });
        addToolbarView(mapIconContainer);

        // Refresh notifications then arrive in onRefresh.
        NotificationRegistry.getInstance().addRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (hasView()) {
            StoreFilterView storeListOnMapFragment = (StoreFilterView) findFragmentByTag("StoreListOnMapFragment");
            // Passes the map's visible region only in map mode with a map child present, otherwise
            // null.
            presenter.onLocationStateChanged(isMapView && storeListOnMapFragment != null ? storeListOnMapFragment.getSearchMarker() : null);
        }
    }
}
