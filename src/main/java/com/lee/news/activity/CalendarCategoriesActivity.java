/*
 * Single-fragment activity that sets a new CalendarCategoriesFragment as mFrag in onPreInit. After
 * the base onPostInit step, it hides the banner.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.fragment.CalendarCategoriesFragment;

public class CalendarCategoriesActivity extends NewsReaderSingleFragmentActivity {
    @Override
    protected void onPreInit( Bundle savedInstanceState ) {
        this.mFrag = CalendarCategoriesFragment.newInstance();
    }

    @Override
    protected void onPostInit( Bundle savedInstanceState ) {
        super.onPostInit( savedInstanceState );
        hideBanner();
    }
}
