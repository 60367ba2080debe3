/*
 * Activity whose start fragment is a LocationPickerFragment, with the action bar home button
 * enabled.
 */
package com.mirotra.customer.core.common.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.common.util.PasscodeLock;
import app.onboarding.ui.LocationPickerFragment;
import app.ui.base.BaseActivity;

public class LocationPickerActivity extends BaseActivity
{
    private static final String LOG_TAG = "LocationPickerActivity";

    @Override
    protected String getLogTag()
    {
        return LOG_TAG;
    }

    @Override
    protected Fragment createStartFragment()
    {
        return LocationPickerFragment.newInstance();
    }

    @Override
    public void onBackPressed()
    {
        // While the app is locked, back moves the whole task to the background instead of running
        // the normal back handling.
        if (PasscodeLock.appLocked)
        {
            moveTaskToBack(true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        enableActionBarHome();
    }
}
