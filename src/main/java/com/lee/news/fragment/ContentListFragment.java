/*
 * Shows the rows of one content section as a pull-to-refresh list and opens the tapped item in a
 * pager activity. onCreate reads the section URI, title, ad id and any deep-push target from
 * arguments or saved state. onViewCreated builds the row adapter, wraps it in a header/ad adapter
 * and picks the preview-image column, and onActivityCreated then starts a CursorLoader whose
 * cursor goes to the inner adapter. Pulling down or the refresh menu item sends a sync request to
 * BloxSyncService. When a bound row matches a deep-push title or id, the fragment clicks that row
 * itself and then finishes its activity.
 */
package com.lee.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.lee.news.R;
import com.lee.news.activity.ContentUriPagerActivity;
import com.lee.news.provider.NewsReaderContract;
import com.lee.news.sync.BloxSyncService;
import com.lee.news.ui.BloxContentHeaderAdAdapter;
import com.lee.util.DateHelper;
import com.lee.util.LogUtils;
import com.lee.util.StopWatch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import static com.lee.util.LogUtils.LOGD;
import static com.lee.util.LogUtils.LOGI;

/**
 * Subclasses supply trackPageView, which runs on each finished load and when the fragment becomes
 * visible.
 */
public abstract class ContentListFragment extends NewsReaderBaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = LogUtils.makeLogTag("ContentListFragment");

    /**
     * Bundle keys used both for the creation arguments and for the state written in
     * onSaveInstanceState.
     */
    protected static String CONTENT_URI_EXTRA = "contentUri";

    protected static final String CONTENT_LIST_TITLE_EXTRA = "contentListTitle";

    /**
     * Deep-push keys are read only from the creation arguments, never from saved state.
     */
    protected static final String DEEP_PUSH_TITLE_EXTRA = "deepPushTitle";

    protected static final String DEEP_PUSH_ID_EXTRA = "deepPushId";

    protected static String AD_ID_EXTRA = "adId";

    /**
     * Built in onViewCreated; onCreateLoader and the row adapter read column indexes and the
     * projection from it.
     */
    protected ContentListQuery contentListQuery;

    private ContentListAdapter contentListAdapter;

    protected Uri contentListUri;

    /**
     * True once a load has returned at least one row; onViewCreated reapplies it so a recreated
     * view does not show the spinner again.
     */
    protected boolean listShown;

    private String contentListTitle;

    private String deepPushTitle;

    protected String deepPushId;

    private String adId;

    /**
     * Set by bindView when a row matches the deep-push target; it changes how onListItemClick
     * builds and follows its intent.
     */
    private boolean deepPush;

    /**
     * Sent with every section refresh request to the sync service.
     */
    protected String syncToken;

    /**
     * When true, onLoadFinished shows the list, and so the empty text, even with no rows instead
     * of keeping the progress spinner.
     */
    protected boolean syncComplete;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    //custom fields for adding header to content list
    protected BloxContentHeaderAdAdapter mAdapter;

    protected Date lastTrack;

    protected abstract void trackPageView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGD(TAG, "on create");
        setHasOptionsMenu(true);
        //fragments restore their own state; only intervene if savedInstanceState is null
        if (savedInstanceState == null) {
            //didn't get recreated. we'll build from args (provided by the app)
            savedInstanceState = getArguments();
            deepPushTitle = savedInstanceState.getString(DEEP_PUSH_TITLE_EXTRA);
            deepPushId = savedInstanceState.getString(DEEP_PUSH_ID_EXTRA);
        }
        // Deep-push targeting is reset on every creation; only the id and title read above can arm
        // it again.
        deepPush = false;
        listShown = false;
        contentListTitle = savedInstanceState.getString(CONTENT_LIST_TITLE_EXTRA);
        contentListUri = Uri.parse(savedInstanceState.getString(CONTENT_URI_EXTRA));
        adId = savedInstanceState.getString(AD_ID_EXTRA);
        LOGD(TAG, "on create end");
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CONTENT_URI_EXTRA, contentListUri.toString());
        outState.putString(CONTENT_LIST_TITLE_EXTRA, contentListTitle);
        outState.putString(AD_ID_EXTRA, adId);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // The list fragment's own view is put inside a swipe layout so a pull gesture can start a
        // refresh; the swipe layout is what gets returned.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return mSwipeRefreshLayout;
    }

    @SuppressWarnings("deprecation")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGD(TAG, "view created");
        contentListAdapter = new ContentListAdapter(getActivity());

        // The inner adapter starts with no cursor; rows appear once onLoadFinished swaps in the
        // loaded cursor.
        mAdapter = new BloxContentHeaderAdAdapter(getActivity(), contentListAdapter, contentListTitle,   adId);
        setListAdapter(mAdapter);


        setEmptyText(getString(R.string.section_no_results));

        setListShown(listShown);

        contentListQuery = new ContentListQuery();

        // Taller rows get the larger preview: a row height of, say, 150 px selects preview_300 and
        // 80 px selects preview_100.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.content_list_view_line_height);
        LOGD(TAG, "itemHeight: " + String.valueOf(itemHeight));
        if (itemHeight > 100) {
            // PREVIEW_IMAGE is 8 and the base projection has 8 names, so the chosen column goes in
            // at the end and its cursor index matches PREVIEW_IMAGE.
            contentListQuery.PROJECTION.add(contentListQuery.PREVIEW_IMAGE, "preview_300");
        } else {
            contentListQuery.PROJECTION.add(contentListQuery.PREVIEW_IMAGE, "preview_100");
        }
        LOGD(TAG, "view created end");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onViewCreated, because onCreateLoader reads contentListQuery, which is
        // built there.
        getLoaderManager().initLoader(0, null, this);
        LOGD(TAG, "activity created");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header/ad adapter is told of each resume, pause and destroy so it can follow the
        // fragment's lifecycle.
        mAdapter.onResume();
        LOGD(TAG, "on resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.onPause();
        LOGD(TAG, "on pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy();
        LOGD(TAG, "on destroy");
    }

    @Override
    public void onVisible() {
        trackPageView();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item starts a sync and returns true at once; the other items are tracked and
        // then passed to the superclass.
        boolean handled = true;

        if (item.getItemId() == R.id.menu_search) {
            tracker.trackCustomEvent("ActionBar", "ActionSelected", "EditorialSearch");
        } else if (item.getItemId() == R.id.menu_settings) {
            tracker.trackCustomEvent("ActionBar", "ActionSelected", "Settings");
        } else if (item.getItemId() == R.id.menu_refresh) {
            tracker.trackCustomEvent("ActionBar", "Refresh", "");
            onRefresh(true);
            return handled;
        } else {
            tracker.trackCustomEvent("ActionBar", "ActionSelected", "Undocumented");
        }
        handled = super.onOptionsItemSelected(item);
        return handled;
    }


    /**
     * Called by the swipe layout on a pull-down; it only queues a section sync, and the reloaded
     * rows come back through the loader.
     */
    public void onRefresh() {
        LOGD(TAG, "refreshing section");
        Intent refreshIntent = new Intent(getActivity(), BloxSyncService.class);
        refreshIntent.setAction("com.iowapoliticsnow.news.action.SYNC_SECTION");
        // The section hash is taken from the list's content URI, so the service syncs the section
        // this fragment shows.
        refreshIntent.putExtra("com.iowapoliticsnow.news.extra.SECTION_HASH", NewsReaderContract.Sections.getSectionHash(contentListUri));
        refreshIntent.putExtra("com.iowapoliticsnow.news.extra.SYNC_TOKEN", syncToken);
        getActivity().startService(refreshIntent);
        LOGD(TAG, "sent section refresh intent");
        // The intent is sent even when offline; the toast only tells the user the sync cannot
        // reach the network.
        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), "No Internet Access", Toast.LENGTH_SHORT).show();
        }
        // The spinner is stopped straight away rather than when the sync ends.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called when a content list item is clicked.
     *
     * @param position position in the list of content (ie 2nd item, 3rd item, etc)
     */
    public void onListItemClick(ListView l, View v, int position, long id) {

        LOGD(TAG, "Click: " + position);

        // The deepPush test comes first so a simulated click from bindView, which passes a null
        // view, never reads the view id; ad rows are not opened.
        if (deepPush || v.getId() != R.id.blox_ad_view) {
            //not an ad
            Cursor currentContent = (Cursor) mAdapter.getItem(position);

            String contentId = currentContent.getString(contentListQuery.UUID);

            Intent singleContentIntent = new Intent(getActivity(), ContentUriPagerActivity.class);

            singleContentIntent.putExtra("sectionUri", contentListUri.toString());

            singleContentIntent.putExtra("currentItemId", contentId);

            singleContentIntent.putExtra("contentSourceName", contentListTitle);

            //check to see if we need to handle this item as a deep push
            if (deepPush) {
                LOGD(TAG, "this is from deep push");
                singleContentIntent.putExtra("fromDeepPush", true);
                singleContentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                singleContentIntent.putExtra("", contentListTitle);
            }

            getActivity().startActivity(singleContentIntent);

            if (deepPush) {
                getActivity().finish();
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The ArrayList projection is copied into the String array CursorLoader takes, keeping the
        // order that the index constants depend on.
        int projSize = contentListQuery.PROJECTION.size();
        String[] projection  = new String[projSize];
        for (int i=0; i < projSize; i++) {
            projection[i] = contentListQuery.PROJECTION.get(i);
        }
        // No selection, arguments or sort order are given, so rows come back as the provider
        // returns them for the section URI.
        return new CursorLoader(
                getActivity(),
                contentListUri,
                projection,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        StopWatch clock = StopWatch.startEvent(TAG, "load finished");
        contentListAdapter.swapCursor(cursor);
        clock.checkPoint("swap cursor");
        // Emptiness is checked on the wrapping adapter; the list is also shown when the sync has
        // completed, so an empty section shows its empty text rather than a spinner.
        listShown = !mAdapter.isEmpty();
        setListShown(listShown || syncComplete);
        clock.finishLine("list shown");
        trackPageView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        LOGD(TAG, "cursor reset");
        // Dropping the cursor keeps the adapter from reading a cursor the loader is about to
        // close.
        contentListAdapter.swapCursor(null);
    }


    /**
     * Binds one cursor row to the row layout: headline, a subtitle line and an optional thumbnail.
     */
    private class ContentListAdapter extends CursorAdapter {

        private final Locale locale = Locale.US;

        /**
         * US-locale clock format for event times, e.g. 19:30 formats as 7:30 PM.
         */
        private final SimpleDateFormat TODAY_FORMAT = new SimpleDateFormat("h:mm a", locale);

        private String EVENT_TYPE = "event";

        private String firstArticle = null;

        private PrettyTime prettyTime;

        /**
         * Fixed when the adapter is built; only items that start after it get a relative-time
         * subtitle.
         */
        private Date aWeekAgo;

        private ImageLoader imageLoader;

        public ContentListAdapter(Context context) {
            super(context, null, 0);
            prettyTime = new PrettyTime();
            aWeekAgo = new Date(System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS);
            imageLoader = ImageLoader.getInstance();
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.list_item_blox_content_new, parent, false);
        }

        public void bindView(View view, Context context, Cursor cursor) {

            String uuid = cursor.getString(contentListQuery.UUID);

            String title = cursor.getString(contentListQuery.TITLE);

            String type = cursor.getString(contentListQuery.TYPE);

            int startTime = cursor.getInt(contentListQuery.STARTTIME);

            String image_url = cursor.getString(contentListQuery.PREVIEW_IMAGE);

            // starttime is in seconds, so it is multiplied by 1000L as a long to give milliseconds
            // for Date.
            Date startTimeDate = new Date(startTime * 1000L);

            ImageView imageView = (ImageView) view.findViewById(R.id.thumb);
            TextView headlineView = (TextView) view.findViewById(R.id.headline);
            TextView prologueView = (TextView) view.findViewById(R.id.prologue);

            // A row matches when its title equals the deep-push title or its uuid equals the
            // deep-push id; both fields are cleared first so the match fires once even if the row
            // binds again.
            if (!TextUtils.isEmpty(deepPushTitle) && deepPushTitle.equals(title) ||
                    !TextUtils.isEmpty(deepPushId) && deepPushId.equals(uuid)) {
                LOGI(TAG, "deep push; uuid: " + uuid + "; title:" + title);
                deepPushTitle = null;
                deepPushId = null;
                deepPush = true;
                //simulate a user click on the item matching the deep push
                onListItemClick(null, null, mAdapter.positionToPartitionedPosition(cursor.getPosition()), 0);
            }

            if (TextUtils.isEmpty(title)) {
                headlineView.setVisibility(View.GONE);
            } else {
                headlineView.setText(title);
                headlineView.setVisibility(View.VISIBLE);
            }

            // Events get a subtitle of venue, city and times, e.g. "Hall, Town - 7:30 PM to 9:00
            // PM", or "All Day" when DateHelper reports the span as all-day; with no end time only
            // venue and city show.
            if (EVENT_TYPE.equals(type)) {
                String venue_city = cursor.getString(contentListQuery.VENUE_CITY);
                String venue_name = cursor.getString(contentListQuery.VENUE_NAME);
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(venue_name)) sb.append(venue_name);
                if (!TextUtils.isEmpty(venue_city)) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(venue_city);
                }
                if (!cursor.isNull(contentListQuery.ENDTIME)) {
                    int endTime = cursor.getInt(contentListQuery.ENDTIME);
                    if (DateHelper.isAllDay(startTime, endTime)) {
                        if (sb.length() > 0) sb.append(" - ");
                        sb.append("All Day");
                    } else {
                        Date endTimeDate = new Date(endTime * 1000L);
                        if (sb.length() > 0) sb.append(" - ");
                        sb.append(TODAY_FORMAT.format(startTimeDate)).append(" to ").append(TODAY_FORMAT.format(endTimeDate));
                    }
                }
                // When the text is empty the view is hidden, so a recycled row shows nothing of
                // its last item.
                if (sb.length() > 0) {
                    prologueView.setText(sb.toString());
                    prologueView.setVisibility(View.VISIBLE);
                } else {
                    prologueView.setVisibility(View.GONE);
                }
            } else if (startTimeDate.after(aWeekAgo)){
                prologueView.setText(prettyTime.format(startTimeDate));
                prologueView.setVisibility(View.VISIBLE);
            } else {
                prologueView.setVisibility(View.GONE);
            }

            // Every branch sets the visibility of the image and subtitle so a recycled row never
            // keeps its previous item's content.
            if (!TextUtils.isEmpty(image_url)) {

                imageLoader.displayImage(image_url, imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Column names and their cursor indexes; each constant must equal its column's position in
     * PROJECTION.
     */
    protected class ContentListQuery {

        /**
         * _id comes first because CursorAdapter needs a column by that name; index 8 is filled in
         * onViewCreated with a preview column.
         */
        ArrayList<String> PROJECTION = Lists.newArrayList(
                "_id",
                "id",
                "type",
                "title",
                "starttime",
                "cInt1",
                "cText11",
                "cText14");

        int UUID = 1;
        int TYPE = 2;
        int TITLE = 3;
        int STARTTIME = 4;
        int ENDTIME = 5;
        int VENUE_NAME = 6;
        int VENUE_CITY = 7;
        int PREVIEW_IMAGE = 8;
    }





    /**
     * Replaces the fragment itself as the pull-to-refresh listener.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Returns whether the {@link android.support.v4.widget.SwipeRefreshLayout} is currently
     * refreshing or not.
     */
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * Set the refreshing state of the {@link android.support.v4.widget.SwipeRefreshLayout}.
     * Calling this will override any current animation.
     */
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);

    }

    /**
     * Set the four colored schemes used by the progress animation. Each color
     * will be used once for the entirety of the progress animation.
     */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3,
                               int colorRes4) {
        mSwipeRefreshLayout.setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);

    }

    /**
     * Will provide the {@link SwipeRefreshLayout} managed by this
     * {@code ListFragment}. No need to call this for basic usage.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * The swipe layout starts a refresh only when its child cannot scroll up; the list counts as
     * scrollable if its first visible item is not at the top or the first child sits above the top
     * padding.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        boolean canScrollUp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS and above we can call canScrollVertically() to determine this
            canScrollUp = ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            canScrollUp = listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0 ||
                            listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
        return canScrollUp;
    }

    /**
     * sub-classed to override {@link #canChildScrollUp()} method from {@link SwipeRefreshLayout}.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            // A hidden list, as while the spinner or empty text shows, never counts as scrollable,
            // so a pull can always refresh.
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }
}
