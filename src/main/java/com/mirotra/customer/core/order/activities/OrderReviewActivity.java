/*
 * Drawer activity hosting a ReviewFragment with back navigation blocked. finishWithSuccess closes
 * it and reports RESULT_OK to the caller.
 */
package com.mirotra.customer.core.order.activities;

import androidx.fragment.app.Fragment;

import app.ui.base.DrawerActivity;
import app.order.fragment.ReviewFragment;

public class OrderReviewActivity extends DrawerActivity {
    private static final String LOG_TAG = "OrderReviewActivity";

    @Override
    public boolean isBackBlocked() {
        return true;
    }

    @Override
    protected Fragment createStartFragment() {
        return ReviewFragment.newInstance();
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    public void finishWithSuccess() {
        // The result is set before finish so that the caller receives RESULT_OK rather than the
        // default result.
        setResult(RESULT_OK);
        finish();
    }
}
