/*
 * Shows the paged grid of promos for the currently selected filter, sharing
 * FilteredPromoListViewModel with the parent container fragment. Paged rows and per-row load state
 * flow from the view model into FilteredPromoAdapter. A separate NetworkState stream drives the
 * pull-to-refresh spinner and a LoadingController that switches between loading, content, empty
 * and error views. The column count comes from the view width divided by a fixed cell dimension,
 * and is recomputed after the first layout and after each configuration change. When a filter is
 * active and nothing matches, the empty view offers a button that opens the container's filter
 * dialog.
 */
package app.promo.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.PagedList;

import app.ui.base2.BaseFragment;
import app.ui.adapter.OnItemSelectedListener;
import app.common.util.LoadingController;
import app.common.util.AppLogger;
import app.common.util.ActivityLauncher;
import promo.adapter.FilteredPromoAdapter;
import app.store.model.StoreFilter;
import app.promo.list2.FilteredPromoListViewModel;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.promo.network.model.PromoWithTenant;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * displays list of promos based on selected filter
 */
public class FilteredPromoListFragment extends BaseFragment implements OnItemSelectedListener {

    private final static String TAG = "FilteredPromoListFragment";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Obtained in onCreate from the parent fragment's ViewModelProvider, so it is the same
     * instance PromoListContainerFragment uses to apply filters and show the filter count.
     */
    private FilteredPromoListViewModel viewModel;

    /**
     * Kept as a field so the span size lookup and later column recalculations read and update the
     * same manager.
     */
    private GridLayoutManager layoutManager;
    private FilteredPromoAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private LoadingController stateController;

    private TextView errorLabel;
    private TextView emptyLabel;
    private Button emptyButton;

    /**
     * The layout resource is passed in the arguments under layoutIdArg rather than inflated here;
     * the other promo fragments use the same key.
     */
    public static Fragment newInstance() {
        Fragment fragment = new FilteredPromoListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.promo_f_list);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        adapter = new FilteredPromoAdapter(this);
        // Retry taps on the adapter's in-list load state row call runSecondaryAction, the same
        // action as the error view's try-again button.
        adapter.retryAction = () -> viewModel.runSecondaryAction();
        recyclerView.setAdapter(adapter);

        // The list has usually not been laid out yet, so getWidth() returns 0 and
        // calculateColumnCount falls back to 1 column; updateSpanCountOnLayout corrects this after
        // the first layout.
        layoutManager = new GridLayoutManager(getActivity(), calculateColumnCount(recyclerView.getWidth()), GridLayoutManager.VERTICAL, false);
        // The span count is read from the manager on every call, so the loading row stays full
        // width after setSpanCount changes the column count.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading row takes the whole width
                return adapter.isLoadingPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Paged rows go straight to the adapter; the empty-or-content decision is made separately
        // in observeLoadState from the list value the view model holds.
        viewModel.data.observe(this, rows -> adapter.submitList(rows));
        // This stream only feeds the adapter's row load state; the full-screen states are driven
        // by viewModel.message.
        viewModel.error.observe(this, state -> adapter.setLoadState(state));
    }

    private void observeLoadState() {
        // Each NetworkState moves both the refresh spinner and the state controller; a state that
        // is not RUNNING, not SUCCESS and not failed leaves both unchanged.
        viewModel.message.observe(this, state -> {
            if (state == NetworkState.RUNNING) {
                refreshLayout.setRefreshing(true);
                stateController.showLoading();
            } else if (state == NetworkState.SUCCESS) {
                refreshLayout.setRefreshing(false);
                // With at least one filter condition set, the empty view shows the filtered-empty
                // text and a button to open filters; with no filter or zero conditions it shows
                // the plain empty text and no button.
                StoreFilter filter = (StoreFilter) viewModel.getSelectedFilter().getValue();
                PagedList<PromoWithTenant> list = viewModel.data.getValue();
                boolean isFilterActive = filter != null && filter.getConditionCount() > 0;
                // A null list, before any rows are delivered, counts as empty, the same as a
                // zero-size list.
                if (list == null || list.size() == 0) {
                    if (isFilterActive) {
                        emptyButton.setVisibility(View.VISIBLE);
                        emptyLabel.setText(R.string.promo_empty_filtered);
                    } else {
                        emptyButton.setVisibility(View.GONE);
                        emptyLabel.setText(R.string.promo_empty);
                    }
                    stateController.showEmpty();
                } else {
                    stateController.showContent();
                }
            } else if (state.isFailed()) {
                refreshLayout.setRefreshing(false);
                stateController.showError();
                // The failed state carries its own message text, which is shown in the error view
                // next to the try-again button.
                errorLabel.setText(state.message);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new orientation or screen size changes the view width, but the width is only final
        // after the next layout pass, so the column count is recomputed then.
        updateSpanCountOnLayout();
    }

    /**
     * Does nothing when the fragment has no view; otherwise it waits for one global layout.
     */
    private void updateSpanCountOnLayout() {
        final View root = getView();
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first limits it to a single run; if it stayed
                            // registered, the column count would be recomputed on every layout of
                            // the tree.
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            layoutManager.setSpanCount(calculateColumnCount(root.getWidth()));
                        }
                    });
        }
    }

    /**
     * Returns how many fixed-width cells fit in the given pixel width, never fewer than one. With
     * a 320 px cell, a width of 1080 gives 1080 / 320 = 3 columns, and a width of 200 gives 0,
     * which is raised to 1. A width of 0 or less, as before the first layout, returns 1 without
     * reading resources.
     */
    public int calculateColumnCount(int width) {
        // calculate column count from the available width
        if (width > 0) {
            int cellWidth = 0;
            try {
                // getResources() throws IllegalStateException when the fragment is not attached to
                // a context; that case is logged and treated as a single column.
                cellWidth = getResources().getDimensionPixelSize(R.dimen.restaurant_view_width);
            } catch (IllegalStateException e) {
                AppLogger.logException(e);
                return 1;
            }
            int columnCount = width / cellWidth;
            AppLogger.debug(FilteredPromoListFragment.class, String.valueOf(columnCount));
            return columnCount > 0 ? columnCount : 1;
        } else {
            return 1;
        }
    }

    @Override
    public void onItemSelected(int position) {
        // A tap on a position with no item, such as a row not yet loaded, is ignored.
        PromoItem promoItem = (PromoWithTenant) adapter.getItemAt(position);
        if (promoItem == null) return;

        // Opens the promo details screen with the coupon id and name of the tapped item.
        ActivityLauncher.openPromo(getActivity(), promoItem.couponId, promoItem.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the parent fragment, so this fragment must be hosted as a child, as the
        // container's pager does; requireParentFragment throws otherwise.
        viewModel = new ViewModelProvider(requireParentFragment()).get(FilteredPromoListViewModel.class);
        // setShowsDialog(false) is the DialogFragment switch that embeds the view in the host
        // layout instead of showing it in a dialog window.
        setShowsDialog(false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        RecyclerView list = root.findViewById(R.id.promosList);
        errorLabel = root.findViewById(R.id.error_label);

        refreshLayout = root.findViewById(R.id.refresh);
        // Pull-to-refresh calls runPrimaryAction; the spinner is then turned off by the later
        // SUCCESS or failed state, not here.
        refreshLayout.setOnRefreshListener(() -> viewModel.runPrimaryAction());

        root.findViewById(R.id.try_again_button).setOnClickListener(view -> viewModel.runSecondaryAction());

        // Works only when the parent is PromoListContainerFragment, and does nothing under any
        // other parent; it passes the current filter so the dialog starts from it.
        root.findViewById(R.id.empty_button).setOnClickListener(view -> {
            Fragment fragment = getParentFragment();
            if (fragment instanceof PromoListContainerFragment) {
                ((PromoListContainerFragment) fragment).openFilterDialog((StoreFilter) viewModel.getSelectedFilter().getValue());
            }
        });
        emptyLabel = root.findViewById(R.id.empty_label);
        ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.ic_promos_empty);
        emptyButton = root.findViewById(R.id.empty_button);
        emptyButton.setText(R.string.open_filters);

        // The views the observers use (state controller, labels, empty button) are all assigned
        // before setupRecyclerView and observeLoadState register those observers.
        stateController = new LoadingController.StateLayoutBuilder()
                .setLoadingView(root.findViewById(R.id.loading_ui))
                .setContentView(list)
                .setErrorView(root.findViewById(R.id.error_ui))
                .setEmptyView(root.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        setupRecyclerView(list);
        observeLoadState();
        // Schedules the column count correction for after the first layout, when the list has a
        // real width.
        updateSpanCountOnLayout();
    }
}
