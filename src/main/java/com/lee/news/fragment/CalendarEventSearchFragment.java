package com.lee.news.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.activity.CalendarEventListActivity;
import com.lee.news.config.TNConfig.TNCategory;
import com.lee.news.db.CalendarEventsQuery;
import com.lee.util.DateHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Event search form: a term, a date range and the config's calendar categories. Searching opens
 * the event list for the query.
 */
public class CalendarEventSearchFragment extends NewsReaderBaseFragment {

    private List<TNCategory> mCategories;
    private EditText termEditText;
    private Button startButton;
    private Button endButton;
    private ListView categoryListView;
    // The range defaults to the next thirty days, as the query builder's own default.
    private Date startDate = DateHelper.getStartOfToday();
    private Date endDate = DateHelper.getEndOfDay(new Date(startDate.getTime() + DateUtils.DAY_IN_MILLIS * 30));

    public static CalendarEventSearchFragment newInstance() {
        return new CalendarEventSearchFragment();
    }

    public CalendarEventSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            startDate = new Date(savedInstanceState.getLong("startDate"));
            endDate = new Date(savedInstanceState.getLong("endDate"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_calendar_event_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        termEditText = (EditText) view.findViewById(R.id.event_search_term);
        startButton = (Button) view.findViewById(R.id.event_search_start);
        endButton = (Button) view.findViewById(R.id.event_search_end);
        categoryListView = (ListView) view.findViewById(R.id.event_search_categories);

        mCategories = getApplication().getTnConfigData().getCalendarCategories();
        ArrayList<String> mTitles = new ArrayList<String>();
        for (TNCategory mCat : mCategories) {
            mTitles.add(mCat.getTitle());
        }
        categoryListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, mTitles));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        view.findViewById(R.id.event_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        showDates();

        tracker.track(new UIViewEvent(CalendarEventSearchFragment.class, "/events/search"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("startDate", startDate.getTime());
        outState.putLong("endDate", endDate.getTime());
    }

    private void pickDate(final boolean start) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(start ? startDate : endDate);
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                // The list keeps events ending within the range, so the end covers its whole day.
                if (start) {
                    startDate = DateHelper.getStartOfDay(picked.getTime());
                } else {
                    endDate = DateHelper.getEndOfDay(picked.getTime());
                }
                showDates();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        startButton.setText(format.format(startDate));
        endButton.setText(format.format(endDate));
    }

    /**
     * The builder rejects a term alone and a null term, so the date range is always sent and the
     * term only when one is typed.
     */
    private void search() {
        CalendarEventsQuery.Builder builder = new CalendarEventsQuery.Builder()
                .dateRange(startDate, endDate);
        String term = termEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(term)) {
            builder.term(term);
        }
        ArrayList<String> sections = new ArrayList<String>();
        SparseBooleanArray checked = categoryListView.getCheckedItemPositions();
        for (int i = 0; i < mCategories.size(); i++) {
            if (checked.get(i)) {
                sections.add(mCategories.get(i).getPath());
            }
        }
        if (!sections.isEmpty()) {
            builder.inSections(sections.toArray(new String[sections.size()]));
        }

        Intent listIntent = new Intent(getActivity(), CalendarEventListActivity.class);
        listIntent.putExtra("calendarQuery", builder.build());
        startActivity(listIntent);
    }
}
