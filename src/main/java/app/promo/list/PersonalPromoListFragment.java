/*
 * Shows the paged single-column list of personal promos, sharing PersonalPromoListViewModel with
 * the parent container fragment. Paged rows and per-row load state go from the view model into
 * PersonalPromoAdapter. A separate NetworkState stream drives the pull-to-refresh spinner and a
 * LoadingController that switches between loading, content, empty and error views. Unlike the
 * filtered list, the empty view has fixed text and no button, and tapping a row opens the promo
 * details screen.
 */
package app.promo.list;

import android.os.Bundle;
import android.view.View;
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
import app.common.util.ActivityLauncher;
import promo.adapter.PersonalPromoAdapter;
import app.promo.list2.PersonalPromoListViewModel;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * displays list of personal promos
 */
public class PersonalPromoListFragment extends BaseFragment implements OnItemSelectedListener {

    private final static String TAG = "PersonalPromoListFragment";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Taken from the parent fragment's ViewModelProvider in onCreate, so it is the same instance
     * PromoListContainerFragment observes to decide whether the personal tab is shown.
     */
    private PersonalPromoListViewModel viewModel;

    private PersonalPromoAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private LoadingController stateController;

    private TextView errorLabel;

    /**
     * Passes the layout resource under layoutIdArg, using the same key and layout as the filtered
     * list fragment.
     */
    public static Fragment newInstance() {
        Fragment fragment = new PersonalPromoListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.promo_f_list);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        adapter = new PersonalPromoAdapter(this);
        // Retry in the adapter's in-list load state row calls runSecondaryAction, the same action
        // as the error view's try-again button.
        adapter.retryAction = () -> viewModel.runSecondaryAction();
        recyclerView.setAdapter(adapter);

        // One fixed column; unlike the filtered list, the span count is not recalculated on width
        // or configuration changes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        viewModel.data.observe(this, rows -> adapter.submitList(rows));
        // Feeds only the adapter's row load state; the full-screen states come from
        // viewModel.message in observeLoadState.
        viewModel.error.observe(this, state -> adapter.setLoadState(state));
    }

    private void observeLoadState() {
        // RUNNING shows the spinner and the loading view, SUCCESS chooses empty or content, and a
        // failed state shows the error view with its message; any other state leaves the UI
        // unchanged.
        viewModel.message.observe(this, state -> {
            if (state == NetworkState.RUNNING) {
                refreshLayout.setRefreshing(true);
                stateController.showLoading();
            } else if (state == NetworkState.SUCCESS) {
                refreshLayout.setRefreshing(false);
                // Reads the list the view model holds at the moment of success; a null list,
                // before any rows are delivered, is shown as empty just like a zero-size list.
                PagedList<PromoAward> list = viewModel.data.getValue();
                if (list == null || list.size() == 0) {
                    stateController.showEmpty();
                } else {
                    stateController.showContent();
                }
            } else if (state.isFailed()) {
                refreshLayout.setRefreshing(false);
                stateController.showError();
                errorLabel.setText(state.message);
            }
        });
    }

    @Override
    public void onItemSelected(int position) {
        // A tap on a position with no item is ignored; otherwise the details screen opens with the
        // item's coupon id and name.
        PromoItem promoItem = (PromoAward) adapter.getItemAt(position);
        if (promoItem == null) return;

        ActivityLauncher.openPromo(getActivity(), promoItem.couponId, promoItem.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a parent fragment; requireParentFragment throws if the fragment is hosted
        // directly by an activity.
        viewModel = new ViewModelProvider(requireParentFragment()).get(PersonalPromoListViewModel.class);
        // Embeds the view in the host layout rather than in a dialog window.
        setShowsDialog(false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        RecyclerView list = root.findViewById(R.id.promosList);
        errorLabel = root.findViewById(R.id.error_label);

        refreshLayout = root.findViewById(R.id.refresh);
        // Pull-to-refresh runs runPrimaryAction; the spinner stops only on a later SUCCESS or
        // failed state.
        refreshLayout.setOnRefreshListener(() -> viewModel.runPrimaryAction());

        root.findViewById(R.id.try_again_button).setOnClickListener(view -> viewModel.runSecondaryAction());

        ((TextView) root.findViewById(R.id.empty_label)).setText(R.string.promo_empty);
        ((ImageView) root.findViewById(R.id.empty_icon)).setImageResource(R.drawable.ic_promos_empty);
        // The empty view's filter button is hidden, and its text and icon are set once here.
        root.findViewById(R.id.empty_button).setVisibility(View.GONE);

        // Built before observeLoadState registers its observer, because the observer's callbacks
        // use it.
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
    }
}
