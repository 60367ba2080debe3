package com.mirotra.customer.core.profile.activities;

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
        // A missing extra passes null to the fragment.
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
}
