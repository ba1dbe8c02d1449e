package com.lee.news.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.lee.news.config.TNConfig;
import com.lee.news.config.TNConfig.TNMenuItem;

/**
 * The DEALS entry's web page. The entry is found from the host activity's intent, as
 * CalendarCategoriesFragment does, and its url is shown by WebFragment.
 */
public class DealsFragment extends WebFragment {

    public static DealsFragment newInstance() {
        DealsFragment newFragment = new DealsFragment();
        // An empty Bundle so getArguments() is not null when onCreate stores the url.
        newFragment.setArguments(new Bundle());
        return newFragment;
    }

    public DealsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent dealsIntent = getActivity().getIntent();
        TNConfig config = getApplication().getTnConfigData();
        TNMenuItem content = null;
        // The hash is tried first. The title is used when the intent has no hash or no entry
        // matches it.
        if (dealsIntent.hasExtra(TNMenuItem.EXTRA_CONTENT_SOURCE_HASH)) {
            content = config.getContentSourceByHash(
                    dealsIntent.getStringExtra(TNMenuItem.EXTRA_CONTENT_SOURCE_HASH));
        }
        if (content == null) {
            content = config.getContentSourceByTitle(
                    dealsIntent.getStringExtra(TNMenuItem.EXTRA_CONTENT_SOURCE_NAME));
        }
        // getUrl(Context) builds nothing for DEALS, so the entry's own url is used. WebFragment
        // reads it from the arguments.
        getArguments().putSerializable("url", content.getUrl());
        // Runs after the url is stored, so it is already in the arguments when WebFragment's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
