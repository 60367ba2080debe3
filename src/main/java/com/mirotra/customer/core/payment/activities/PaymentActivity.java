/*
 * Hosts the payment screens and acts as the view the injected PaymentPresenter drives. The
 * presenter calls the PaymentDetailsView methods, which swap fragments and show or hide the
 * loading overlay. State shared with the fragments sits in the PaymentDetailsViewModel, which
 * survives configuration changes. Off-screen payments go through BindingPaymentService and return
 * through onActivityResult. onCreate must store the order id and inject before the presenter
 * starts.
 */
package com.mirotra.customer.core.payment.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.constants.Constants;
import app.payment.component.PaymentHost;
import app.payment.component.dagger.DaggerPaymentInjector;
import app.payment.model.CardInfo;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.model.PaymentInstrument;
import app.payment.module.PaymentPresenterFactory;
import app.payment.presenter.PaymentPresenter;
import app.payment.ui.OnlinePaymentFragment;
import app.payment.ui.PaymentFragment;
import app.payment.ui.PaymentInstrumentFragment;
import app.payment.ui.TipsFragment;
import app.payment.view.PaymentDetailsView;
import app.profile.fragment.AddCardFragment;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.List;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Pays one order ("order_id", with the chosen "extra_payment_instrument"). The pre-payment screen
 * comes first; the presenter then leads through the instrument list, the tips, the gateway's web
 * form or an off-screen payment with a saved or new card (BindingPaymentService), and ends on the
 * result screen. Both extras seed the view model's saved state.
 */
public class PaymentActivity extends BaseActivity implements PaymentDetailsView, PaymentHost, PaymentInstrumentFragment.Host, AddCardFragment.CardSubmitListener {

    private static final String TAG = "PaymentActivity";

    /**
     * Request code of the PendingIntent handed to BindingPaymentService. onActivityResult matches
     * it to tell the service's reply apart from other results.
     */
    private static final int REQUEST_BINDING_PAYMENT = 1;

    /**
     * Package-private so the members injectors in this package can set it. It stays null until
     * injectDependencies runs.
     */
    PaymentPresenter presenter;

    private PaymentDetailsViewModel viewModel;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableActionBarHome();
        // Every use of loadingView is null-checked, so a layout without it simply shows no
        // overlay.
        loadingView = findViewById(R.id.payment_loadingUi);

        String orderId = getIntent().getStringExtra(Constants.EXTRA_ORDER_ID);
        // A launch without the extra leaves the view model's order id as it was. After recreation
        // the same ViewModel instance still holds it.
        if (orderId != null) {
            getViewModel().setOrderId(orderId);
        }

        // Runs on every creation, because the presenter field does not survive recreation even
        // though the view model does.
        injectDependencies();

        // After recreation the fragments come back on their own, so the flow is not started a
        // second time.
        if (savedInstanceState == null) {
            presenter.start();
        }
    }

    /**
     * MobilePaymentActivity overrides this and must likewise set presenter before onCreate calls
     * presenter.start().
     */
    protected void injectDependencies() {
        DaggerPaymentInjector.builder()
                .setPaymentModule(new PaymentPresenterFactory(this, false))
                .setAppComponent(Application.getComponent())
                .build()
                .injectPayment(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.payment_a;
    }

    @Override
    protected Fragment createStartFragment() {
        return PaymentFragment.newPrePaymentInstance();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public PaymentPresenter getPresenter() {
        return presenter;
    }

    @Override
    public PaymentDetailsViewModel getViewModel() {
        // Created on first use. ViewModelProvider(this) returns the same instance across
        // configuration changes, so fragments and the activity share one state.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(PaymentDetailsViewModel.class);
        }
        return viewModel;
    }

    /**
     * Leaving a running web form asks the processor for the order's state and puts the former
     * instrument back.
     */
    @Override
    public void onBackPressed() {
        if (getViewModel().isWebPaymentInProgress()) {
            // Falls back to the current instrument when no former one was recorded.
            PaymentInstrument oldInstrument = getViewModel().getOldInstrument().getValue();
            presenter.removeInstrument(oldInstrument != null ? oldInstrument : getViewModel().getInstrument().getValue());
            // Cleared before super.onBackPressed, so the next back press only navigates.
            getViewModel().setWebPaymentInProgress(false);
        }
        super.onBackPressed();
    }

    //region PaymentInstrumentFragment.Host

    @Override
    public void onInstrumentSelected(PaymentInstrument instrument) {
        // Leaves the instrument list before the presenter continues, so the list is not left under
        // the next screen.
        popAllFragments();
        presenter.payWithInstrument(instrument);
    }

    @Override
    public void onInstrumentRemove(PaymentInstrument instrument) {
        presenter.deleteInstrument(instrument);
    }

    @Override
    public Single<List<PaymentInstrument>> getPaymentInstruments() {
        // The instruments come from the store's own payment processor. The result is observed on
        // the main thread so the fragment can update its views.
        return getViewModel()
                .loadStore(true, false)
                .flatMap(store -> store.getPaymentProcessor().loadInstruments(store))
                .observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region PaymentDetailsView

    /**
     * Pays off-screen with the saved instrument, or with the new card when no instrument is given;
     * the service answers in onActivityResult.
     */
    @Override
    public void showInstrument(PaymentInstrument instrument, CardInfo cardInfo) {
        // close() only shows the overlay and does not finish the activity, which must stay alive
        // to receive the service's reply.
        close();
        getViewModel().loadOrder(true, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(order -> {
                    // The tip is read when the order arrives, not when this method is called.
                    BigDecimal tips = getViewModel().getTips().getValue();
                    // FLAG_ONE_SHOT fits the single send in BindingPaymentService.
                    // createPendingResult routes that send to onActivityResult with
                    // REQUEST_BINDING_PAYMENT.
                    PendingIntent result = createPendingResult(REQUEST_BINDING_PAYMENT, new Intent(), PendingIntent.FLAG_ONE_SHOT);
                    startService(ActivityLauncher.createBindingPaymentIntent(this, order.orderId, order.getStoreId(), tips, result, instrument, cardInfo));
                }, this::showFailure);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BINDING_PAYMENT) {
            // On success the presenter reloads the order state. Otherwise the service's message,
            // or null when no data came back, goes to the failure screen.
            if (resultCode == Activity.RESULT_OK) {
                presenter.refresh();
            } else {
                showError(data != null ? data.getStringExtra(Constants.EXTRA_ERROR_MESSAGE) : null);
            }
        }
    }

    @Override
    public void handleError(Throwable error) {
        AppLogger.logException(error);
        hideLoading();
        // The overlay is hidden before the dialog so it does not stay over it.
        showDialog(ApiHelper.showErrorDialog(error, this));
    }

    @Override
    public void logError(Throwable error) {
        // Logs and drops the overlay without telling the user. showProgress uses this when the
        // order reload fails.
        AppLogger.logException(error);
        hideLoading();
    }

    @Override
    public void showFailure(Throwable error) {
        AppLogger.logException(error);
        // Uses the same error-to-text conversion that BindingPaymentService puts in its reply.
        showError(ApiHelper.toErrorMessage(error, this).message);
    }

    /**
     * The order still waits for a tip: asks for it.
     */
    @Override
    public void showPaymentSuccess() {
        hideLoading();
        replaceFragmentWithSlide(TipsFragment.newInstance());
    }

    /**
     * Back to the pre-payment screen, whose Pay button goes on with the chosen instrument.
     */
    @Override
    public void navigateBack() {
        hideLoading();
        popAllFragments();
    }

    /**
     * The processor takes a card entered here: the card form, with the fields the processor's
     * capabilities ask for (in AddCardFragment.newInstance's order).
     */
    @Override
    public void setPaymentOptions(boolean showTip, boolean unpaidBill, boolean unpaidOrder, boolean hasAddress, boolean showSupportedCards, boolean showAttentionMsg) {
        hideLoading();
        replaceFragmentWithSlide(AddCardFragment.newInstance(showTip, unpaidBill, unpaidOrder, hasAddress, showSupportedCards, showAttentionMsg));
    }

    @Override
    public void submitCard(CardInfo card) {
        presenter.payWithMethod(card);
    }

    @Override
    public void hideKeyboard() {
        BaseFragment.hideSoftKeyboard(this);
        // Hiding the keyboard also ends the busy overlay.
        hideLoading();
    }

    /**
     * Marks the screen busy while the presenter works.
     */
    @Override
    public void close() {
        BaseFragment.hideSoftKeyboard(this);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order is no longer waiting for a payment attempt: shows how it ended.
     */
    @Override
    public void showProgress() {
        // Reloads the order and picks the end screen from its paymentStatus. PAID gives the
        // success screen; any other status gives the failure screen with that status's name
        // resource as text.
        getViewModel().loadOrder(true, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(order -> {
                    hideLoading();
                    // The stack is cleared first so back from the result screen does not return to
                    // a payment step.
                    popAllFragments();
                    if (order.paymentStatus == OrderDto.PaymentStatus.PAID) {
                        setFragment(PaymentFragment.newSuccessInstance(), true);
                    } else {
                        setFragment(PaymentFragment.newFailureInstance(getString(order.paymentStatus.nameRes)), true);
                    }
                }, this::logError);
    }

    @Override
    public void hideProgress() {
        hideLoading();
        // Only an instrument list that is still attached is reloaded; isAdded is false for a
        // detached fragment.
        Fragment current = getCurrentFragment();
        if (current instanceof PaymentInstrumentFragment && current.isAdded()) {
            ((PaymentInstrumentFragment) current).loadPayments();
        }
    }

    /**
     * The processor takes the payment in its web form.
     */
    @Override
    public void showLoading() {
        // The overlay is hidden first so it does not cover the form.
        hideLoading();
        replaceFragmentWithSlide(OnlinePaymentFragment.newInstance());
    }

    @Override
    public void showError(String message) {
        hideLoading();
        // Clears the fragment stack so the failure screen replaces whatever step failed. The
        // message may be null.
        popAllFragments();
        setFragment(PaymentFragment.newFailureInstance(message), true);
    }

    //endregion

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
