/*
 * Shows a store's details in a StoreFragment and acts as its ItemSource. The store name comes from
 * the "extra_store_name" extra and the store itself from fetchStore with "extra_store_id".
 * setCustomer opens the given store on the map.
 */
package com.mirotra.customer.core.store.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.common.util.ActivityLauncher;
import app.fragments.StoreFragment;
import app.ui.base.BaseActivity2;
import app.ui.base.ItemSource;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;

public class StoreInfoActivity extends BaseActivity2 implements ItemSource {
    private static final String TAG = "StoreInfoActivity";

    @Override
    protected Fragment createStartFragment() {
        // Defaults to false when there are no extras or the key is missing; the flag is passed
        // straight to StoreFragment.newInstance.
        boolean onBackPressedDontBlocked = false;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            onBackPressedDontBlocked = extras.getBoolean("back_pressed_dont_blocked", false);
        }
        return onBackPressedDontBlocked ? StoreFragment.newInstance(true) :
                StoreFragment.newInstance(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the inherited passcodeContainer at this layout's pin_container after the base
        // setup has run.
        passcodeContainer = (ViewGroup) this.findViewById(R.id.pin_container);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a_without_toolbar;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public String getStoreName() {
        return getIntent().getStringExtra("extra_store_name");
    }

    @Override
    public void setCustomer(StoreDetails store) {
        ActivityLauncher.openStoreOnMap(this, store);
    }

    @Override
    public Single<StoreDetails> observeCustomer() {
        // A missing extra gives a null id, which is passed to fetchStore as it is.
        String storeId = getIntent().getStringExtra("extra_store_id");
        return Application.getComponent().getStoreRepository().fetchStore(storeId, true);
    }
}
