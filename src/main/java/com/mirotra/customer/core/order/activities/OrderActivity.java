/*
 * Order activity with a layout that has no toolbar. It builds an OrderHolderFragment from intent
 * extras and forwards provideProfile to whichever fragment is current.
 */
package com.mirotra.customer.core.order.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseActivity2;
import app.order.component.ComponentProvider;
import app.order.fragment.OrderHolderFragment;
import order.presenter.OrderView;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class OrderActivity extends BaseActivity2 implements ComponentProvider {

    private static final String LOG_TAG = "OrderActivity";

    @Override
    protected Fragment createStartFragment() {
        String orderId = null;
        String storeId = null;
        // default order view type when no extras are passed
        int type = 1;

        Bundle bundle = getIntent().getExtras();
        // With no extras at all, both ids stay null and the type stays 1.
        if (bundle != null) {
            orderId = bundle.getString("order_id");
            storeId = bundle.getString("store_id");
            // A bundle that lacks "orderViewType" also falls back to 1.
            type = bundle.getInt("orderViewType", 1);
        }
        return OrderHolderFragment.newInstance(orderId, storeId, type);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a_without_toolbar;
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public OrderView provideProfile() {
        // The current fragment must itself implement ComponentProvider. Otherwise the cast throws
        // ClassCastException, and a null fragment throws NullPointerException on the call.
        return ((ComponentProvider) getCurrentFragment()).provideProfile();
    }

}
