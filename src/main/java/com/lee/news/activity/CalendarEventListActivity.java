/*
 * Builds the calendar event list screen: onPreInit picks a CalendarDataRequest from saved state,
 * then from an intent category or query, and otherwise from a fixed "Happening Now" category. It
 * hands that request to a new CalendarEventListFragment stored in mFrag. On save the request goes
 * back into the bundle, so a rebuilt activity reuses it.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.config.CalendarCategory;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.db.CalendarEventsQuery;
import com.lee.news.fragment.CalendarEventListFragment;

/*
 * This Activity handles the display of calendar event lists.
 * Loads the root category if not given any search criterea.
 * 
 */
public class CalendarEventListActivity extends NewsReaderSingleFragmentActivity {

	private CalendarDataRequest dataRequest;

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		// Saved state is checked before the intent, so a recreated activity keeps the request it
		// had.
		if (savedInstanceState != null) {

			if(savedInstanceState.keySet().contains("dataRequest")){
				dataRequest = savedInstanceState.getParcelable("dataRequest");
			}

		}
		else if(getIntent().hasExtra("contentCatgory")  && getIntent().hasExtra("path")){

			
		}
		else if (getIntent().hasExtra("calendarCategory")) {
			final CalendarCategory category = getIntent().getExtras().getParcelable("calendarCategory");
			if(category != null){

				dataRequest = new CalendarDataRequest(category);
			}
		}
		else if (getIntent().hasExtra("calendarQuery")) {
			final CalendarEventsQuery query = getIntent().getExtras().getParcelable("calendarQuery");
			if(query != null){

				dataRequest = new CalendarDataRequest(query);
			}
		}
		
		// Reached when nothing usable was found, including a null parcelable under a key that
		// exists. Only this default path preloads the configured calendar categories.
		if(dataRequest == null){

			dataRequest = new CalendarDataRequest(new CalendarCategory("Happening Now", "happening-now"));
			CalendarDataRequest.preload(application.getTnConfigData().getCalendarCategories());
		}
		
		mFrag = CalendarEventListFragment.newInstance(dataRequest);
		
	}
	
	@Override
	protected void onPostInit(Bundle savedInstanceState) {
		super.onPostInit(savedInstanceState);
		showBannerAd();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("dataRequest", dataRequest);
	}
}
