/*
 * Hosts a promo screen inside the drawer shell. The base class asks createStartFragment for its
 * first fragment, which is built from the promo id intent extra. onCreate then sets the screen
 * title from the promo name extra.
 */
package com.mirotra.customer.core.promo.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.ui.base.DrawerActivity;
import app.promo.list.PromoFragment;

public class PromoActivity extends DrawerActivity {
    private static final String TAG = "PromoActivity";

    @Override
    protected Fragment createStartFragment() {
        // A missing extra passes null to the fragment factory.
        return PromoFragment.newInstance(getIntent().getStringExtra("ex_promo_id"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String promoName = getIntent().getStringExtra("ex_promo_name");
        // A null or empty name keeps whatever title the base activity set.
        if (!TextUtils.isEmpty(promoName)) {
            setTitle(promoName);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
