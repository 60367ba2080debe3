/*
 * Opens a store's menu at a category. The store and category ids from the intent extras, each null
 * when absent, go to MenuHolderFragment.forStoreCategory. The menu presenter is taken from
 * whatever fragment is current.
 */
package com.mirotra.customer.core.store.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragments.MenuHolderFragment;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.ui.base.BaseActivity2;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class StoreMenuActivity extends BaseActivity2 implements StoreMenuComponent {
    private static final String TAG = "StoreMenuActivity";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a_without_toolbar;
    }

    @Override
    protected Fragment createStartFragment() {
        Bundle extras = this.getIntent().getExtras();
        String storeId = extras != null ? extras.getString("extra_store_id", null) : null;
        String categoryId = extras != null ? extras.getString("extra_category_id", null) : null;
        return MenuHolderFragment.forStoreCategory(storeId, categoryId);
    }

    @Override
    public StoreMenuPresenter getMenuPresenter() {
        // The current fragment must implement StoreMenuComponent, or this cast throws
        // ClassCastException.
        return ((StoreMenuComponent) getCurrentFragment()).getMenuPresenter();
    }
}
