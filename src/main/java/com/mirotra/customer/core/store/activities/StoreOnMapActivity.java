/*
 * Shows one store on a map by passing the "store" string extra to StoreMapFragment.newInstance,
 * and makes the action bar's home button act as back.
 */
package com.mirotra.customer.core.store.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.fragments.StoreMapFragment;
import app.ui.base.BaseActivity;

public class StoreOnMapActivity extends BaseActivity {
    private static final String TAG = "StoreOnMapActivity";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected Fragment createStartFragment() {
        return StoreMapFragment.newInstance(getIntent().getStringExtra("store"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableActionBarHome();
    }

    @Override
    protected void enableActionBarHome() {
        // The action bar can be absent, for example with a theme that has none, so both calls are
        // skipped then.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home button triggers back navigation, then the call still falls through to the
            // base handler's result.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
