/*
 * Shows a WebFragment for a URL that is chosen on first creation and restored from saved state
 * afterward. The URL comes either from a named content source in the app config or from a plain
 * url extra. onPreInit builds mFrag from it, and onPostInit hides the banner.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.config.TNConfig;
import com.lee.news.fragment.WebFragment;

public class WebActivity extends NewsReaderSingleFragmentActivity {

	private String url;

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			// A contentSourceName extra takes precedence over url, and its name also becomes the
			// title.
			if( getIntent().hasExtra("contentSourceName") ) {
				String contentSourceName =
						(String)getIntent().getExtras().get("contentSourceName");
				TNConfig.TNMenuItem contentSource = application.getTnConfigData().getContentSourceByTitle(contentSourceName);
				url = contentSource.getUrl(this);
				setTitle(contentSourceName);
			} else {
				url = (String)getIntent().getExtras().getSerializable("url");
			}
		} else {
			// Reads the key written in onSaveInstanceState, so a recreated activity reloads the
			// same URL whichever source first supplied it.
			url = (String)savedInstanceState.getSerializable("url");
		}

		mFrag = WebFragment.newInstance(url);
	}
	@Override
	protected void onPostInit(Bundle savedInstanceState) {
		super.onPostInit(savedInstanceState);
		hideBanner();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("url", url);
	}
}
