/*
 * Drawer screen that hosts a NewsFragment for the news id passed in the "ex_news_id" extra. It
 * takes its title from the "ex_news_name" extra.
 */
package com.mirotra.customer.core.news.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.ui.base.DrawerActivity;
import app.news.ui2.NewsFragment;

public class NewsActivity extends DrawerActivity {
    private static final String LOG_TAG = "NewsActivity";

    @Override
    protected Fragment createStartFragment() {
        return NewsFragment.newInstance(getIntent().getStringExtra("ex_news_id"));
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("ex_news_name");
        // A missing or empty name leaves the existing title in place; the title is set only after
        // super.onCreate has run.
        if (!TextUtils.isEmpty(title))
            setTitle(title);
    }
}
