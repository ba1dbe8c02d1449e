/*
 * Shows the calendar event search screen: onPreInit sets mFrag to a new search fragment, and
 * onPostInit hides the banner after the parent's setup.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.fragment.CalendarEventSearchFragment;

public class CalendarEventSearchActivity extends NewsReaderSingleFragmentActivity {

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		mFrag = CalendarEventSearchFragment.newInstance();		
	}
	
	@Override
	protected void onPostInit(Bundle savedInstanceState) {
		super.onPostInit(savedInstanceState);
		hideBanner();
	}
	
}
