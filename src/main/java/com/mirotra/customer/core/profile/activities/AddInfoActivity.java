/*
 * Drawer activity that shows the add info screen. Its fragment calls finishWithResult to close
 * with RESULT_OK and no result data.
 */
package com.mirotra.customer.core.profile.activities;

import androidx.fragment.app.Fragment;

import app.ui.base.DrawerActivity;
import app.profile.fragment.AddInfoFragment;

public class AddInfoActivity extends DrawerActivity {

    private static final String TAG = "AddInfoActivity";

    @Override
    protected Fragment createStartFragment() {
        return AddInfoFragment.newInstance();
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
