/*
 * Hosts the profile editing screen and gives it the profile string from the extras, or null when
 * there are no extras. After the usual handling, activity results and permission results that
 * arrive here are passed on to the current fragment.
 */
package com.mirotra.customer.core.profile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseActivity;
import app.profile.fragment.EditProfileFragment;

public class EditProfileActivity extends BaseActivity {

    private static final String TAG = "EditProfileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableActionBarHome();
    }

    @Override
    protected Fragment createStartFragment() {
        String profile = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profile = extras.getString("profile");
        }
        return EditProfileFragment.newInstance(profile);
    }

    @Override
    public boolean isBackBlocked() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * The fragment opens its screens with this activity as the requester, so their results are
     * handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getCurrentFragment();
        // Only codes whose upper 16 bits are all clear are forwarded. For 42, 42 & 0xffff0000 is
        // 0, so it goes to the fragment if that fragment is attached. For 0x1002A the result is
        // 0x10000, so it is left to the superclass call alone.
        if ((requestCode & 0xffff0000) == 0 && current != null && current.isAdded()) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Likewise the storage permission the fragment asks for to pick a photo. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment current = getCurrentFragment();
        // The mask rule is the same as for activity results, and the fragment must still be
        // attached.
        if ((requestCode & 0xffff0000) == 0 && current != null && current.isAdded()) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
