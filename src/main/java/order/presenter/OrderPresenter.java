/*
 * Presenter for one order screen, keyed by an order id, that drives a CustomerView and answers
 * order-status pushes. The constructor registers it in NotificationRegistry under that id, so
 * onUpdate reloads the order and shows its status. loadOrderSingle sets the cached state and
 * payment processor. refreshTotals, refreshDetails, isOrderPaid and updateOrderNumber read them
 * without a null check, so they need a successful load first. Many interface callbacks are empty,
 * return null or only show the empty cart.
 */
package order.presenter;

import android.content.DialogInterface;

import app.model.Address;
import notification.NotificationRegistry;
import app.common.util.AppLogger;
import app.common.util.ToastUtils;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;
import app.order.fragment.AddPromoCodeFragment;
import app.order.model.OrderBase;
import app.order.model.OrderModel;
import order.dto.OrderStatusUpdate;
import app.view.contract.CustomerView;
import app.payment.model.PaymentInstrument;
import app.payment.processor.BasePaymentProcessor;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.network.Floorplan;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.common.views.floorplan.TableButton;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.order.network.dto.PromoGroup;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.Store2;

import rx.Single;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderPresenter implements OrderView, NotificationRegistry.UpdateListener {

	private final CustomerView view;
	private final String orderId;
	/**
	 * Order details built from the last load, null until loadOrderSingle succeeds.
	 */
	private OrderModel state;
	/**
	 * Payment processor of the loaded order's store, which isOrderPaid reads.
	 */
	private BasePaymentProcessor orderDetail;

	public OrderPresenter(final CustomerView view, final String orderId) {
		this.view = view;
		this.orderId = orderId;

		// Registers this presenter so that status pushes keyed by the order id reach onUpdate.
		NotificationRegistry.getInstance().putKeyedListener(orderId, this);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void reloadOrder() {
		// Deletes the order. Success shows the empty cart, while failure closes the screen before
		// showing the error.
		view.dismissDialog();
		Application.getComponent().getOrderModel()
				.deleteOrder(orderId)
				.subscribe(result -> view.showEmptyCart(), error -> {
					view.finishScreen();
					view.showError(error);
				});
	}

	@Override
	public void onError() {
		view.showEmptyCart();
	}

	@Override
	public void refreshOrderView() {
		// Suggestions appear only once an order is loaded and has promo codes.
		if (state != null && state.hasPromoCodes()) {
			view.showSuggestions(state.getPromoCodes(), false);
		}
	}

	@Override
	public void onCancelled() {
		view.showEmptyCart();
	}

	@Override
	public Single<OrderModel> loadOrderSingle() {
		// Fetches the raw order and keeps its store's payment processor. It then converts the
		// order to OrderModel through the order VO factory and caches that as state. Both side
		// effects run only on success, in that order.
		return Application.getComponent().getOrderModel()
				.getOrder(orderId)
				.doOnSuccess(order -> orderDetail = order.store.getPaymentProcessor())
				.map(order -> Application.getComponent().getOrderVoFactory().toOrderDetails(order))
				.doOnSuccess(order -> {
					state = order;
				});
	}

	@Override
	public Boolean isOrderPaid() {
		// Needs a prior successful loadOrderSingle, because before that orderDetail is null and
		// this throws NullPointerException.
		return orderDetail.capabilities.paid;
	}

	@Override
	public void setOrderDate(Date date) {
	}

	@Override
	public void openOrderDetails() {
		view.showLocation(orderId, null);
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public DialogInterface.OnClickListener getConfirmListener() {
		return null;
	}

	@Override
	public void onBack() {

	}

	@Override
	public void showError(Throwable error) {
	}

	@Override
	public void onClose() {
		view.showEmptyCart();
	}

	@Override
	public void showPaymentInfo(MenuItem2 menuItem, BigDecimal tipsInclusive, PriceInfo price, String itemName, String labelMap) {
	}

	@Override
	public void onAmountChanged(BigDecimal amount) {
	}

	@Override
	public void refreshTotals() {
		// A missing points limit is shown as 0, and state must already be loaded.
		view.showStatusMessage(state.maxPointsUsableForOrder != null ? state.maxPointsUsableForOrder : 0, state.store.tenant.name);
	}

	@Override
	public void refreshDetails() {
		view.showProfileUpdate(state.note, false);
	}

	@Override
	public void setEditable(boolean isEditable) {
		view.showCouponResult(orderId, isEditable);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onRefreshDone() {
	}

	@Override
	public void onUpdate(OrderStatusUpdate orderUpdate) {
		// Each push triggers a full reload, which also refreshes state. The update's own fields
		// are not read.
		loadOrderSingle()
				.subscribe(view::showOrderStatus, AppLogger::logException);
	}

	@Override
	public Single<? extends OrderBase> getFeedback() {
		// Returns null instead of a Single, so a caller must check it before subscribing.
		// getTableGroups, loadFreeItems and getPaymentInstruments do the same.
		return null;
	}

	@Override
	public Single<List<Floorplan>> getTables() {
		// Before the first load, this fetches the order, which also caches it. After that it
		// answers from the cached floor plans.
		if (state == null) {
			return loadOrderSingle()
					.map(details -> details.store.floorPlans);
		}

		return Single.just(state.store.floorPlans);
	}

	@Override
	public Date getReservationDate() {
		// Null until an order is loaded.
		return state != null ? state.deliveryTime : null;
	}

	@Override
	public Single<Map<String, List<ReservationDto>>> getTableGroups() {
		return null;
	}

	@Override
	public Single<List<PromoGroup>> loadFreeItems(String id) {
		return null;
	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void onTableSelected(TableButton button, Table tableWithType) {
	}

	@Override
	public void onStoreHighlighted(Store item) {
		// Shows the ToastUtils.showTodoError toast and does nothing else, as onStoreChosen and
		// onLocationChosen also do.
		ToastUtils.showTodoError();
	}

	@Override
	public void onStoreChosen(Store item) {
		ToastUtils.showTodoError();
	}

	@Override
	public void onLocationChosen(Address item) {
		ToastUtils.showTodoError();
	}

	@Override
	public Single<Address> getStoresStream() {
		// Always fails with NotSupportedException and never emits an address.
		return Single.error(new NotSupportedException());
	}

	@Override
	public void onInstrumentSelected(PaymentInstrument paymentInstrument) {
	}

	@Override
	public void onInstrumentRemove(PaymentInstrument paymentInstrument) {
		ToastUtils.showIllegalOperationError();
	}

	@Override
	public Single<List<PaymentInstrument>> getPaymentInstruments() {
		return null;
	}

	@Override
	public void onItemAdded(Address item) {

	}

	@Override
	public void showMenu(PaymentInstrument paymentInstrument) {

	}

	@Override
	public void hideMenu() {

	}

	@Override
	public void showStore(OrderItem item, Store2 store) {
	}

	@Override
	public void showMessage(String status, String reason) {
		view.showMessage(status, reason);
	}

	@Override
	public void applyPromoCode(final String code) {
		// Ignores the code and only shows the empty cart, as onPromoCodesChanged,
		// onFeedbackSubmitted, onRetry and onEmpty do.
		view.showEmptyCart();
	}

	@Override
	public void requestEdit(AddPromoCodeFragment.PromoCodeListener listener) {
	}

	@Override
	public void onPromoCodesChanged(final List<String> codes) {
		view.showEmptyCart();
	}

	@Override
	public String getCurrency() {
		return null;
	}

	@Override
	public void showOrderDetail(OrderItem item) {
	}

	@Override
	public void onFeedbackSubmitted(final String status, final String reason) {
		view.showEmptyCart();
	}

	@Override
	public void onFreeItemsSelected(List<FreeOrderItem> items) {
	}

	@Override
	public void updateOrderNumber(Integer orderNumber) {
		view.dismissDialog();
		// Sends the number through updateTip, then refetches the order and copies it into the
		// existing state object, so state must already be loaded. A failed refetch goes to
		// showNetworkError, and a failed update closes the screen and shows the error.
		Application.getComponent().getOrderModel()
				.updateTip(orderId, orderNumber)
				.subscribe(
						result -> Application.getComponent().getOrderModel()
								.getOrder(orderId)
								.subscribe(order -> {
										// Updating in place keeps the same state instance that the
										// other methods read.
										state.copyFrom(order);
										// Loading is hidden and the screen closed before the
										// updated order is shown.
										view.hideLoading();
										view.finishScreen();
										view.showOrderUpdate(state);
								}, view::showNetworkError),
						error -> {
							view.finishScreen();
							view.showError(error);
						});
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public void onOrderCreated(Integer orderNumber) {

	}

	@Override
	public void onNetworkLost() {

	}

	@Override
	public void onRetry() {
		view.showEmptyCart();
	}

	@Override
	public void onEmpty() {
		view.showEmptyCart();
	}

	@Override
	public void onEmptyList() {

	}

}
