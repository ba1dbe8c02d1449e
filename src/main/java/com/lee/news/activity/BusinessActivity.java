/*
 * Single-fragment activity whose onPreInit supplies a new BusinessFragment as mFrag. Its
 * onPostInit runs the base step, then hides the banner.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.fragment.BusinessFragment;

public class BusinessActivity extends NewsReaderSingleFragmentActivity {

    @Override
    protected void onPreInit( Bundle savedInstanceState ) {
        this.mFrag = BusinessFragment.newInstance();
    }

    @Override
    protected void onPostInit( Bundle savedInstanceState ) {
        super.onPostInit( savedInstanceState );
        hideBanner();
    }

}
