/*
 * Shows a plain list of calendar category titles and, when a row is tapped, opens the event list
 * activity for that category. The categories come from the content source named by the hosting
 * activity's "contentSourceHash" intent extra. If that source has none, the configured calendar
 * categories are used, and if those are empty too, an empty list. onViewCreated fills mCategories
 * and the adapter's titles in the same order, so a tapped row's position indexes straight into
 * mCategories.
 */
package com.lee.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.activity.CalendarEventListActivity;
import com.lee.news.config.CalendarCategory;
import com.lee.news.config.TNConfig;
import com.lee.news.config.TNConfig.TNCategory;
import com.lee.news.config.TNConfig.TNMenuItem;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarCategoriesFragment extends NewsReaderBaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag("CalendarCategoriesFragment");

    private ListView mListView;
    private List<TNConfig.TNCategory> mCategories;

    public static CalendarCategoriesFragment newInstance() {
        return new CalendarCategoriesFragment();
    }

    public CalendarCategoriesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list view is built in code and is the whole layout; its adapter and click listener
        // are attached later in onViewCreated.
        mListView = new ListView(getActivity());
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent eventDataIntent = getActivity().getIntent();

        // Categories from the content source get top priority
        TNConfig config = getApplication().getTnConfigData();
        // Assumes the hosting activity's intent carries extras with a "contentSourceHash" entry
        // that the config can resolve to a content source.
        TNMenuItem content = config.getContentSourceByHash(eventDataIntent.getExtras().getString("contentSourceHash"));
        LogUtils.LOGD(TAG, content.getTitle() + ": " + content.getCategories().toString());
        // For example, a source with three categories shows those three even when calendar
        // categories are configured; the global list is used only when the source's list is empty.
        if (content.getCategories().size() > 0) {
            mCategories = content.getCategories();
        } else if (getApplication().getTnConfigData().getCalendarCategories().size() > 0) {
            mCategories = getApplication().getTnConfigData().getCalendarCategories();
        } else {
            mCategories = new ArrayList<TNCategory>();
        }

        tracker.track(new UIViewEvent(CalendarCategoriesFragment.class, "/events/categories"));

        // Generate titles
        ArrayList<String> mTitles = new ArrayList<String>();
        // One title per category, in list order, so row i of the adapter always corresponds to
        // mCategories.get(i).
        for (TNCategory mCat : mCategories) {
            mTitles.add(mCat.getTitle());
        }
        mListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, mTitles));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The row position maps directly to the category because titles were added in mCategories
        // order.
        TNCategory mCal = mCategories.get(position);

        tracker.trackInternalEvent("Navigation", "HashSelected", mCal.getHashCode());
        tracker.trackCustomEvent("Navigation", "CalCatSelected", mCal.getTitle());

        Intent myIntent = new Intent(getActivity(), CalendarEventListActivity.class);
        // Only the title and path are passed on; the receiving activity rebuilds its request from
        // these two values.
        myIntent.putExtra("calendarCategory", new CalendarCategory(mCal.getTitle(), mCal.getPath()));
        startActivity(myIntent);

    }

}
