/*
 * Shows a filtered list of stores inside a parent OrderHolderFragment, with a child
 * StoreMapFragment that a toolbar button adds and removes. onCreate reads the tenant id, order
 * type and optional order date from the arguments. onViewReady binds the views, then onViewCreated
 * builds the state layout, toolbar, adapter and address search, and subscribes to the host's
 * address stream, whose address triggers the first load. loadStores builds a StoreListFilter from
 * the tenant, order type and user location, fetches up to 100 stores, and switches the state
 * layout among loading, content, empty and error. A place picked in the address search replaces
 * the user location, is forwarded to the map when it is shown, and reloads the list.
 */
package app.order.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import app.model.Address;
import app.common.util.AppLogger;
import app.common.util.DrawableHelper;
import app.common.util.LoadingController;
import app.common.util.PlacesHelper;
import app.order.adapter.StoreListAdapter;
import app.order.component.ComponentProvider;
import app.store.model.StoreFilter;
import app.store.model.StoreFilterSelector;
import app.store.model.StoreListFilter;
import app.ui.base2.BaseFragment;
import app.ui.base2.NavigationFragment;

import com.google.android.gms.maps.model.LatLng;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.views.ClearableAutoCompleteTextView;
import com.mirotra.customer.core.common.views.LayoutFactory;
import com.mirotra.customer.core.store.network.model.DistanceFilter;
import com.mirotra.customer.core.store.network.model.FilterClause;
import com.mirotra.customer.core.store.network.model.FilterCondition;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Date;

import rx.Single;

/**
 * The activity must implement ComponentProvider and the parent fragment must be an
 * OrderHolderFragment, because both are cast without a check.
 */
public class StoreListFragment extends NavigationFragment implements PlacesHelper.PlacesHost {

    public static final String TAG = "StoreListSelectionFragment";

    /**
     * Holds the service type that loadStores matches against SERVICE_TYPES.
     */
    private static final String ARG_DUE_TYPE = "order_type";
    private static final String ARG_TENANT_ID = "tenant_id";

    public interface StoreListHost {
        Single<Address> getStoresStream();

        void onStoreHighlighted(Store store);

        void onStoreChosen(Store store);

        void onLocationChosen(Address location);
    }

    private StoreListHost host;
    private Address userLocation;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private StoreListAdapter adapter;
    private LoadingController stateLayout;
    private PlacesHelper addressSearch;
    private TextView errorLabel;
    private String tenantId;
    private String orderType;
    private Date orderDate;
    /**
     * True while a map fragment is attached; it decides the toolbar icon and whether place changes
     * are forwarded to the map.
     */
    private boolean mapVisible;

    private void retryLoad() {
        loadStores();
    }

    /**
     * Returns null when nothing is attached to the map container.
     */
    private StoreMapFragment getMapFragment() {
        return (StoreMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
    }

    private OrderHolderFragment getParentSelection() {
        return (OrderHolderFragment) getParentFragment();
    }

    /**
     * The order date is stored as epoch milliseconds only when non-null; onCreate treats a missing
     * or zero value as no date.
     */
    public static Fragment newInstance(String tenantId, String orderType, Date orderDate) {
        Fragment fragment = new StoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.storeselect_f);
        bundle.putString(ARG_TENANT_ID, tenantId);
        bundle.putString(ARG_DUE_TYPE, orderType);
        if (orderDate != null) bundle.putLong("order_date", orderDate.getTime());

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * The empty-state button reruns loadStores with the current arguments and location.
     */
    private void onFilterClick() {
        loadStores();
    }

    //------------------------------------------------------------------------------------------------------------------------[map/list]--

    private void toggleMapList(ImageView mapButton) {
        if (mapVisible) {
            removeFragment(getMapFragment());
            mapVisible = false;

        } else {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.add(R.id.map_fragment_container, StoreMapFragment.newInstance(), StoreMapFragment.LIST_TAG);
            // Committing now makes the new map fragment findable by getMapFragment as soon as this
            // method returns, and allowing state loss avoids an exception if state was already
            // saved.
            ft.commitNowAllowingStateLoss();
            mapVisible = true;
        }

        // The icon shows the view the button switches to: a list icon while the map is shown, a
        // map icon otherwise.
        mapButton.setImageResource(mapVisible ? R.drawable.ic_list_black : R.drawable.ic_map_black);
    }

    //----------------------------------------------------------------------------------------------------------------------[loading]--

    private void loadStores() {

        showLoading();

        StoreFilter filter = new StoreListFilter();
        filter.setDistance(250);

        // Each condition is added only for a non-empty value and joined with AND, so empty tenant
        // and order type leave only the distance and location settings.
        if (!TextUtils.isEmpty(tenantId)) {
            filter.addCondition(new FilterCondition(tenantId, StoreFilterSelector.TENANT_ID.selectorValue, FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
        }
        if (!TextUtils.isEmpty(orderType)) {
            filter.addCondition(new FilterCondition(orderType, StoreFilterSelector.SERVICE_TYPES.selectorValue, FilterClause.ComparisonOperator.EQUALS, FilterClause.FilterJoin.AND));
        }
        // Location and distance sorting are set only when the address resolves to coordinates;
        // otherwise the request carries no location and no sort order.
        if (userLocation != null) {
            LatLng location = userLocation.toLatLng();
            if (location != null) {
                filter.setLocation(new PosLocation(location));
                filter.setSortOrder(new DistanceFilter(StoreFilterSelector.DISTANCE.selectorValue, false));
            }
        }

        // Only the first page of up to 100 stores is requested.
        transform(Application.getComponent().getStoreRepository().fetchOrders(filter, 0, 100)
                .subscribe(list -> {
                    // The adapter is updated before the state switch, so an empty result also
                    // clears rows from an earlier load.
                    adapter.setStores(list);

                    if (list.isEmpty()) {
                        showEmpty();
                    } else {
                        showStores();
                    }
                },
                error -> {
                    // The error view is shown first, then the label is filled with a message
                    // resolved for this fragment.
                    showError();
                    AppLogger.logException(error);
                    errorLabel.setText(ApiHelper.toErrorMessageForFragment(error, this).getMessage());
                }));
    }

    /**
     * Each show method also stops the swipe spinner, so pull-to-refresh and programmatic loads end
     * the same way.
     */
    private void showStores() {
        refreshLayout.setRefreshing(false);
        stateLayout.showContent();
    }

    private void showEmpty() {
        refreshLayout.setRefreshing(false);
        stateLayout.showEmpty();
    }

    private void showError() {
        refreshLayout.setRefreshing(false);
        stateLayout.showError();
    }

    /**
     * Returns null until onViewCreated has set the host.
     */
    public StoreListHost getHost2() {
        return host;
    }

    @Override
    public void onPlaceSelected(Address place) {

        this.userLocation = place;

        // The map is told only when it is attached; a map added later reads getUserLocation in its
        // onMapReady.
        if (mapVisible) {
            StoreMapFragment mapFragment = getMapFragment();
            if (mapFragment != null) {
                mapFragment.onUserLocationChanged(place);
            }
        }

        loadStores();
    }

    public Address getUserLocation() {
        return userLocation;
    }

    /**
     * Called by the map fragment when a marker's info window is clicked.
     */
    public void onStoreSelected(Store store) {
        host.onStoreHighlighted(store);
    }

    //----------------------------------------------------------------------------------------------------------------------[BaseFragment]--

    public void showLoading() {
        // Runs at the start of every loadStores call, so the spinner also shows for loads not
        // started by a swipe.
        refreshLayout.setRefreshing(true);
        stateLayout.showLoading();
    }

    @Override
    protected void onViewReady(View rootView) {
        // Views found here are used later in onViewCreated, where recyclerView becomes the state
        // layout's content view and refreshLayout gets its listener.
        recyclerView = (RecyclerView) findView(R.id.content_ui);

        ((TextView) findView(R.id.empty_label)).setText(R.string.stores_is_empty);

        AppCompatButton button = (AppCompatButton) findView(R.id.empty_button);
        button.setText(R.string.open_filters);
        button.setOnClickListener(view -> onFilterClick());

        ((ImageView) findView(R.id.empty_icon)).setImageResource(R.drawable.ic_stores_empty);
        errorLabel = (TextView) findView(R.id.error_label);

        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);

        setOnClickListener(R.id.try_again_button, view -> retryLoad());
    }

    //----------------------------------------------------------------------------------------------------------------------[Fragment]--

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logPageStart("mirotra.customer.common.storePicker");

        Bundle bundle = getArguments();

        if (bundle != null) {
            tenantId = bundle.getString(ARG_TENANT_ID);
            orderType = bundle.getString(ARG_DUE_TYPE);
            // getLong returns 0 when the key is absent, so orderDate stays null unless a positive
            // time was stored.
            Long time = bundle.getLong("order_date");
            if (time > 0) orderDate = new Date(time);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host comes from the activity's provideProfile, so every host callback goes through
        // the activity's component.
        host = ((ComponentProvider)getActivity()).provideProfile();

        stateLayout = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(recyclerView)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        OrderHolderFragment holder = getParentSelection();
        // Existing toolbar buttons are cleared before the map toggle is added, so recreating the
        // view does not stack buttons.
        holder.clearToolbarButtons();
        FragmentActivity activity = getActivity();

        // toolbar map switch
        {
            ImageView listButton = new ImageView(activity);
            listButton.setBackgroundResource(DrawableHelper.getThemeResourceId(getContext(), R.attr.selectableItemBackgroundBorderless));
            listButton.setImageResource(R.drawable.ic_map_black);
            listButton.setLayoutParams(LayoutFactory.createFrame(56, 56.0F));
            listButton.setScaleType(ImageView.ScaleType.CENTER);
            // The listener captures the button itself so toggleMapList can swap its icon.
            listButton.setOnClickListener(ignored -> toggleMapList(listButton));
            holder.setToolbarButton(listButton);
        }

        holder.setToolbarTitleRes(R.string.select_store);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new StoreListAdapter(this, orderType, orderDate));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new BaseFragment.HideKeyboardOnScrollListener());

        // Pull-to-refresh reruns the same filter with the current location.
        refreshLayout.setOnRefreshListener(this::loadStores);

        addressSearch = new PlacesHelper(this, (ClearableAutoCompleteTextView) view.findViewById(R.id.address_search));

        // No stores load until the host emits an address; it then sets the location, fills the
        // search field and starts the first load, while an error is only logged.
        transform(host.getStoresStream()
                .subscribe(location -> {
                    userLocation = location;
                    addressSearch.displayPlace(location);
                    loadStores();
                }, AppLogger::logException));
    }
}
