/*
 * Shows the user's order history as a paged list with pull-to-refresh, plus loading, empty, error
 * and unverified-contact states. reload fetches the first PAGE_SIZE orders and replaces the
 * adapter's items. Scrolling to the end makes PagingScrollListener advance its offset and call
 * loadNextPage, which appends the next page. The listener's loading and lastPage flags, set from
 * each response's size, decide whether further requests start. Order status notifications,
 * dismissal of the contact verification dialog, and a request-code-2 result carrying
 * "order_canceled" each start a fresh reload.
 */
package app.orders.history;

import static app.orders.paging.PagingScrollListener.PAGE_SIZE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import notification.NotificationRegistry;
import app.common.util.ActivityLauncher;
import app.common.util.LoadingController;
import app.ui.base2.BaseFragment;
import order.dto.OrderStatusUpdate;
import app.order.fragment.VerifyContactFragment;
import app.ui.history.OrderHistoryAdapter;
import app.orders.paging.PagingScrollListener;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.SlideAlphaItemAnimator;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements NotificationRegistry.UpdateListener, VerifyContactFragment.ResultListener {
    private static final String TAG = "HistoryFragment";
    private Toolbar toolbar;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView errorLabel;
    private TextView additionalLabel;
    private AppCompatButton additionalButton;

    private OrderHistoryAdapter adapter;
    private LoadingController contentState;
    private PagingScrollListener pagingListener;
    private List<OrderDto> orders;

    public static Fragment newInstance() {
        Fragment fragment = new HistoryFragment();
        final Bundle args = new Bundle();
        // The layout resource goes to the fragment as an argument under "layoutIdArg" rather than
        // being inflated here.
        args.putInt("layoutIdArg", R.layout.history_f);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * The adapter calls this to retry a failed page. Clearing the loading flag lets the request go
     * out again. The listener adds PAGE_SIZE to the offset before calling loadNextPage, and the
     * error path has already taken PAGE_SIZE off, so the retry asks for the same page that failed.
     */
    private void loadMore() {
        pagingListener.setLoading(false);
        pagingListener.loadNextPage();
    }

    private void openCatalog() {
        ActivityLauncher.openMainClearTop(getContext());
    }

    private void showConfirmDialog() {
        final VerifyContactFragment dialog = VerifyContactFragment.newInstance(false, true);
        dialog.show(getChildFragmentManager(), null);
        showDialogFragment(dialog);
    }

    /**
     * Starts over from an empty list at offset 0, with loading set to true so scroll events cannot
     * start a second-page request while the first page is still pending.
     */
    public void reload() {
        contentState.showLoading();
        adapter.replaceItems(new ArrayList<OrderDto>());
        pagingListener.reset();
        pagingListener.setLoading(true);
        refreshLayout.setRefreshing(true);
        viewDisposables.add(
                Application.getComponent().getOrderModel().getOrderHistory(0, PAGE_SIZE)
                        .subscribe(orders -> {
                                    // The response can arrive after the fragment's view is gone,
                                    // so UI updates are skipped then.
                                    if (getView() == null) {
                                        return;
                                    }
                                    pagingListener.setLoading(false);
                                    refreshLayout.setRefreshing(false);
                                    HistoryFragment.this.orders = orders;
                                    adapter.replaceItems(orders);
                                    // With PAGE_SIZE 10, a first page of 7 orders marks the last
                                    // page and hides the loader. A full page of 10 keeps paging on
                                    // even if no more orders exist; the next request then returns
                                    // 0 orders and ends paging.
                                    pagingListener.setLastPage(orders.size() < PAGE_SIZE);
                                    adapter.setLoaderVisible(!pagingListener.isLastPage());
                                    if (HistoryFragment.this.orders.isEmpty()) {
                                        contentState.showEmpty();
                                    } else {
                                        contentState.showContent();
                                    }
                                },
                                e -> {
                                    if (getView() == null) {
                                        return;
                                    }
                                    refreshLayout.setRefreshing(false);
                                    // An unverified contact shows the secondary view, whose button
                                    // opens the verification dialog, instead of the generic error
                                    // view with its message.
                                    if (e instanceof PosErrorContainer && ((PosErrorContainer) e).hasErrorCode(ErrorCode.CONTACT_NOT_VERIFIED)) {
                                        contentState.showSecondary();
                                    } else {
                                        contentState.showError();
                                        errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
                                    }
                                }
                        )
        );
    }

    void refresh() {
        reload();
    }

    @Override
    public void onVerifyDismissed(VerifyContactFragment dialog, boolean result) {
        View view = getView();
        if (view != null) {
            // post queues the reload on the view's UI thread, so a callback from the dialog or the
            // notification registry never touches the views directly from where it was raised.
            view.post(this::reload);
        }
    }

    @Override
    public void onUpdate(OrderStatusUpdate orderStatusUpdate) {
        View view = getView();
        if (view != null) {
            view.post(this::reload);
        }
    }

    @Override
    protected void onViewReady(View view) {
        toolbar = (Toolbar) findView(R.id.app_toolbar);
        recyclerView = (RecyclerView) findView(R.id.list);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);
        errorLabel = (TextView) findView(R.id.error_label);
        additionalLabel = (TextView) findView(R.id.additional_label);
        additionalButton = (AppCompatButton) findView(R.id.additional_button);
        setOnClickListener(R.id.try_again_button, v -> refresh());
        setOnClickListener(R.id.additional_button, v -> showConfirmDialog());
        setOnClickListener(R.id.empty_button, v -> openCatalog());
        ((TextView) findView(R.id.empty_label)).setText(R.string.history_empty);
        ((ImageView) findView(R.id.empty_icon)).setImageResource(R.drawable.ic_history_empty);
        ((Button) findView(R.id.empty_button)).setText(R.string.start_shopping);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with RESULT_OK and a true "order_canceled" extra reloads the list so the
        // canceled order's new state shows; any other result leaves the list as it is.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("order_canceled", false)) {
                reload();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.list");
        getCallbacks().setupToolbar(toolbar);
        getActivity().setTitle(R.string.historyTitle);
        additionalLabel.setText(R.string.history_contact_not_confirmed);
        additionalButton.setText(R.string.history_confirm_pohne);
        // The controller switches between these five views; the secondary view is the one shown
        // when the contact is not verified.
        contentState = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.list))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setSecondaryView(view.findViewById(R.id.additional_ui_with_button))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();
        ((LinearLayout) toolbar.findViewById(R.id.toolbarArea)).removeAllViews();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new SlideAlphaItemAnimator());

        // The activity must implement OrderClickListener or this cast throws.
        adapter = new OrderHistoryAdapter(getContext(), new ArrayList<>(), (OrderHistoryAdapter.OrderClickListener) getActivity(), this::loadMore);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The listener needs the same layout manager the RecyclerView uses so its visible-position
        // checks match the real list.
        pagingListener = new PagingScrollListener(layoutManager, this::loadNextPage);
        recyclerView.addOnScrollListener(pagingListener);
        refreshLayout.setOnRefreshListener(this::reload);

        NotificationRegistry.getInstance().addListener(this);
        // reload must run last, because it uses the adapter, pagingListener, refreshLayout and
        // contentState, which are all set up above.
        reload();
    }

    /**
     * The listener has already advanced the offset before this runs, so getOffset is the start of
     * the new page; after a first page of 10, offset 10 requests orders 10 to 19.
     */
    private void loadNextPage() {
        adapter.setError(false);
        pagingListener.setLoading(true);
        viewDisposables.add(
                Application.getComponent().getOrderModel().getOrderHistory(pagingListener.getOffset(), PAGE_SIZE).subscribe(
                        orderPages -> {
                            if (getView() == null) {
                                return;
                            }
                            adapter.setLoaderVisible(false);
                            adapter.appendItems(orderPages);
                            pagingListener.setLoading(false);
                            // A short page means the server has no more orders, so paging stops
                            // and the loader row stays hidden.
                            boolean isLastPage = orderPages.size() < PAGE_SIZE;
                            pagingListener.setLastPage(isLastPage);
                            adapter.setError(false);
                            adapter.setLoaderVisible(!isLastPage);
                        },
                        e -> {
                            // The offset goes back by PAGE_SIZE and the adapter shows its error
                            // row. Loading stays true, so scrolling starts no new request until
                            // the adapter's retry calls loadMore.
                            pagingListener.rollbackOffset();
                            adapter.setError(true);
                        }
                )
        );
    }
}
