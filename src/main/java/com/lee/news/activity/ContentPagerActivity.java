/*
 * Shows a swipeable pager of content items in one of three modes, chosen from saved state first
 * and otherwise from the intent extras: a cached calendar request, a named content source from the
 * configuration, or one serialized item. onCreate fills a BloxContent list for that mode, hands it
 * to the BloxContentViewPager and selects the remembered item id. The pager listener keeps
 * currItemId current. onSaveInstanceState writes only the keys of the active mode, so onCreate's
 * restore branch finds the same mode again. Missing or empty content is reported to the tracker
 * and then thrown as an Error.
 */
package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.R;
import com.lee.news.config.ContentSourceService;
import com.lee.news.config.TNConfig;
import com.lee.news.db.BloxDataRequest;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.db.CalendarEventsData;
import com.lee.news.model.BaseContent;
import com.lee.news.model.BloxContent;
import com.lee.news.model.ContentSourceData;
import com.lee.news.ui.BloxContentViewPager;

import java.util.ArrayList;

public class ContentPagerActivity extends NewsReaderBottomBannerActivity {
	/**
	 * These keys serve both the launching intent and the saved state, and the key that is present
	 * decides the mode.
	 */
	public static final String EXTRA_CALENDAR_DATA_REQUEST = "dataRequest";
	public static final String EXTRA_CONTENT_SOURCE_NAME = "contentSourceName";
	public static final String EXTRA_CURRENT_CONTENT_ITEM = "currentContentItem";
	public static final String EXTRA_CURRENT_ITEM_ID = "currentItemId";
	public static final String EXTRA_SECTION_TITLE = "contentSectionTitle";
	
	/**
	 * onCreate sets exactly one of these flags or throws.
	 */
	private boolean isSingleItem = false;
	private boolean isEditorial = false;
	private boolean isCalendar = false;

	private BloxContent content;
	private String contentSourceName;
 	private CalendarDataRequest	dataRequest;
 	private TNConfig.TNMenuItem selectedContentSource;
 	private String currItemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_pager);
		
		if (savedInstanceState != null) {
			
			// Calendar is checked first, then content source, then single item. Editorial state
			// holds no content item, since the source name and item id are enough to rebuild the
			// pager.
			if(savedInstanceState.containsKey(EXTRA_CALENDAR_DATA_REQUEST)){
				isCalendar = true;
				dataRequest = savedInstanceState.getParcelable(EXTRA_CALENDAR_DATA_REQUEST);
				currItemId = savedInstanceState.getString(EXTRA_CURRENT_ITEM_ID);
			}
			else if (savedInstanceState.containsKey(EXTRA_CONTENT_SOURCE_NAME)) {
				isEditorial = true;
				contentSourceName = savedInstanceState.getString(EXTRA_CONTENT_SOURCE_NAME);
				currItemId = savedInstanceState.getString(EXTRA_CURRENT_ITEM_ID);
			} 
			else if (savedInstanceState.containsKey(EXTRA_CURRENT_CONTENT_ITEM)) {
				isSingleItem = true;
				content = (BloxContent) savedInstanceState.getSerializable(EXTRA_CURRENT_CONTENT_ITEM);
				currItemId = content.getId();
			}
			else {
				final String error = "No content item in savedInstanceState";
				tracker.trackError(error, false);
				throw new Error(error);
			}   
			
			// An empty title is ignored, so the default activity title stays.
			if(savedInstanceState.containsKey(EXTRA_SECTION_TITLE) && !"".equals(savedInstanceState.getString(EXTRA_SECTION_TITLE)))
				setTitle(savedInstanceState.getString(EXTRA_SECTION_TITLE));
		}
		else {
			// Callers must start this activity with extras that hold one of the mode keys.
			final Bundle extras = getIntent().getExtras();
			
			if(extras.containsKey(EXTRA_CALENDAR_DATA_REQUEST)){
				isCalendar = true;
				dataRequest = extras.getParcelable(EXTRA_CALENDAR_DATA_REQUEST);
				currItemId = extras.getString(EXTRA_CURRENT_ITEM_ID);
			}
			else if (extras.containsKey(EXTRA_CONTENT_SOURCE_NAME)) {
				isEditorial = true;
				contentSourceName = extras.getString(EXTRA_CONTENT_SOURCE_NAME);
				// In editorial mode the tapped item is needed only for its id, which picks the
				// starting page.
				content = (BloxContent) extras.getSerializable(EXTRA_CURRENT_CONTENT_ITEM);
				currItemId = content.getId();
			} else if (extras.containsKey(EXTRA_CURRENT_CONTENT_ITEM)) {
				isSingleItem = true;
				content = (BloxContent) extras.getSerializable(EXTRA_CURRENT_CONTENT_ITEM);
				currItemId = content.getId();
			}
			else {
				final String error = "No content item came with intent";
				tracker.trackError(error, false);
				throw new Error(error);
			}
			
			if(extras.containsKey(EXTRA_SECTION_TITLE) && !"".equals(extras.getString(EXTRA_SECTION_TITLE)))
				setTitle(extras.getString(EXTRA_SECTION_TITLE));
		}

		final ArrayList<BloxContent> pagerContent = new ArrayList<BloxContent>(); 
		
		if (isSingleItem) {
			pagerContent.add(content);
		} 
		else if (isCalendar) {
			// Events are read in CACHED mode, so they must already be cached. An empty result ends
			// in an Error.
			final CalendarEventsData calendarEventsData = dataRequest.request(BloxDataRequest.Mode.CACHED);
			if(calendarEventsData.getEvents().isEmpty()) {
				final String error = "calendarEventsData is null; should not get to pager without content.";
				tracker.trackError(error, false);
				throw new Error(error);
			}
			
			for(BloxContent item : calendarEventsData.getEvents()){
				pagerContent.add(item);
			}
			
		} else if (isEditorial) {
			
			final ContentSourceService contentSourceService = ContentSourceService.getInstance();
			selectedContentSource = application.getTnConfigData().getContentSourceByTitle(contentSourceName);
			if (selectedContentSource == null) {
				final String error = "selectedContentSource is null";
				tracker.trackError(error, false);
				throw new Error(error);
			}

			// The first fetch asks for cached data only; the call without flags runs only when that
			// first result is empty.
			ContentSourceData selectedContentSourceData = contentSourceService
					.getDataForContentSource(selectedContentSource, ContentSourceService.FLAG_CACHED_DATA);
			if (selectedContentSourceData.getContent().isEmpty()) {
				// Retry without flags
				selectedContentSourceData = contentSourceService
						.getDataForContentSource(selectedContentSource);
			}

			if (selectedContentSourceData.getContent().isEmpty()) {
				final String error = "selectedContentSourceData is empty; Should not get to pager without content";
				tracker.trackError(error, false);
				throw new Error(error);
			}
			
			// Items that are not BloxContent are skipped, so a source with 5 items, one of them
			// another type, gives 4 pages.
			for(final BaseContent item : selectedContentSourceData.getContent()){
				if(item instanceof BloxContent)
					pagerContent.add((BloxContent) item);
			}
		}

		final BloxContentViewPager vp = (BloxContentViewPager) findViewById(R.id.pager);
		// Only the editorial mode names its source; the other modes keep the section title set
		// above.
		if (isEditorial) setTitle(contentSourceName);
		vp.initPagerWithContent(getSupportFragmentManager(), pagerContent);
		// Selection runs after the pager is filled, because the id must match one of its items.
		vp.selectItemById(currItemId);
		
		vp.setListener(new BloxContentViewPager.BloxContentViewPagerListener(){

			@Override
			public void onContentSelected(int position, String itemId) {
				// Tracking the current id lets a saved state reopen the same page. Each page
				// change also reloads the banner ad.
				currItemId = itemId;
				refreshBannerAd();
			}
		});
		
		// Editorial mode uses the source's own ad unit. The other modes use the default banner.
		if (isEditorial)
			showBannerAd(R.id.pager,
					selectedContentSource.getGoogleAdUnit());
		else
			showBannerAd(R.id.pager);

		// The next tip is shown only when no interstitial ad was shown.
		if (!showInterstitialAd()) {
			showNextTip();
		}
		
		
	}
	
	@Override public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		// Single-item mode saves the whole item rather than an id, since onCreate reads the id
		// back from it.
		if(isCalendar){
			outState.putParcelable(EXTRA_CALENDAR_DATA_REQUEST, dataRequest);
			outState.putString(EXTRA_CURRENT_ITEM_ID, currItemId);
		}
		else if(isEditorial){
			outState.putSerializable(EXTRA_CONTENT_SOURCE_NAME, contentSourceName);
			outState.putSerializable(EXTRA_CURRENT_ITEM_ID, currItemId);
		}
		else if(isSingleItem){
			outState.putSerializable(EXTRA_CURRENT_CONTENT_ITEM, content);
		}
	}	

}
