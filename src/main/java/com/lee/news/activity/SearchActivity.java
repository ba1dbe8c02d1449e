package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.fragment.SearchFragment;

public class SearchActivity extends NewsReaderSingleFragmentActivity {

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		// SearchFragment puts its articles and places tabs in this activity's action bar.
		mFrag = SearchFragment.newInstance();
	}

	@Override
	protected void onPostInit(Bundle savedInstanceState) {
		// The result list carries its own ad.
		super.onPostInit(savedInstanceState);
		hideBanner();
	}
}
