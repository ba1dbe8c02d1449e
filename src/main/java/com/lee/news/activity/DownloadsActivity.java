/*
 * Shows a DownloadsFragment through the single-fragment base and hides the banner once the base
 * onPostInit has run.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.fragment.DownloadsFragment;

public class DownloadsActivity extends NewsReaderSingleFragmentActivity {

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		mFrag = DownloadsFragment.newInstance();
	}

	@Override
    protected void onPostInit(Bundle savedInstanceState) {
    	super.onPostInit(savedInstanceState);
    	hideBanner();
    }
}
