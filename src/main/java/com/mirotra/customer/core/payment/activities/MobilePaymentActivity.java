/*
 * Reuses PaymentActivity's whole flow and changes only its wiring and title. The presenter factory
 * is built with true instead of false, and the title shows the order number.
 */
package com.mirotra.customer.core.payment.activities;

import android.os.Bundle;

import app.payment.component.dagger.DaggerPaymentInjector;
import app.payment.module.PaymentPresenterFactory;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Opened by the mobile payment push: the venue asks to pay order "order_id" ("order_number" is
 * shown in the title). Same screens as PaymentActivity, driven by the push presenter, which picks
 * the default instrument itself.
 */
public class MobilePaymentActivity extends PaymentActivity {

    private static final String TAG = "MobilePaymentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read as a plain Object and type-checked, so a missing or non-numeric value keeps the
        // default title instead of throwing.
        Object orderNumber = getIntent().getExtras() != null ? getIntent().getExtras().get("order_number") : null;
        if (orderNumber instanceof Number) {
            setTitle(getString(R.string.order_number, ((Number) orderNumber).intValue()));
        }
    }

    @Override
    protected void injectDependencies() {
        // Called from the base onCreate after the order id is stored in the view model and before
        // presenter.start().
        DaggerPaymentInjector.builder()
                .setPaymentModule(new PaymentPresenterFactory(this, true))
                .setAppComponent(Application.getComponent())
                .build()
                .injectMobilePayment(this);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
