/*
 * Hosts the store list with a StoreListHolderFragment whose QR alias is the intent's
 * "extra_tenant_id" extra, or null when the intent has no extras or lacks that key.
 */
package com.mirotra.customer.core.store.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.store.browse.StoreListHolderFragment;
import app.ui.base.BaseActivity2;

/**
 * Shows stores list.
 */

public class ShowListStoresActivity extends BaseActivity2 {

    private static final String TAG = "ShowListStoresActivity";


    @Override
    protected Fragment createStartFragment() {
        String qrAlias = null;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
             qrAlias = extras.getString("extra_tenant_id", null);
        }
        return StoreListHolderFragment.newInstanceWithQrAlias(qrAlias);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
