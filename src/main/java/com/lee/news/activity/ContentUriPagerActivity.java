/*
 * Shows a swipeable pager of content items loaded from a content URI, with one page for each
 * cursor row that converts to a known content type. onCreate restores or reads the list URI, the
 * id of the item to show and the deep-push flag. It then widens the query projection with a
 * screen-dependent preview column, wires the pager listener and starts loader 0. onCreateLoader
 * queries that URI, and onLoadFinished turns each row into a BloxContent through
 * rawContentCursorToBloxContent, hands the list to the pager and selects the remembered id. The
 * pager listener keeps currItemId current, and it is saved across recreation so the same page is
 * reselected after reload.
 */
package com.lee.news.activity;

import static com.lee.util.LogUtils.LOGD;
import static com.lee.util.LogUtils.LOGE;
import static com.lee.util.LogUtils.LOGW;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.common.collect.Lists;
import com.lee.news.R;
import com.lee.news.model.Article;
import com.lee.news.model.BloxContent;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;
import com.lee.news.ui.BloxContentViewPager;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;

public class ContentUriPagerActivity extends NewsReaderBottomBannerActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = LogUtils
			.makeLogTag("ContentUriPagerActivity");
	public static final String EXTRA_FROM_DEEP_PUSH = "fromDeepPush";
	public static final String EXTRA_SECTION_TITLE = "contentSourceName";
	public static final String EXTRA_CURRENT_ITEM_ID = "currentItemId";
	public static final String EXTRA_SECTION_URI = "sectionUri";

	/**
	 * URI of the content list; it is the CursorLoader's query target and is saved so a recreated
	 * activity queries the same list.
	 */
	private Uri contentListUri;
	/**
	 * Id of the page to select after loading; it starts from the extras or saved state, then
	 * follows the pager's selection.
	 */
	private String currItemId;
	private BloxContentViewPager vp;
	/**
	 * True when opened from a deep push; it decides whether Up goes to the inbox and is carried
	 * across recreation.
	 */
	private boolean fromDeepPush;
	/**
	 * Type values compared against the cursor's "type" column to pick which BloxContent subclass a
	 * row becomes; rows with any other type are dropped.
	 */
	private String ARTICLE_TYPE = "article";
	
	private String LINK_TYPE = "link";
	private String YOUTUBE_TYPE = "youtube";
	private String COLLECTION_TYPE = "collection";
	private String EVENT_TYPE = "event";
	private String BUSINESS_TYPE = "business";
	/**
	 * Only article rows set this, and each one overwrites it, so it holds the URL of the last
	 * article row converted so far, or null before any.
	 */
	private String contentURL; // store the url in order to show
									// interstitial ad

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_content_pager);

		// A saved bundle takes precedence over the intent, so a recreated activity keeps the page
		// the user moved to rather than the one it was launched with.
		if (savedInstanceState != null) {
			contentListUri = Uri.parse(savedInstanceState
					.getString(EXTRA_SECTION_URI));
			currItemId = savedInstanceState.getString(EXTRA_CURRENT_ITEM_ID);
			fromDeepPush = savedInstanceState.getBoolean(EXTRA_FROM_DEEP_PUSH,
					false);
		} else {
			Bundle intentExtras = getIntent().getExtras();

			// The title is replaced only when the extra is present and non-empty, otherwise the
			// default title stays; saved state does not carry the title.
			if (intentExtras.containsKey(EXTRA_SECTION_TITLE)) {
				if (!TextUtils.isEmpty(intentExtras.getString(EXTRA_SECTION_TITLE))) {
					setTitle(intentExtras.getString(EXTRA_SECTION_TITLE));
				}
			}
			contentListUri = Uri.parse(intentExtras
					.getString(EXTRA_SECTION_URI));
			currItemId = intentExtras.getString(EXTRA_CURRENT_ITEM_ID);

			fromDeepPush = intentExtras.getBoolean(EXTRA_FROM_DEEP_PUSH, false);
		}

		LOGD(TAG, "curr item: " + currItemId);
		LOGD(TAG, "curr uri: " + contentListUri);

		// A fresh query object per onCreate matters because the preview column is inserted into
		// its list below; reusing one would insert it twice and shift every later index.
		rawContentListQuery = new RawContentListQuery();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Compares raw pixel width, not density-independent width: a 1080-pixel-wide screen gets
		// "preview_300" and a 480-pixel one gets "preview_100". Inserting at PREVIEW_IMAGE (34)
		// pushes "canonical" and the three columns after it up by one, which is what the CANONICAL
		// to INTERNAL_KEYWORDS indexes assume.
		if (outMetrics.widthPixels >= 600) {
			rawContentListQuery.PROJECTION.add(
					rawContentListQuery.PREVIEW_IMAGE, "preview_300");
		} else {
			rawContentListQuery.PROJECTION.add(
					rawContentListQuery.PREVIEW_IMAGE, "preview_100");
		}

		int projSize = rawContentListQuery.PROJECTION.size();
		String proj[] = new String[projSize];
		for (int i = 0; i < projSize; i++) {
			proj[i] = rawContentListQuery.PROJECTION.get(i);
		}
		
		vp = (BloxContentViewPager) findViewById(R.id.pager);
		// The listener fires as the user changes page; the id stored here is what
		// onSaveInstanceState later persists.
		vp.setListener(new BloxContentViewPager.BloxContentViewPagerListener() {

			@Override
			public void onContentSelected(int position, String id) {
				// update current id
				currItemId = id;

				refreshBannerAd();
			}
		});

		// initLoader reuses a loader with id 0 if one already exists and otherwise calls
		// onCreateLoader, so the projection and pager must be ready before this call.
		getSupportLoaderManager().initLoader(0, null, this);

		LOGD(TAG, "on create end");
	}

	@Override
	protected void onHomePressed() {
		// When launched from a deep push the inbox is started with CLEAR_TOP, which clears any
		// activities above an inbox already in the task; in every case this activity then
		// finishes.
		if (fromDeepPush) {
			LOGD(TAG, "up from deep push");

			Intent upIntent = new Intent(this, InboxActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
		}

		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is placed relative to the pager's view id.
		showBannerAd(R.id.pager);

		// it is possible theURL is null
		if (contentURL != null) {
			if (!showInterstitialAd(contentURL)) {
				// no need to show interstitial force the tip
				showNextTip();
			}
		} else {
			if (!showInterstitialAd()) {
				// no need to show interstitial force the tip
				showNextTip();
			}
		}
	}

	/**
	 * keep track of whether this was opened from a deep push. if so, set the
	 * home button to take you to the inbox.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the same three keys that onCreate reads back from a saved bundle.
		savedInstanceState.putString(EXTRA_SECTION_URI,
				contentListUri.toString());

		savedInstanceState.putString(EXTRA_CURRENT_ITEM_ID, currItemId);

		savedInstanceState.putBoolean(EXTRA_FROM_DEEP_PUSH, fromDeepPush);
	}

	/**
	 * Column indexes follow the PROJECTION order; the preview image column is
	 * inserted at PREVIEW_IMAGE in onCreate.
	 */
	private class RawContentListQuery {

		/**
		 * 38 column names before onCreate inserts the preview column, 39 after; the order here
		 * defines the cursor column indexes below.
		 */
		ArrayList<String> PROJECTION = Lists.newArrayList("_id",
				"id", "type",
				"starttime", "revision",
				"latitude", "longitude",
				"last_updated", "title",
				"url", "cInt1",
				"cInt2",
				"cInt3",
				"cInt4",
				"cInt5",
				"cDouble1",
				"cDouble2",
				"cTextNoCase1",
				"cText1",
				"cText2",
				"cText3",
				"cText4",
				"cText5",
				"cText6",
				"cText7",
				"cText8",
				"cText9",
				"cText10",
				"cText11",
				"cText12",
				"cText13",
				"cText14",
				"cText15",
				"cText16",
				"canonical",
				"sections",
				"keywords",
				"internal_keywords");

		/**
		 * Indexes 0 to 33 match list positions directly because they sit before the insertion
		 * point.
		 */
		int _ID = 0;
		int UUID = 1;
		int TYPE = 2;
		int STARTTIME = 3;
		int REVISION = 4;
		int LATITUDE = 5;
		int LONGITUDE = 6;
		int LAST_UPDATED = 7;
		int TITLE = 8;
		int URL = 9;
		int CUSTOM_INTEGER_1 = 10;
		int CUSTOM_INTEGER_2 = 11;
		int CUSTOM_INTEGER_3 = 12;
		int CUSTOM_INTEGER_4 = 13;
		int CUSTOM_INTEGER_5 = 14;
		int CUSTOM_DOUBLE_1 = 15;
		int CUSTOM_DOUBLE_2 = 16;
		int CUSTOM_TEXT_1_NO_CASE = 17;
		int CUSTOM_TEXT_1 = 18;
		int CUSTOM_TEXT_2 = 19;
		int CUSTOM_TEXT_3 = 20;
		int CUSTOM_TEXT_4 = 21;
		int CUSTOM_TEXT_5 = 22;
		int CUSTOM_TEXT_6 = 23;
		int CUSTOM_TEXT_7 = 24;
		int CUSTOM_TEXT_8 = 25;
		int CUSTOM_TEXT_9 = 26;
		int CUSTOM_TEXT_10 = 27;
		int CUSTOM_TEXT_11 = 28;
		int CUSTOM_TEXT_12 = 29;
		int CUSTOM_TEXT_13 = 30;
		int CUSTOM_TEXT_14 = 31;
		int CUSTOM_TEXT_15 = 32;
		int CUSTOM_TEXT_16 = 33;
		/**
		 * These four are one higher than their position in the list literal ("canonical" is
		 * written at position 34) because onCreate inserts the preview column at 34 first.
		 */
		int CANONICAL = 35;
		int SECTIONS = 36;
		int KEYWORDS = 37;
		int INTERNAL_KEYWORDS = 38;

		int PREVIEW_IMAGE = 34;
	}

	private RawContentListQuery rawContentListQuery;

	/**
	 * Builds a BloxContent from the current cursor row; returns null for
	 * unknown types or a row with an empty id.
	 */
	private BloxContent rawContentCursorToBloxContent(Cursor rawContentCursor) {
		BloxContent bloxContent = null;

		// The type column chooses the subclass; a null or unrecognized type leaves bloxContent
		// null, so the method returns null and onLoadFinished skips the row.
		String rawType = rawContentCursor.getString(rawContentListQuery.TYPE);
		if (ARTICLE_TYPE.equals(rawType)) {
			// Articles always get a body, an empty string when cTextNoCase1 is null; business rows
			// leave the body unset in that case.
			String articleBody = "";
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_1_NO_CASE))
				articleBody = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_1_NO_CASE);
			// Records the row's URL in the activity field that onResume passes to the interstitial
			// call.
			if (!rawContentCursor.isNull(rawContentListQuery.URL))
				contentURL = rawContentCursor.getString(ContentUriPagerActivity.this.rawContentListQuery.URL);

			Article article = new Article();
			article.setBody(articleBody);

			bloxContent = article;
		} else if (BUSINESS_TYPE.equals(rawType)) {
			Article article = new Article();
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_1_NO_CASE)) {
				String body = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_1_NO_CASE);
				if (!TextUtils.isEmpty(body)) {
					article.setBody(body);
				}
			}
			bloxContent = article;
			
		} else if (YOUTUBE_TYPE.equals(rawType)) {
			// A YouTube row needs a non-empty video id in cText5; without one no object is made
			// and the row is dropped.
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_5)) {
				String videoId = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_5);
				if (!TextUtils.isEmpty(videoId)) {
					YouTubeVideo youtube = new YouTubeVideo();
					youtube.setVideoID(videoId);
					bloxContent = youtube;
				}
			}
		} else if (EVENT_TYPE.equals(rawType)) {
			CalendarEvent event = new CalendarEvent();

			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_INTEGER_1)) {
				// The stored value is treated as seconds and multiplied as a long to get
				// milliseconds for Date, e.g. 1500 becomes 1,500,000.
				long endTime = rawContentCursor
						.getLong(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_INTEGER_1);
				event.setEndtime(new Date(endTime * 1000));
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_INTEGER_4)) {
				int duration = rawContentCursor
						.getInt(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_INTEGER_4);
				event.setDuration_seconds(duration);
			}
			
			// cTextNoCase1 holds the body and cText1 the schedule.
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_1_NO_CASE)) {
				String body = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_1_NO_CASE);
				if (!TextUtils.isEmpty(body)) {
					event.setBody(body);
				}
			}

			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_1)) {
				String date = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_1);
				if (!TextUtils.isEmpty(date)) {
					event.setSchedule(date);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_2)) {
				String website = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_2);
				if (!TextUtils.isEmpty(website)) {
					event.setWebsite(website);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_3)) {
				String cost = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_3);
				if (!TextUtils.isEmpty(cost)) {
					event.setCost(cost);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_4)) {
				String contact_name = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_4);
				if (!TextUtils.isEmpty(contact_name)) {
					event.setContact_name(contact_name);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_5)) {
				String contact_phone = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_5);
				if (!TextUtils.isEmpty(contact_phone)) {
					event.setContact_phone(contact_phone);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_6)) {
				String contact_email = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_6);
				if (!TextUtils.isEmpty(contact_email)) {
					event.setContact_email(contact_email);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_9)) {
				String venue_uuid = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_9);
				if (!TextUtils.isEmpty(venue_uuid)) {
					event.setVenue_uuid(venue_uuid);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_10)) {
				String venue_logo = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_10);
				if (!TextUtils.isEmpty(venue_logo)) {
					event.setVenue_logo(venue_logo);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_11)) {
				String venue_name = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_11);
				if (!TextUtils.isEmpty(venue_name)) {
					event.setVenue_name(venue_name);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_12)) {
				String venue_url = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_12);
				if (!TextUtils.isEmpty(venue_url)) {
					event.setVenue_url(venue_url);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_13)) {
				String venue_address = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_13);
				if (!TextUtils.isEmpty(venue_address)) {
					event.setVenue_address(venue_address);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_14)) {
				String venue_city = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_14);
				if (!TextUtils.isEmpty(venue_city)) {
					event.setVenue_city(venue_city);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_15)) {
				String venue_state = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_15);
				if (!TextUtils.isEmpty(venue_state)) {
					event.setVenue_state(venue_state);
				}
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_TEXT_16)) {
				String venue_zip = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_16);
				if (!TextUtils.isEmpty(venue_zip)) {
					event.setVenue_zip(venue_zip);
				}
			}
									
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_DOUBLE_1)) {
				// Venue coordinates come from the double columns and are stored as strings via
				// String.valueOf, e.g. 40.5 becomes "40.5".
				double venue_latitude = rawContentCursor
						.getDouble(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_DOUBLE_1);
				event.setVenue_latitude(String.valueOf(venue_latitude));
			}
			
			if (!rawContentCursor
					.isNull(rawContentListQuery.CUSTOM_DOUBLE_2)) {
				double venue_longitude = rawContentCursor
						.getDouble(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_DOUBLE_2);
				event.setVenue_longitude(String.valueOf(venue_longitude));
			}	
										
			bloxContent = event;									
		} else if (LINK_TYPE.equals(rawType)) {
			bloxContent = new Link();
		} else if (COLLECTION_TYPE.equals(rawType)) {
			bloxContent = new ImageGallery();
		}

		// Shared fields are applied to every type after the type-specific ones; a null column
		// leaves the matching field unset.
		if (bloxContent != null) {

			// A non-null but empty id rejects the whole row, while a null id column leaves the id
			// unset and the row is still kept.
			if (!rawContentCursor.isNull(rawContentListQuery.UUID)) {
				String id = rawContentCursor.getString(rawContentListQuery.UUID);
				if (!TextUtils.isEmpty(id)) {
					bloxContent.setId(id);
				} else {
					LOGE(TAG, "content no id");
					return null;
				}
			}

			// Same seconds-to-milliseconds conversion as the event end time; the long arithmetic
			// avoids int overflow for large values.
			if (!rawContentCursor.isNull(rawContentListQuery.STARTTIME)) {
				long startTime = rawContentCursor.getLong(rawContentListQuery.STARTTIME);
				bloxContent.setStartTime(new Date(startTime * 1000));
			}

			if (!rawContentCursor.isNull(rawContentListQuery.LATITUDE)) {
				double latitude = rawContentCursor.getDouble(rawContentListQuery.LATITUDE);
				bloxContent.setLatitude(String.valueOf(latitude));
			}

			if (!rawContentCursor.isNull(rawContentListQuery.LONGITUDE)) {
				double longitude = rawContentCursor.getDouble(rawContentListQuery.LONGITUDE);
				bloxContent.setLongitude(String.valueOf(longitude));
			}

			if (!rawContentCursor.isNull(rawContentListQuery.TITLE)) {
				String title = rawContentCursor.getString(rawContentListQuery.TITLE);
				if (!TextUtils.isEmpty(title))
					bloxContent.setTitle(title);
			}

			if (!rawContentCursor.isNull(rawContentListQuery.URL)) {
				String url = rawContentCursor.getString(rawContentListQuery.URL);
				if (!TextUtils.isEmpty(url)) {
					bloxContent.setUrl(url);
				}
			}

			// cInt1 is also the event end-time column and cText2 the event website column, so
			// event rows pass those same values to the related-count and byline setters too.
			if (!rawContentCursor.isNull(rawContentListQuery.CUSTOM_INTEGER_1)) {
				int relatedCount = rawContentCursor
						.getInt(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_INTEGER_1);
				bloxContent.setRelatedCount(relatedCount);
			}

			if (!rawContentCursor.isNull(rawContentListQuery.CUSTOM_INTEGER_2)) {
				int supportsComments = rawContentCursor
						.getInt(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_INTEGER_2);
				// Only the value 1 turns comments on; 0, 2 or any other number turns them off.
				bloxContent.setSupportsComments(supportsComments == 1);
			}

			if (!rawContentCursor.isNull(rawContentListQuery.CUSTOM_INTEGER_3)) {
				int commentCount = rawContentCursor
						.getInt(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_INTEGER_3);
				bloxContent.setCommentCount(commentCount);
			}

			if (!rawContentCursor.isNull(rawContentListQuery.CUSTOM_TEXT_2)) {
				String byline = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_2);
				if (!TextUtils.isEmpty(byline))
					bloxContent.setByline(byline);
			}

			if (!rawContentCursor.isNull(rawContentListQuery.CUSTOM_TEXT_4)) {
				String prologue = rawContentCursor
						.getString(ContentUriPagerActivity.this.rawContentListQuery.CUSTOM_TEXT_4);
				if (!TextUtils.isEmpty(prologue))
					bloxContent.setPrologue(prologue);
			}

			// This column index depends on the insertion done in onCreate; its name is
			// "preview_300" or "preview_100" by screen width.
			if (!rawContentCursor.isNull(rawContentListQuery.PREVIEW_IMAGE)) {
				String previewImage = rawContentCursor.getString(rawContentListQuery.PREVIEW_IMAGE);
				if (!TextUtils.isEmpty(previewImage)) {
					bloxContent.setSinglePreviewImageUrl(previewImage);
				}
			}

			if (!rawContentCursor.isNull(rawContentListQuery.PREVIEW_IMAGE)) {
				String previewImage = rawContentCursor.getString(rawContentListQuery.PREVIEW_IMAGE);
				if (!TextUtils.isEmpty(previewImage)) {
					bloxContent.setSinglePreviewImageUrl(previewImage);
				}
			}
			
			if (!rawContentCursor.isNull(rawContentListQuery.CANONICAL)) {
				String canonical = rawContentCursor.getString(rawContentListQuery.CANONICAL);
				if (!TextUtils.isEmpty(canonical)) {
					bloxContent.setCanonical(canonical);
				}
			}

			if (!rawContentCursor.isNull(rawContentListQuery.SECTIONS)) {
				String sections = rawContentCursor.getString(rawContentListQuery.SECTIONS);
				if (!TextUtils.isEmpty(sections)) {
					bloxContent.setSections(sections);
				}
			}

			// Keywords are set only when keywords is non-empty and internal_keywords is non-null;
			// internal keywords may be empty and are passed first.
			if (!rawContentCursor.isNull(rawContentListQuery.KEYWORDS)) {
				String keywords = rawContentCursor.getString(rawContentListQuery.KEYWORDS);
				if (!TextUtils.isEmpty(keywords)) {
					if (!rawContentCursor.isNull(rawContentListQuery.INTERNAL_KEYWORDS)) {
						String internalKeywords = rawContentCursor.getString(rawContentListQuery.INTERNAL_KEYWORDS);
						bloxContent.setKeywords(internalKeywords, keywords);
					}
				}
			}
			
			LOGD(TAG, "" + rawContentCursor.getColumnIndex("sections"));
		}

		return bloxContent;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Copies the projection list, including the inserted preview column, into the String[]
		// CursorLoader expects.
		int projSize = rawContentListQuery.PROJECTION.size();
		String proj[] = new String[projSize];
		for (int i = 0; i < projSize; i++) {
			proj[i] = rawContentListQuery.PROJECTION.get(i);
		}

		// No selection, arguments or sort order are given, so rows come in the provider's default
		// order, which becomes the page order.
		return new CursorLoader(this, contentListUri, proj, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor contentList) {
		LOGD(TAG, "cursor count: " + contentList.getCount());
		ArrayList<BloxContent> pagerContent = new ArrayList<BloxContent>();
		// The loop always starts from the first row, so a redelivered cursor is walked fully
		// again; rows that convert to null are logged and left out, so page positions can differ
		// from cursor positions.
		for (contentList.moveToFirst(); !contentList.isAfterLast(); contentList.moveToNext()) {

			BloxContent bloxContent = rawContentCursorToBloxContent(contentList);
			if (bloxContent != null) {
				pagerContent.add(bloxContent);
			} else {
				LOGW(TAG, "null content item in pagerContent");
			}
		}

		// The pager is rebuilt with the full list on every load; selecting by id rather than
		// position stays correct when rows were dropped.
		vp.initPagerWithContent(getSupportFragmentManager(), pagerContent);

		// select current item
		vp.selectItemById(currItemId);
	}

	/**
	 * The cursor is not kept in any field beyond onLoadFinished, so there is nothing here to
	 * release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
