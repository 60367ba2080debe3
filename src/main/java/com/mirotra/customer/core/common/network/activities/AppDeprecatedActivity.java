/*
 * A BaseActivity subclass with its own layout and no start fragment. Its one button sends the user
 * to the app's store listing. Back calls finishAffinity, which ends this activity and those below
 * it in the task with the same affinity, so no earlier screen comes back.
 */
package com.mirotra.customer.core.common.network.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseActivity;

import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Shown when the server no longer accepts this app version: it says so and offers the store page
 * of the app. The app cannot be used past this screen, so Back closes the whole task.
 */
public class AppDeprecatedActivity extends BaseActivity {

    private static final String TAG = "AppDeprecatedActivity";

    @Override
    protected int getLayoutResId() {
        return R.layout.app_deprecated_a;
    }

    @Override
    protected Fragment createStartFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.app_deprecated_update_button).setOnClickListener(v -> openStorePage());
    }

    private void openStorePage() {
        // Tries the store app's market: link first, built from the running package name; if no app
        // handles it, falls back to the web page of the listing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        // When neither link resolves, for example on a device with no store or browser, the tap
        // does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
