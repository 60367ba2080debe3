/*
 * Shows one order's details and lets the user pay for it, cancel it, review it or move on to the
 * order history. Once the view exists, a loading/content/error/empty state controller is built and
 * the order is loaded from the presenter the host activity supplies. That load emits either an
 * OrderVo or an OrderModel, and each type has its own rendering path with its own adapter and
 * pay-button rules. The `loading` flag blocks updates pushed in from outside while a load is
 * running. The toolbar title and the paid label are rebuilt whenever the fragment becomes visible.
 */
package app.order.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.analytics.Analytics;
import app.common.display.DisplayUtils;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.order.adapter.OrderAdapter;
import app.order.adapter.OrderAdapter2;
import app.order.component.ComponentProvider;
import app.order.model.OrderModel;
import app.order.model.OrderVo;
import order.presenter.OrderView;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.misc.ViewUtils;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements VerifyContactFragment.ResultListener so that the contact-verification dialog opened
 * by showConfirmDialog reports its result back through onVerifyDismissed.
 */
public class OrderFragment extends BaseFragment implements VerifyContactFragment.ResultListener {

	public static final String TAG = "OrderFragment";

	RecyclerView orderItemsList;

	Button payButton;
	Button cancelButton;
	TextView emptyLabel;
	TextView errorLabel;
	Button proceedToHistoryButton;

	LoadingController stateLayout;

	OrderAdapter orderAdapter;
	OrderAdapter2 detailsAdapter;

	/**
	 * Set true when loadOrder starts and false when the load succeeds or fails; while it is true,
	 * updateOrder and setupHistoryButton do nothing.
	 */
	private boolean loading;

	/**
	 * Puts the order_f layout id in the arguments bundle under "layoutIdArg" instead of inflating
	 * a layout here.
	 */
	public static Fragment newInstance() {
		Fragment f = new OrderFragment();
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f);
		f.setArguments(args);
		return f;
	}

	/**
	 * Bound to try_again_button in onViewReady; it reruns the full load, which shows the loading
	 * state again first.
	 */
	void retry() {
		loadOrder();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * Ignored while a load is running, and also before showOrder has created orderAdapter, which
	 * the OrderVo path never creates.
	 */
	public void updateOrder(OrderModel order) {
		if (!loading && orderAdapter != null) {
			orderAdapter.setOrder(order);
		}
	}

	/**
	 * The dialog is shown through the child fragment manager and is also passed to
	 * showDialogFragment; the user's choice comes back in onVerifyDismissed.
	 */
	public void showConfirmDialog() {
		VerifyContactFragment fragment = VerifyContactFragment.newInstance(false, true);
		fragment.show(getChildFragmentManager(), null);
		showDialogFragment(fragment);
	}

	@Override
	public void onVerifyDismissed(VerifyContactFragment fragment, boolean isVerified) {
		// Returns without acting when the activity is not a ComponentProvider; otherwise a
		// verified contact opens the order details and a dismissal without verification calls
		// onEmpty.
		OrderView presenter = getPresenter();
		if (presenter == null) return;

		if (isVerified) {
			presenter.openOrderDetails();
		} else {
			presenter.onEmpty();
		}
	}

	@Override
	protected void onViewReady(View rootView) {
		setOnClickListener(R.id.try_again_button, v -> retry());
		orderItemsList = (RecyclerView) findView(R.id.orderItemsList);
		payButton = (Button) findView(R.id.payButton);
		cancelButton = (Button) findView(R.id.cancelButton);
		emptyLabel = (TextView) findView(R.id.empty_ui);
		errorLabel = (TextView) findView(R.id.error_label);
		proceedToHistoryButton = (Button) findView(R.id.order_proceedToHistory);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The title and toolbar buttons belong to the activity, so they are reset every time this
		// fragment becomes visible again.
		if (!hidden) {
			dismissInput();
			updateTitle();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Analytics.logScreen("mirotra.customer.order.details");
		dismissInput();
		updateTitle();

		// Must be built before loadOrder runs, because loadOrder calls showLoading on it straight
		// away.
		stateLayout = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setErrorView(view.findViewById(R.id.error_ui))
				.setEmptyView(view.findViewById(R.id.empty_ui))
				.setFooterView(view.findViewById(R.id.order_detailsCheckout))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();

		loadOrder();
	}

	/**
	 * Without a view it only logs an exception. The presenter's single runs on the computation
	 * scheduler and delivers on the main thread; a result that is neither OrderVo nor OrderModel
	 * clears `loading` but leaves the loading view on screen.
	 */
	public void loadOrder() {
		if (hasView()) {
			loading = true;
			stateLayout.showLoading();
			OrderView presenter = getPresenter();
			presenter.loadOrderSingle()
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(data -> {
						// The view can be destroyed before the single emits; returning here also
						// leaves `loading` set to true.
						if (!hasView()) return;

						loading = false;
						if (data instanceof OrderVo) {
							showOrderInfo((OrderVo) data);
						} else if (data instanceof OrderModel) {
							showOrder((OrderModel) data);
						}
					}, throwable -> {
						// Unlike the success path, this does not check hasView before
						// touching stateLayout and errorLabel.
						loading = false;
						stateLayout.showError();
						errorLabel.setText(ApiHelper.toErrorMessageForFragment(throwable, this).getText());
					});
		} else {
			AppLogger.logException(new Exception("view load order called without view"));
		}
	}

	private void showCancelDialog() {
		// The confirm action asks the presenter to cancel the order, which then reloads it.
		DialogFactory.showYesNoDialog(getContext(), getString(R.string.cancel_order), "", (dialog, which) -> {
			getPresenter().reloadOrder();
		});
	}

	/**
	 * Registers this same handler on the button again through ViewUtils.setClickListenerDelayed,
	 * then asks the presenter to open the order details.
	 */
	private void onPayClicked(View v) {
		ViewUtils.setClickListenerDelayed(v, this::onPayClicked);
		getPresenter().openOrderDetails();
	}

	/**
	 * Sets up a fresh layout manager and adapter on every call. The pay button offers payment when
	 * the store takes online payment, the order can be paid and the presenter reports it unpaid;
	 * otherwise it offers a review, which switches the presenter to editable; otherwise it is
	 * hidden.
	 */
	private void showOrder(OrderModel orderModel) {
		orderItemsList.setHasFixedSize(true);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		orderItemsList.setItemAnimator(itemAnimator);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		orderItemsList.setLayoutManager(layoutManager);

		orderAdapter = new OrderAdapter(orderModel, getContext(), getPresenter());
		orderItemsList.setAdapter(orderAdapter);

		if (orderModel.store.canPayOnline() && orderModel.canBePaid() && !getPresenter().isOrderPaid()) {
			payButton.setText(R.string.pay);
			payButton.setOnClickListener(this::onPayClicked);
		} else if (orderModel.canLeaveFeedback()) {
			payButton.setText(R.string.leave_order_review);
			payButton.setOnClickListener(v -> getPresenter().setEditable(true));
		} else {
			payButton.setVisibility(View.GONE);
		}

		// Cancelling is offered only for an order that is both NEW and UNPAID.
		if (orderModel.orderStatus == OrderDto.OrderStatus.NEW &&
				orderModel.paymentStatus == OrderDto.PaymentStatus.UNPAID) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(v -> showCancelDialog());
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		addPaidStatus(orderModel);
		stateLayout.showContent();
	}

	/**
	 * An order with null or empty items asks the presenter to retry, but rendering still goes on
	 * with that order.
	 */
	private void showOrderInfo(OrderVo order) {
		if (order.orderItems == null || order.orderItems.isEmpty()) {
			getPresenter().onRetry();
		}

		orderItemsList.setHasFixedSize(true);
		SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
		// Change animations are turned off so that the item updates made by updateOrderInfo redraw
		// in place instead of cross-fading.
		itemAnimator.setSupportsChangeAnimations(false);
		orderItemsList.setItemAnimator(itemAnimator);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		orderItemsList.setLayoutManager(layoutManager);
		detailsAdapter = new OrderAdapter2(order, getContext(), getPresenter());
		orderItemsList.setAdapter(detailsAdapter);

		updatePayButton(order);
		payButton.setOnClickListener(this::onPayClicked);
		// On this path the cancel button is always hidden, whatever the order's state.
		cancelButton.setVisibility(View.GONE);

		stateLayout.showContent();
	}

	/**
	 * Both the enabled state and the label come from the order's next step, so the same order
	 * gives the same button on every refresh.
	 */
	private void updatePayButton(OrderVo order) {
		OrderVo.OrderNextStep payState = order.getNextStep();
		payButton.setEnabled(payState.isEnabled);
		payButton.setText(payState.getButtonLabel(getContext(), order));
	}

	public void updateOrderInfo(OrderVo order) {
		updatePayButton(order);
		// The pay button is updated in every case, but the list only if showOrderInfo has already
		// created detailsAdapter.
		if (detailsAdapter != null) {
			detailsAdapter.updateOrder(order);
		}
	}

	public void setupHistoryButton() {
		// Skipped while loading so that an order load in progress is not replaced by the empty
		// state; the button sends the user back through the presenter.
		if (!loading) {
			stateLayout.showEmpty();
			proceedToHistoryButton.setOnClickListener(v -> getPresenter().onBack());
		}
	}

	/**
	 * Unlike updateOrder, this checks nothing and needs orderAdapter, which only showOrder
	 * creates.
	 */
	public void refreshOrder(OrderModel order) {
		orderAdapter.setOrder(order);
	}

	/**
	 * Reads the activity's intent extras. A missing "orderViewType" reads as 0, which counts as
	 * view-only; "order_number" defaults to -1, meaning no number. For example, type 0 and number
	 * 1052 give the order_details_with_number title formatted with 1052. Toolbar buttons are
	 * cleared first, so the paid label is not added twice.
	 */
	private void updateTitle() {
		getParentHost().clearToolbarButtons();
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			String title;
			int orderViewType = b.getInt("orderViewType");
			boolean viewOnly = orderViewType == 0;
			if (viewOnly) {
				title = getString(R.string.orderDetailsTitle);
				long orderNumber = b.getLong("order_number", -1);
				if (orderAdapter != null) {
					addPaidStatus(orderAdapter.getOrder());
				}
				if (orderNumber != -1) {
					title = getString(R.string.order_details_with_number, orderNumber);
				}
			} else {
				title = getString(R.string.orderDetailsTitle);
			}
			getActivity().setTitle(title);
		} else {
			getActivity().setTitle(R.string.orderDetailsTitle);
		}
	}

	/**
	 * Adds a label only for PAID orders; 24 dp are converted to pixels for the side padding, and
	 * the activity is cast to BaseActivity to reach its toolbar.
	 */
	private void addPaidStatus(OrderModel orderModel) {
		if (orderModel.paymentStatus == OrderDto.PaymentStatus.PAID) {
			TextView label = new TextView(getContext());
			label.setTextAppearance(getContext(), R.style.TextAppearance_Default_Regular_Small);
			label.setText(R.string.order_status_paid);
			int dps = (int) DisplayUtils.dpToPx(getContext(), 24);
			label.setPadding(dps, 0, dps, 0);
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.addToolbarButton(label);
		}
	}

	private OrderHolderFragment getParentHost() {
		return (OrderHolderFragment) getParentFragment();
	}

	/**
	 * Returns null when the activity is not a ComponentProvider; callers other than
	 * onVerifyDismissed use the result directly, so this fragment expects a host that implements
	 * ComponentProvider.
	 */
	private OrderView getPresenter() {
		if (getActivity() instanceof ComponentProvider) {
			return ((ComponentProvider) getActivity()).provideProfile();
		} else {
			return null;
		}
	}
}
