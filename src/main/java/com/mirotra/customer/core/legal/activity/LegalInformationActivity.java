/*
 * Activity that hosts the legal screens. BaseActivity shows the list fragment from
 * createStartFragment, and openDocument swaps in the web fragment with a slide.
 */
package com.mirotra.customer.core.legal.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.legal.ui2.LegalInformationFragment;
import app.legal.ui2.LegalWebFragment;
import app.ui.base.BaseActivity;

import com.mirotra.customer.core.auth.model.PhoneEntry;

/**
 * Lists the legal documents and opens a tapped one in a web view on top of the list.
 */
public class LegalInformationActivity extends BaseActivity {

    private static final String TAG = "LegalInformationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableActionBarHome();
    }

    @Override
    protected Fragment createStartFragment() {
        return LegalInformationFragment.newInstance();
    }

    /**
     * The web fragment takes its title in PhoneEntry.country and the URL in PhoneEntry.number.
     */
    public void openDocument(int nameRes, String documentUrl) {
        // nameRes is a string resource id that is resolved here, so the fragment receives the
        // finished title text.
        replaceFragmentWithSlide(LegalWebFragment.newInstance(new PhoneEntry(getString(nameRes), documentUrl)));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
