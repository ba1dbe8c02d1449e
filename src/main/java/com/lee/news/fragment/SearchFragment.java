/*
 * Runs feed searches from a text field under two action-bar tabs, articles and places, which pick
 * the URL template a query is filled into. The Enter key, the search button and choosing a tab
 * while text is present each cancel any running FetchSearchAsyncTask and start a new one, so mTask
 * holds at most the latest search. The task copies searchType, builds the URL and loads results
 * off the main thread through ContentSourceLoader. It then asks BloxSyncService to sync that
 * search and shows either the list or the no-results message. The templates are built in onCreate,
 * before any task can run.
 */
package com.lee.news.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.io.ContentSourceLoader;
import com.lee.news.model.BloxContent;
import com.lee.news.sync.BloxSyncService;
import com.lee.news.ui.BloxContentListAdapter;
import com.lee.news.ui.OnContentListItemClick;

import java.net.URLEncoder;
import java.util.List;

public class SearchFragment extends NewsReaderBaseFragment {
	/**
	 * Template whose $URL token, if present, doInBackground replaces with the encoded query when
	 * searchType is 0.
	 */
	private String editorial_search_url;
	/**
	 * Places template; its $ZIP token is filled once in onCreate, and $URL is left for each
	 * search.
	 */
	private String business_search_url;
	private String search_no_results;

	private ListView listView;

	private BloxContentListAdapter listAdapter;

	private LinearLayout progressBar;

	private EditText searchEditText;

	/**
	 * The search in flight, or null. Each new search cancels it first, because a cancelled
	 * AsyncTask skips onPostExecute, so an older result cannot overwrite a newer one.
	 */
	private FetchSearchAsyncTask mTask;

	private TextView searchBanner;

	private Button searchButton;

	private TextView loadingMessage;

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	public SearchFragment() {

	}

	/**
	 * 0 selects the editorial template and any other value the places template; tab selection sets
	 * it and onPreExecute reads it.
	 */
	private int searchType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.track(new UIViewEvent(SearchFragment.class, "/search"));
        String feederPrefix = getResources().getString(R.string.feeder_prefix);
		editorial_search_url = feederPrefix + getResources().getString(
				R.string.editorial_search_postfix);
		business_search_url = feederPrefix + getResources().getString(
				R.string.places_search_postfix);
        // The backslash makes replaceAll match a literal $ZIP, since a bare $ would be a regex end
        // anchor.
        business_search_url = business_search_url.replaceAll("\\$ZIP", getResources().getString(R.string.zip_code));
		search_no_results = getResources().getString(R.string.search_no_results);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_editorial_search, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Requires the host to be an ActionBarActivity; the cast throws otherwise.
		final ActionBar actionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		listAdapter = new BloxContentListAdapter(getActivity());
		listView = (ListView) view.findViewById(R.id.content_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new OnContentListItemClick(getActivity()));

        loadingMessage = (TextView) view.findViewById(R.id.loading_message);
        // These views must be found before the tabs are added, because adding the first tab
        // selects it and runs its onTabSelected at once.
        searchBanner = (TextView) view.findViewById(R.id.search_banner);
        progressBar = (LinearLayout) view.findViewById(R.id.progress);

		searchEditText = (EditText) view.findViewById(R.id.search);
		searchButton = (Button) view.findViewById(R.id.search_button);

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP starts one search per Enter press instead of one each
				// for down and up.
				if ((event.getAction() == KeyEvent.ACTION_UP)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String searchText = getSearchText();

					if (mTask != null)
						mTask.cancel(true);
					mTask = new FetchSearchAsyncTask();
					mTask.execute(searchText);
				}
				// Returning false leaves the key event to the EditText's own handling.
				return false;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchText = getSearchText();

				if (mTask != null)
					mTask.cancel(true);
				mTask = new FetchSearchAsyncTask();
				mTask.execute(searchText);

			}
		});

		// Clears tabs left in the shared action bar so that recreating the view does not stack
		// duplicate tabs.
		actionBar.removeAllTabs();
		actionBar
				.addTab(actionBar
						.newTab()
						.setText(
								getResources()
										.getString(R.string.articleSearch))
						.setTabListener(new ActionBar.TabListener() {

							@Override
							public void onTabUnselected(ActionBar.Tab tab,
									FragmentTransaction ft) {

							}

							@Override
							public void onTabSelected(ActionBar.Tab tab,
									FragmentTransaction ft) {
								searchType = 0;
								searchBanner.setText(" Articles");
                                tracker.trackCustomEvent("ActionBar", "SearchSelected", "Articles");
                                String searchText = getSearchText();
                                // An empty query only switches the mode; a query already typed is
                                // rerun against the newly chosen template.
                                if(!searchText.equals("")) {
                                    if (mTask != null)
                                        mTask.cancel(true);
                                    mTask = new FetchSearchAsyncTask();
                                    mTask.execute(searchText);
                                }
							}

							@Override
							public void onTabReselected(ActionBar.Tab tab,
									FragmentTransaction ft) {

							}
						}));

		actionBar
				.addTab(actionBar
						.newTab()
						.setText(
								getResources()
										.getString(R.string.placesSearch))
						.setTabListener(new ActionBar.TabListener() {

							@Override
							public void onTabUnselected(ActionBar.Tab tab,
									FragmentTransaction ft) {

							}

							@Override
							public void onTabSelected(ActionBar.Tab tab,
									FragmentTransaction ft) {
								searchType = 1;
                                tracker.trackCustomEvent("ActionBar", "SearchSelected", "Places");
                                searchBanner.setText(" Places near " + getResources().getString(R.string.zip_code));
                                String searchText = getSearchText();
                                if(!searchText.equals("")) {
                                    if (mTask != null)
                                        mTask.cancel(true);
                                    mTask = new FetchSearchAsyncTask();
                                    mTask.execute(searchText);
                                }
							}

							@Override
							public void onTabReselected(ActionBar.Tab tab,
									FragmentTransaction ft) {

							}
						}));

		// Set after the tabs are added, so the automatic selection of the first tab saw an empty
		// field and started no search.
		if (savedInstanceState != null) {
			searchEditText.setText(savedInstanceState.getString("searchText"));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onViewCreated to refill the search field.
		outState.putString("searchText", getSearchText());
		outState.putInt("searchType", searchType);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// listAdapter is null if the view was never created, hence the checks in this and the next
		// two lifecycle methods.
		if (listAdapter != null)
			listAdapter.resumeAd();

	}

	@Override
	public void onPause() {
		if (listAdapter != null)
			listAdapter.pauseAd();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (listAdapter != null)
			listAdapter.destroyAd();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here keeps onPostExecute from touching views of a stopped fragment.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * Returns "" rather than null when the field or its text is missing, so callers can compare
	 * with "" and pass the value straight to execute.
	 */
	private String getSearchText() {
		String searchText = "";
		if (searchEditText != null) {
			Editable e = searchEditText.getText();
			if (e != null) {
				searchText = e.toString();
			}
		}
		return searchText;
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and touch views; doInBackground only
	 * builds the URL and loads results.
	 */
	protected class FetchSearchAsyncTask extends
	AsyncTask<String, Void, List<? extends BloxContent>> {

        private String search;
        private String searchUrl;
        private int type;
		protected void onPreExecute() {
			type = searchType;
			// Only the progress view stays visible while the search runs.
			listView.setVisibility(View.GONE);
			loadingMessage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<? extends BloxContent> doInBackground(String... params) {
			search = params[0];

			tracker.trackCustomEvent("Search", "ExecutingSearch", search);
			
			ContentSourceLoader contentLoader = ContentSourceLoader.getInstance();
			// The tab's type is taken when the task starts, so a later tab switch changes neither
			// the URL template nor the sync key.
			if (type == 0)
				searchUrl = editorial_search_url;
			else
				searchUrl = business_search_url;

			// Form encoding turns "city hall" into "city+hall" and other unsafe characters into
			// %XX, so the replacement has no $ or backslash for replaceAll to treat specially.
			searchUrl = searchUrl.replaceAll("\\$URL", URLEncoder.encode(search));

            return contentLoader.loadFeederUrl(searchUrl);
		}

		@Override
		protected void onPostExecute(List<? extends BloxContent> content) {
            // Start Sync For this search
            if(getActivity() != null) {
                Intent syncIntent = new Intent(getActivity(), BloxSyncService.class);
                syncIntent.setAction("com.iowapoliticsnow.news.action.SYNC_SEARCH");
                // The suffix keeps the same words under two tabs apart, e.g. "parks" on the places
                // tab syncs as "parks_business".
                syncIntent.putExtra("com.iowapoliticsnow.news.extra.SEARCH_QUERY", search + ((type == 0) ? "_editorial" : "_business"));
                syncIntent.putExtra("com.iowapoliticsnow.news.extra.SEARCH_URL", searchUrl);
                getActivity().startService(syncIntent);
            }

			mTask = null;
			listAdapter.setContentList(content);
            listAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			// The list view stays GONE from onPreExecute, so an empty result shows only the
			// message.
			if (listAdapter.getContentList().size() == 0) {
				loadingMessage.setText(search_no_results);
				loadingMessage.setVisibility(View.VISIBLE);
			}
			else {
                // Scrolls back to the top so a new result set starts at its first item.
                listView.smoothScrollToPosition(0);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
}
