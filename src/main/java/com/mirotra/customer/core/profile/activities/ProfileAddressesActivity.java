/*
 * Hosts the saved addresses list with an up button in the action bar. Activity results whose
 * request codes fit in the low 16 bits are forwarded to the current fragment.
 */
package com.mirotra.customer.core.profile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseActivity;
import app.profile.fragment.AddressesFragment;

public class ProfileAddressesActivity extends BaseActivity {

    private static final String TAG = "ProfileAddressesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableActionBarHome();
    }

    @Override
    protected Fragment createStartFragment() {
        return AddressesFragment.newInstance();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public boolean isBackBlocked() {
        return true;
    }

    /**
     * The fragment opens its screens with this activity as the requester, so their results are
     * handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getCurrentFragment();
        // A code such as 7 passes the mask and reaches the fragment if it is attached. Any code
        // with bits set above the low 16, such as 0x10007, is left to the superclass call.
        if ((requestCode & 0xffff0000) == 0 && current != null && current.isAdded()) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
