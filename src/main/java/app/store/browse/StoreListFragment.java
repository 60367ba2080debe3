/*
 * Shows stores in a paged grid and takes its presenter from the parent fragment, which must be a
 * StoreListComponent. onViewCreated builds a LoadingController that switches between the loading,
 * content, error and empty views. It also sets up a grid whose column count follows the window
 * width, plus a PagingScrollListener that calls requestNextPage, and then asks the presenter to
 * load stores. The presenter answers through StoreFilterView: showResult replaces the items,
 * showStores appends a page, and onError shows the error view. The paginator's lastPage flag is
 * set true before each request and cleared when results arrive. A configuration change rebuilds
 * the grid and the paginator while keeping the offset and both flags.
 */
package app.store.browse;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.base2.BaseFragment;
import app.storelist.StoreListComponent;
import app.storelist.presenter.StoreListPresenter;
import app.filter.view.PagingScrollListener;
import app.filter.view.StoreFilterView;
import app.cart.adapter.StoreListAdapter;
import app.menu.model.FilterResultCallback;
import app.analytics.Analytics;
import app.common.util.LoadingController;

import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class StoreListFragment extends BaseFragment implements StoreFilterView {

    public static final String TAG = "StoreListFragment";

    private RecyclerView contentView2;
    private SwipeRefreshLayout refreshLayout;
    private TextView errorLabel;
    private AppCompatButton emptyButton;
    private TextView emptyLabel;
    private LoadingController loadingState;
    private StoreListAdapter storesAdapter;
    /**
     * Replaced whenever the grid is rebuilt, and holds the paging offset, loading and lastPage
     * state.
     */
    private PagingScrollListener paginator;

    public static Fragment newInstance() {
        Fragment fragment = new StoreListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.browse_f_store_list);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Pull-to-refresh resets the paginator and sets lastPage to true until showResult clears it.
     */
    private void refreshStores() {
        paginator.reset();
        paginator.setLastPage(true);
        getNavigator().retryLoadStores();
    }

    // Rebuilds the grid once the view has been laid out with its final width.
    public void observeLayoutWidth() {
        // The listener removes itself only once hasView() is true, so it can fire on several
        // layouts before rebuilding the grid.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (hasView()) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int cols = computeSpanCount();

                    // The adapter's span count is updated before its lookup is created, so the
                    // lookup is built after the new count is set.
                    storesAdapter.setSpanCount(cols);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), cols);
                    layoutManager.setSpanSizeLookup(storesAdapter.createSpanSizeLookup());

                    // Carrying over offset, loading and lastPage keeps a rotation partway down the
                    // list from restarting or duplicating paging.
                    if (paginator != null) {
                        contentView2.removeOnScrollListener(paginator);
                        paginator = new PagingScrollListener(layoutManager, StoreListFragment.this::requestNextPage, cols,
                                paginator.getOffset(),
                                paginator.isLoading(),
                                paginator.isLastPage());
                    } else {
                        paginator = new PagingScrollListener(layoutManager, StoreListFragment.this::requestNextPage, cols);
                    }
                    // The new paginator is attached before the new layout manager; the old
                    // paginator is removed above.
                    contentView2.addOnScrollListener(paginator);
                    contentView2.setLayoutManager(layoutManager);
                }
            }
        });
    }

    // Number of store cards (each widened by a sixteenth) that fit the window, at least one.
    public int computeSpanCount() {
        // Worked example: with a decor width of 1080 px and restaurant_view_width of 320 px,
        // minStoreWidth is 320*17/16 = 340, and 1080/340 gives 3 columns. Windows narrower than
        // one widened card give 0 tiles, so the count stays 1. The fragment's own width only gates
        // the calculation; the decor view width sets the count.
        int cols = 1;
        // Before the first layout the width is 0, so onViewCreated usually starts with one column
        // until observeLayoutWidth corrects it.
        if (getView() != null && getView().getWidth() > 0) {
            int decorViewWidth = getActivity().getWindow().getDecorView().getWidth();
            int storeWidth = getResources().getDimensionPixelSize(R.dimen.restaurant_view_width);
            int minStoreWidth = storeWidth * 17 / 16;
            int tiles = decorViewWidth / minStoreWidth;
            if (tiles > 0) {
                cols = tiles;
            }
        }
        return cols;
    }

    /**
     * The adapter calls this; clearing lastPage first lets the paginator go on to the next page.
     */
    private void finishLoading() {
        paginator.setLastPage(false);
        paginator.loadNextPage();
    }

    /**
     * lastPage stays true until showStores clears it. The request uses the paginator's current
     * offset and its pageSize.
     */
    private void requestNextPage() {
        storesAdapter.setLoading(false);
        paginator.setLastPage(true);
        getNavigator().loadStoresPage(paginator.getOffset(), paginator.pageSize);
    }

    public void retryLoad() {
        // Stops an in-progress fling only while the view exists; it triggers no load itself.
        if (hasView()) {
            contentView2.stopScroll();
        }
    }

    @Override
    protected void onViewReady(View view) {
        contentView2 = (RecyclerView) findView(R.id.content_ui);
        emptyLabel = (TextView) findView(R.id.empty_label);
        emptyLabel.setText(R.string.stores_is_empty);
        emptyButton = (AppCompatButton) findView(R.id.empty_button);
        emptyButton.setText(R.string.open_filters);
        ImageView emptyImage2 = (ImageView) findView(R.id.empty_icon);
        emptyImage2.setImageResource(R.drawable.ic_stores_empty);
        // The empty state's button leads to the filter screen, since an empty result usually comes
        // from the current filters.
        emptyButton.setOnClickListener(v -> getNavigator().openFilter());

        errorLabel = (TextView) findView(R.id.error_label);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);

        // Try again reloads through the presenter, as pull-to-refresh does, but without resetting
        // the paginator.
        setOnClickListener(R.id.try_again_button, v -> getNavigator().retryLoadStores());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the window width, so the grid is rebuilt once the new layout is
        // measured.
        observeLayoutWidth();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.store.list");
        int cols;
        // contentView2 must already be bound by onViewReady, because the controller takes it as
        // the content view.
        loadingState = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(contentView2)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        contentView2.setHasFixedSize(true);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        contentView2.setItemAnimator(defaultItemAnimator);
        cols = computeSpanCount();

        storesAdapter = new StoreListAdapter(getNavigator(), this::finishLoading);
        contentView2.setAdapter(storesAdapter);

        storesAdapter.setSpanCount(cols);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), cols);
        layoutManager.setSpanSizeLookup(storesAdapter.createSpanSizeLookup());
        contentView2.setLayoutManager(layoutManager);

        paginator = new PagingScrollListener(layoutManager, this::requestNextPage, cols);
        contentView2.addOnScrollListener(paginator);

        refreshLayout.setOnRefreshListener(this::refreshStores);

        // The layout listener fixes the column count from the real width, and then the first load
        // starts with location.
        observeLayoutWidth();
        getNavigator().loadStoresWithLocation();
    }

    @Override
    public void showStores(List<Store> stores) {
        // Presenter callbacks can arrive after the view is gone, and the views they touch would
        // then be unusable.
        if (getView() == null) {
            return;
        }

        storesAdapter.setLoadingIndicator(false);

        storesAdapter.appendStores(stores);

        paginator.setLastPage(false);

        // Example: with pageSize 20, a page of 12 sets allLoaded, so the paginator's loading flag
        // is set and the indicator is hidden. A full page of 20 keeps the indicator for a further
        // page.
        boolean allLoaded = stores.size() < paginator.pageSize;
        paginator.setLoading(allLoaded);
        storesAdapter.setLoading(false);
        storesAdapter.setLoadingIndicator(!allLoaded);
    }

    @Override
    public void showResult(FilterResultCallback result) {
        if (getView() == null) {
            return;
        }
        paginator.setLastPage(false);
        refreshLayout.setRefreshing(false);
        // The empty view appears only for the first or replacing result; appended pages never
        // switch the state.
        if (result.stores.isEmpty()) {
            loadingState.showEmpty();
        } else {
            loadingState.showContent();
        }
        storesAdapter.replaceItems(result);

        boolean allLoaded = result.stores.size() < paginator.pageSize;
        paginator.setLoading(allLoaded);
        storesAdapter.setLoadingIndicator(!allLoaded);
    }

    @Override
    public void onError(Throwable e) {
        if (getView() == null) {
            return;
        }
        // Stops the pull-to-refresh spinner even when the refresh failed. The message shown comes
        // from ApiHelper for this fragment.
        refreshLayout.setRefreshing(false);
        loadingState.showError();
        errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, StoreListFragment.this).getMessage());
    }

    @Override
    public void hideLoading() {
        // Despite the method's name, this turns the spinner on and switches to the loading view.
        refreshLayout.setRefreshing(true);
        loadingState.showLoading();
    }

    @Override
    public void showEmpty() {
        // Rewinds the paginator and puts the adapter back into its loading state.
        paginator.rewind();
        storesAdapter.setLoading(true);
    }

    public int getCurrentOffset() {
        return paginator.getOffset();
    }

    @Override
    public void showStore(Store store) {
        storesAdapter.updateStore(store);
    }

    public int getPageSize() {
        return paginator.pageSize;
    }

    /**
     * Throws if the parent fragment is not a StoreListComponent. Every navigation and loading call
     * in this class goes through here.
     */
    StoreListPresenter getNavigator() {
        StoreListComponent component = (StoreListComponent) getParentFragment();
        return component.getPresenter();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public com.google.android.gms.maps.model.VisibleRegion getSearchMarker() {
        return null;
    }
}
