/*
 * Shows a SectionListFragment for one configured content source. onPreInit picks the source named
 * by the "contentSourceName" extra, falling back to the config default, and builds the fragment
 * with its ad unit and titles. onResume shows a banner for the same ad unit, so onPreInit must
 * have set the source first. The rating prompt in onStart runs only when no source extra was
 * given.
 */
package com.lee.news.activity;

import static com.lee.util.LogUtils.LOGD;

import android.os.Bundle;

import com.lee.news.R;
import com.lee.news.config.TNConfig;
import com.lee.news.fragment.SectionListFragment;
import com.lee.util.LogUtils;
import com.lee.util.RateThisApp;

public class EditorialActivity extends NewsReaderSingleFragmentActivity  {

    private static final String TAG = LogUtils.makeLogTag("EditorialActivity");
    
    public static final String DEEP_PUSH_TITLE = "deepPushTitle";

    private TNConfig.TNMenuItem selectedContentSource;
   

    @Override
	protected void onPreInit(Bundle savedInstanceState) {
        LOGD(TAG, "on pre init");
		if (getIntent().hasExtra("contentSourceName")) {
			// if we get a selected content source extra, we try to get it from
			// the config data
			String currSourceTitle = getIntent().getStringExtra(
					"contentSourceName");
			selectedContentSource = application.getTnConfigData()
					.getContentSourceByTitle(currSourceTitle);
		}
		// A missing extra and a title that matches no source both end here; with no default
		// either, an Error is thrown.
		if ( selectedContentSource==null ) {
			selectedContentSource = application.getTnConfigData()
			.getDefaultContentSource();
			if (selectedContentSource == null) {
				// a section list is required
				throw new Error("EditorialActivity: No default section available");
			}
		}
		
		String deepPushTitle = null;
		if (getIntent().hasExtra(DEEP_PUSH_TITLE)) {
			deepPushTitle = getIntent().getStringExtra(DEEP_PUSH_TITLE);
		}
		String sectionTitle = selectedContentSource.getTitle();
		// The window title is always the app name; the section title only goes to the fragment.
		setTitle(getResources().getString(R.string.app_name));
				
		mFrag = SectionListFragment.newInstance(selectedContentSource.getHashCode(), selectedContentSource.getGoogleAdUnit(), sectionTitle, deepPushTitle);
        LOGD(TAG, "on pre init end");
	}

	@Override
	public void onResume() {
		super.onResume();
		LOGD(TAG, "on resume");
		showBannerAd(selectedContentSource.getGoogleAdUnit());
		
		LOGD(TAG, "on resume end");
	}

    @Override
    protected void onHomePressed() {
    	toggle();
    }

	@Override
	public void onStart() {
		super.onStart();
		if (!getIntent().hasExtra("contentSourceName")) {
			RateThisApp.onStart(this);
			RateThisApp.showRateDialogIfNeeded(this);
		}		
	}
}
