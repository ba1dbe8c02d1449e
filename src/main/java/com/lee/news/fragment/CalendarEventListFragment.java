/*
 * Lists the events for one CalendarDataRequest, showing cached data first and fetching newer data
 * in the background. The request comes from the "dataRequest" argument and is saved in the
 * instance state across recreation. onStart calls loadContent, which reads the cache, displays it
 * if non-empty, and starts LoadContentAsyncTask when the cache is not fresh. A manual refresh
 * starts the same task. mTask is non-null while a load is running, which keeps it to one task at a
 * time, and onStop cancels it. displayContent and the task's result both set calendarEventsData,
 * which updateRefreshBar reads to pick the status text.
 */
package com.lee.news.fragment;

import static com.lee.util.LogUtils.LOGD;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.db.BloxDataRequest;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.db.CalendarEventsData;
import com.lee.news.ui.BloxContentListAdapter;
import com.lee.news.ui.OnContentListItemClick;
import com.lee.util.LogUtils;

import org.ocpsoft.prettytime.PrettyTime;

public class CalendarEventListFragment extends NewsReaderBaseFragment{

    private static final String TAG = LogUtils.makeLogTag("CalendarEventListFragment");

    private CalendarDataRequest dataRequest;
    private ListView contentListView;
    private BloxContentListAdapter listAdapter;
    private TextView updateTimeTextView;
    private TextView loadingMessage;
    private LinearLayout mainProgressBar;
    private ProgressBar sideProgressBar;
    private LoadContentAsyncTask mTask;
    /**
     * PrettyTime turns last-updated dates into relative text for the "Updated ..." label and the
     * debug logs.
     */
    private PrettyTime prettyTime = new PrettyTime();
    private CalendarEventsData calendarEventsData;

    public static CalendarEventListFragment newInstance(CalendarDataRequest dataRequest) {
        CalendarEventListFragment newFragment = new CalendarEventListFragment();
        Bundle args = new Bundle();
        args.putParcelable("dataRequest", dataRequest);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A request saved by onSaveInstanceState takes precedence over the original argument.
        if (savedInstanceState == null){
            dataRequest = getArguments().getParcelable("dataRequest");
        }
        else{
            dataRequest = savedInstanceState.getParcelable("dataRequest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuses the editorial list layout; onViewCreated finds the spinners, labels and list in
        // it by id.
        return inflater.inflate(R.layout.fragment_editorial_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sideProgressBar = (ProgressBar)view.findViewById(R.id.spinner);
        updateTimeTextView = (TextView) view.findViewById(R.id.update_time);
        loadingMessage = (TextView) view.findViewById(R.id.loading_message);
        mainProgressBar = (LinearLayout) view.findViewById(R.id.progress);

        listAdapter = new BloxContentListAdapter(getActivity());

        contentListView = (ListView) view.findViewById(R.id.editorial_content_listview);
        // The click handler gets the same request and the "Happening Now" label, so opened items
        // can be tied back to this list.
        contentListView.setOnItemClickListener(new OnContentListItemClick(getActivity(), dataRequest, "Happening Now"));
        contentListView.setAdapter(listAdapter);
        TextView sectionLabel = (TextView)view.findViewById(R.id.section_label);
        sectionLabel.setText("Events : "+ dataRequest.getUIName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putParcelable("dataRequest", dataRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads from cache and counts a page view, including returns from another
        // activity.
        loadContent(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTask != null) {
            // Cancelling and clearing mTask lets the next onStart or refresh begin a new task.
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The adapter's ad is paused, resumed and destroyed alongside the fragment's lifecycle.
        if(listAdapter != null){
            listAdapter.resumeAd();
        }
    }

    @Override
    public void onPause(){
        if(listAdapter != null){
            listAdapter.pauseAd();
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        if(listAdapter != null){
            listAdapter.destroyAd();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Refresh is handled here and reported as consumed. Every other item is tracked and then
        // passed to the base class.
        boolean mResult = true;
        if (menuItem.getItemId() == R.id.menu_search) {
            tracker.trackCustomEvent("ActionSelected", "EventSearch", "");
            mResult = super.onOptionsItemSelected(menuItem);
        } else if (menuItem.getItemId() == R.id.menu_settings) {
            tracker.trackCustomEvent("ActionSelected", "Settings", "");
            mResult = super.onOptionsItemSelected(menuItem);
        } else if(menuItem.getItemId() == R.id.menu_refresh){
            tracker.trackCustomEvent("ActionSelected", "Refresh", "");
            onRefresh(true);
        } else {
            tracker.trackCustomEvent("ActionBar", "ActionSelected", "Undocumented");
            mResult = super.onOptionsItemSelected(menuItem);
        }
        return mResult;
    }

    @Override
    protected void onRefresh(boolean manualRefresh){
        // Only manual refreshes start a load, and only when no task is running. Calls with false
        // do nothing here.
        if (manualRefresh && mTask == null) {
            mTask = new LoadContentAsyncTask();
            mTask.execute();
        }
    }

    private void loadContent(Boolean trackPageView){
        // The cached read runs synchronously on the calling thread during onStart.
        CalendarEventsData data = dataRequest.request(BloxDataRequest.Mode.CACHED);
        LOGD(TAG, "cached time: " + prettyTime.format(data.getLastUpdated()));
        // An empty cache leaves the list hidden but still records the page view when asked.
        if(!data.getEvents().isEmpty()){
            displayContent(data, trackPageView);
        }
        else if(trackPageView){
            // Track the page view even without data
            trackPageViewFunct();
        }

        // Stale cached data triggers a background fetch; fresh data means no network request on
        // this start.
        if(!data.isFresh() && mTask == null){
            LOGD(TAG, "sending for sync");
            mTask = new LoadContentAsyncTask();
            mTask.execute();
        }
    }

    private void displayContent(CalendarEventsData data, Boolean trackPageView){
        // Kept so updateRefreshBar can use the data shown most recently.
        calendarEventsData = data;
        loadingMessage.setVisibility(View.GONE);
        mainProgressBar.setVisibility(View.GONE);
        contentListView.setVisibility(View.VISIBLE);
        listAdapter.setContentList(data.getEvents());
        listAdapter.notifyDataSetChanged();
        if(trackPageView){
            trackPageViewFunct();
        }
        updateRefreshBar();

    }

    private void updateRefreshBar(){
        // With no events, the message explains why: no network, an empty search, or an empty
        // section. The method returns before any timestamp is shown.
        if(calendarEventsData.getEvents().isEmpty()){
            updateTimeTextView.setText("No data");
            if(!isNetworkAvailable()){
                loadingMessage.setText(getString(R.string.no_internet_no_saved));
            }
            else{
                if(dataRequest.isQuery()){
                    loadingMessage.setText("No items were found matching your search.\nPlease try a different search.");
                }
                else{
                    loadingMessage.setText("Sorry, there are currently no data for this section.\nPlease try advanced search for more options.");
                }
            }
            return;
        }

        // A last-updated time of zero milliseconds means the data was never updated, so "No data"
        // is shown instead of a relative time.
        if(calendarEventsData.getLastUpdated().getTime() == 0){
            updateTimeTextView.setText("No data");
        }
        else{
            updateTimeTextView.setText("Updated " + prettyTime.format(calendarEventsData.getLastUpdated()));
        }
    }

    private void trackPageViewFunct(){
        tracker.track(dataRequest);
    }

    private class LoadContentAsyncTask extends AsyncTask<Object, Void, CalendarEventsData> {

        protected void onPreExecute(){
            super.onPreExecute();
            // The full-screen progress shows while the list is still hidden; once it is visible,
            // only the small side spinner appears.
            if(contentListView.getVisibility() != View.VISIBLE){
                mainProgressBar.setVisibility(View.VISIBLE);
                loadingMessage.setVisibility(View.GONE);
            }
            else{
                sideProgressBar.setVisibility(View.VISIBLE);
            }
        }
        protected CalendarEventsData doInBackground(Object... params) {
            // Runs off the main thread and asks for the latest data rather than the cache.
            return dataRequest.request(BloxDataRequest.Mode.LATEST);
        }

        protected void onPostExecute(CalendarEventsData result) {
            super.onPostExecute(result);
            LOGD(TAG, "remote time: " + prettyTime.format(result.getLastUpdated()));
            // Cleared first so a later refresh or start can launch a new task.
            mTask = null;
            if(contentListView.getVisibility() != View.VISIBLE) {
                mainProgressBar.setVisibility(View.GONE);
                // Swaps the full progress for the loading text. displayContent hides it again, and
                // updateRefreshBar replaces the text when the result is empty.
                loadingMessage.setText(getString(R.string.loading));
                loadingMessage.setVisibility(View.VISIBLE);
            }
            else{
                sideProgressBar.setVisibility(View.INVISIBLE);
            }
            if(!result.getEvents().isEmpty()){
                displayContent(result, true);
            }
            else{
                // An empty result only updates the status text; the adapter is not given the empty
                // list.
                calendarEventsData = result;
                updateRefreshBar();
            }
        }
    }

}
