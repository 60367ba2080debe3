/*
 * Contract for an order screen's presenter. It extends the floor-plan, store-list,
 * payment-instrument, free-items and promo-code callback interfaces, so one object can serve all
 * of them. It adds lifecycle hooks, order loading as an RxJava Single and view-refresh actions.
 * OrderPresenter implements it.
 */
package order.presenter;

import android.content.DialogInterface;

import app.model.Address;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;
import app.order.fragment.AddPromoCodeFragment;
import app.order.fragment.FloorPlanFragment;
import app.order.fragment.OrderFreeItemsFragment;
import app.order.fragment.PromoCodesListFragment;
import app.order.fragment.StoreListFragment;
import app.order.model.OrderBase;
import app.payment.model.PaymentInstrument;
import app.payment.ui.PaymentInstrumentFragment;

import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.Store2;

import rx.Single;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface OrderView extends FloorPlanFragment.FloorPlanDataSource, StoreListFragment.StoreListHost,
		PaymentInstrumentFragment.Host, OrderFreeItemsFragment.FreeItemsListener, PromoCodesListFragment.Listener, AddPromoCodeFragment.PromoCodeListener {

	void onStart();

	void onStop();

	void reloadOrder();

	void onFeedbackSubmitted(String status, String reason);

	void onRetry();

	void onPause();

	void onError();

	void refreshOrderView();

	void onCancelled();

	void setOrderDate(Date date);

	void openOrderDetails();

	/**
	 * A Single of an OrderBase subtype, for which OrderPresenter returns null.
	 */
	Single<? extends OrderBase> getFeedback();

	void onHide();

	DialogInterface.OnClickListener getConfirmListener();

	void onDismiss();

	void showPaymentInfo(final MenuItem2 menuItem, final BigDecimal tipsInclusive, final PriceInfo price, final String itemName, final String labelMap);

	void onNetworkLost();

	void onEmptyList();

	void showOrderDetail(final OrderItem item);

	void onReset();

	void showError(final Throwable error);

	void onDestroy();

	/**
	 * Declared with a wildcard so an implementation may narrow the type, as OrderPresenter does
	 * with a Single of OrderModel.
	 */
	Single<? extends OrderBase> loadOrderSingle();

	void onAttach();

	boolean isActive();

	/**
	 * A boxed Boolean, so an implementation may return null as well as true or false.
	 */
	Boolean isOrderPaid();

	void onClose();

	void refreshTotals();

	void onLoaded();

	/**
	 * Redeclared from one of the extended interfaces.
	 */
	@Override
	Single<List<PaymentInstrument>> getPaymentInstruments();

	void onAmountChanged(BigDecimal amount);

	String getCurrency();

	/**
	 * Also redeclared from one of the extended interfaces.
	 */
	@Override
	void onInstrumentSelected(PaymentInstrument paymentInstrument);

	/**
	 * Takes a boxed Integer, which OrderPresenter passes to the model's updateTip.
	 */
	void updateOrderNumber(Integer orderNumber);

	void showMenu(PaymentInstrument methodWrapper);

	void showStore(OrderItem item, Store2 store);

	void hideMenu();

	void setEditable(boolean isEditable);

	void onOrderCreated(Integer orderNumber);

	void onBack();

	void refreshDetails();

	void onItemAdded(Address item);

	void onRefreshDone();

	void showMessage(String title, String text);

	String getOrderId();

	void onEmpty();

	void onResume();

}
