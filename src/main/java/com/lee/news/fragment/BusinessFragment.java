/*
 * Drives a local business screen: a grid of quick-search buttons built from the app config, a
 * free-text place search, a configured "Offers" feed shown in a list, and web pages shown in a
 * WebView. Loads run in two AsyncTask types, which hand their results to displayContent.
 * cancelTasks runs before every new load and in onStop, so only the latest task updates the views.
 * Panels are switched by hiding everything with hideAll and then showing progress, a message, the
 * list or the web view. curSearchURL and lastListViewTitle are shared state, rewritten by each
 * search path.
 */
package com.lee.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.config.TNConfig;
import com.lee.news.io.ContentSourceLoader;
import com.lee.news.model.BaseContent;
import com.lee.news.model.BloxContent;
import com.lee.news.ui.BloxContentListAdapter;
import com.lee.news.ui.OnContentListItemClick;

import java.util.List;

public class BusinessFragment extends NewsReaderBaseFragment {
    private ListView listView;
    private BloxContentListAdapter listAdapter;
    private FetchContentAsyncTask contentTask;
    private FetchSearchAsyncTask searchTask;
    private EditText searchEditText;
    private Button searchButton;
    private Button cancelButton;
    private TextView searchBanner;
    private LinearLayout progressBar;
    private TextView loadingMessage;
    private TableLayout featured;
    private LinearLayout offers;
    private WebView offerView;
    private TNConfig.TNMenuItem offersContentSource;
    private String zipCode;
    /**
     * URL of the latest search or web page; it starts as the zip-code places search.
     */
    private String curSearchURL;
    /**
     * Title of the current list; reset puts it back in the banner after a web page has replaced
     * the banner text.
     */
    private String lastListViewTitle = "Local Offers and Events";

    public static BusinessFragment newInstance() {
        return new BusinessFragment();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        tracker.track(new UIViewEvent(BusinessFragment.class, "/business"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without attaching it to the container, and the fragment returns
        // it as its view.
        return inflater.inflate(R.layout.fragment_business, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // keep the soft keyboard hidden until the user taps the search field
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        offers = (LinearLayout)view.findViewById(R.id.offers);
        offerView = (WebView)view.findViewById(R.id.offers_web);
        featured = (TableLayout)view.findViewById(R.id.featured);
        searchEditText = (EditText)view.findViewById(R.id.search);
        searchButton = (Button)view.findViewById(R.id.search_button);
        cancelButton = (Button)view.findViewById(R.id.search_cancel);
        searchBanner = (TextView)view.findViewById(R.id.search_banner);
        progressBar = (LinearLayout)view.findViewById(R.id.progress);
        loadingMessage = (TextView)view.findViewById(R.id.loading_message);
        listAdapter = new BloxContentListAdapter(getActivity());
        listView = (ListView)view.findViewById(R.id.content_list);

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new OnContentListItemClick(getActivity(), "", "Deals"));
        searchButton.setOnClickListener(new SearchButtonClickListener());
        cancelButton.setOnClickListener(new CancelButtonClickListener());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action runs a search; returning false for any other action
                // leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    // use InputMethodManager to hide keyboard
                    InputMethodManager immgr = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    immgr.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    handled = true;
                }
                return handled;
            }
        });

        // The offers feed is looked up by the title "Offers" and may be null, in which case reset
        // loads nothing.
        offersContentSource = getApplication().getTnConfigData().getContentSourceByTitle("Offers");
        offerView.getSettings().setJavaScriptEnabled(true);
        zipCode = getResources().getString(R.string.zip_code);
        curSearchURL = getResources().getString(R.string.feeder_prefix) + getResources().getString(R.string.places_search_postfix);
        // replaceAll takes a regex, so the dollar sign is escaped to match the literal "$ZIP"
        // placeholder; e.g. "...?zip=$ZIP" with zip 12345 becomes "...?zip=12345".
        curSearchURL = curSearchURL.replaceAll("\\$ZIP", zipCode);
        // The grid is built before reset, which makes it visible.
        createTable();
        reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // listAdapter is only set once the view exists, hence the null checks in these lifecycle
        // hooks.
        if(listAdapter != null) {listAdapter.resumeAd();}
    }

    @Override
    public void onPause() {
        if (listAdapter != null) {listAdapter.pauseAd();}
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (listAdapter != null) {listAdapter.destroyAd();}
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels pending loads so none posts results to the views afterwards.
        cancelTasks();
    }

    /**
     * Lays out the quick searches two per row, each as an image button plus a text label.
     * columnCount wraps to 0 after two entries, which opens a new row on the next pass; e.g. 5
     * searches give rows of 2, 2 and 1.
     */
    private void createTable() {
        List<TNConfig.TNQuickSearch> searches = getApplication().getTnConfigData().getQuickSearches();
        TableRow curRow = null;
        int columnCount = 0;
        for (int i = 0; i < searches.size(); i++) {

            if (columnCount == 0) {
                curRow = new TableRow(getActivity());
                curRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
                featured.addView(curRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            TNConfig.TNQuickSearch curSearch = searches.get(i);

            ImageButton newButton = new ImageButton(getActivity());
            newButton.setBackgroundResource(curSearch.getIconId());
            // the tag holds the quick search index read by the click listeners
            newButton.setTag(Integer.valueOf(i));
            if (curSearch.getType() == TNConfig.TNQuickSearchType.BUSINESS_SEARCH) {
                newButton.setOnClickListener(new BusinessSearchButtonClickListener());
            } else if (curSearch.getType() == TNConfig.TNQuickSearchType.WEB_PLAIN) {
                newButton.setOnClickListener(new WebViewButtonClickListener());
            }
            curRow.addView(newButton);

            TextView newText = new TextView(getActivity());
            newText.setText(" " + curSearch.getTitle());
            newText.setGravity(Gravity.CENTER_VERTICAL);
            // setHeight takes pixels, not density-independent units.
            newText.setHeight(60);
            curRow.addView(newText);
            columnCount++;
            if (columnCount == 2) {
                columnCount = 0;
            }
        }
    }

    private final class CancelButtonClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View target) {
            reset();
        }
    }

    private final class SearchButtonClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View target) {
            performSearch();
        }
    }

    private final class WebViewButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View target) {
            // Reads back the index stored in the tag by createTable and looks it up in the same
            // config list, so that list must keep its order.
            int tagIndex = Integer.parseInt(target.getTag().toString());
            TNConfig.TNQuickSearch quickSearch = getApplication().getTnConfigData().getQuickSearches().get(tagIndex);
            curSearchURL = quickSearch.getUrl(getActivity());
            searchEditText.setText("");
            String label = quickSearch.getTitle();
            searchBanner.setText(label);
            tracker.trackCustomEvent("Business", "WebViewSelected", label);
            if (isNetworkAvailable()) {
                // A pending list load would hide this page when it finishes.
                cancelTasks();
                // The progress view stays up until MWebViewClient.onPageFinished reveals the web
                // view.
                displayMainProgress();
                offerView.setWebViewClient(new MWebViewClient());
                offerView.loadUrl(curSearchURL);
            } else {
                displayMessage(getString(R.string.no_internet));
            }
        }
    }

    private final class BusinessSearchButtonClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View target) {
            int tagIndex = Integer.parseInt(target.getTag().toString());
            TNConfig.TNQuickSearch quickSearch = getApplication().getTnConfigData().getQuickSearches().get(tagIndex);
            curSearchURL = quickSearch.getUrl(getActivity());
            searchEditText.setText("");
            // Unlike the web-page buttons, a business search updates lastListViewTitle, so reset
            // shows this title afterwards.
            lastListViewTitle = quickSearch.getTitle();
            searchBanner.setText(lastListViewTitle);
            tracker.trackCustomEvent("Business", "BusinessSearchSelected", lastListViewTitle);
            if (isNetworkAvailable()) {
                cancelTasks();
                searchTask = new FetchSearchAsyncTask();
                // Quick searches pass empty search text together with their own URL.
                searchTask.execute("", curSearchURL);
            } else {
                displayMessage(getString(R.string.no_internet));
            }
        }
    }

    private void performSearch() {
        // The default zip-code URL is rebuilt each time because a quick search may have replaced
        // curSearchURL.
        curSearchURL = getResources().getString(R.string.feeder_prefix) + getResources().getString(R.string.places_search_postfix);
        curSearchURL = curSearchURL.replaceAll("\\$ZIP", zipCode);
        lastListViewTitle = "Places near " + getResources().getString(R.string.zip_code);
        searchBanner.setText(lastListViewTitle);
        String mText = "";
        if (searchEditText.getText() != null) {
            mText = searchEditText.getText().toString();
        }
        tracker.trackCustomEvent("Business", "BusinessSearchExecuted", mText);
        if (isNetworkAvailable()) {
            cancelTasks();
            searchTask = new FetchSearchAsyncTask();
            searchTask.execute(mText, curSearchURL);
        } else {
            displayMessage(getString(R.string.no_internet));
        }
    }

    /**
     * The feed loads only when the network is available, but the selection is tracked either way.
     */
    private void setSelectedContentSource(TNConfig.TNMenuItem tnSelectedSource) {
        if (isNetworkAvailable()) {
            cancelTasks();
            contentTask = new FetchContentAsyncTask();
            // Arguments are the URL followed by the title; the title decides isOffers in the task.
            contentTask.execute(tnSelectedSource.getUrl(getActivity()), tnSelectedSource.getTitle());
        }
        tracker.track(tnSelectedSource);
    }

    private void cancelTasks() {
        if (contentTask != null) {
            // cancel(true) may interrupt the background thread; a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so its results are never shown.
            contentTask.cancel(true);
            contentTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * With toHide true, every panel, including the featured grid, is hidden before the list is
     * shown. With false, only the progress view is hidden and the grid stays, which is the offers
     * case. An empty list shows the no-results message instead.
     */
    private void displayContent(List<? extends BaseContent> contents, boolean toHide) {
        listAdapter.setContentList(contents);
        listAdapter.notifyDataSetChanged();
        if (listAdapter.getContentList().size() == 0) {
            displayMessage(getString(R.string.search_no_results));
        } else {
            if (toHide) {
                hideAll();
            } else {
                progressBar.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void displayMessage(String message) {
        hideAll();
        loadingMessage.setText(message);
        // The quick-search grid is shown with the message so the user can still start another
        // search.
        featured.setVisibility(View.VISIBLE);
        loadingMessage.setVisibility(View.VISIBLE);
    }

    private void displayMainProgress() {
        hideAll();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideAll() {
        progressBar.setVisibility(View.GONE);
        featured.setVisibility(View.GONE);
        offers.setVisibility(View.GONE);
        offerView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadingMessage.setVisibility(View.GONE);
    }

    /**
     * Clears the search and reloads the offers feed when one is configured.
     */
    public void reset() {
        hideAll();
        cancelTasks();
        searchEditText.setText("");
        if (offersContentSource != null) {
            searchBanner.setText(" Local Offers and Events");
            lastListViewTitle = "Local Offers and Events";
            setSelectedContentSource(offersContentSource);
        }
        // execute() runs onPreExecute synchronously, which hides everything for progress; these
        // lines then bring the grid and list back on top of it.
        featured.setVisibility(View.VISIBLE);
        // Shows the last list title, which is the offers title once offers are loading.
        searchBanner.setText(lastListViewTitle);
        listView.setVisibility(View.VISIBLE);
        offerView.setVisibility(View.GONE);
        // With no offers source and an empty list, the no-results message replaces the empty list.
        if (offersContentSource == null && listView.getAdapter().isEmpty()) {
            displayMessage(getString(R.string.section_no_results));
        }
    }

    private class MWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // When a page finishes loading, the progress view is swapped for the offers container
            // and its web view.
            progressBar.setVisibility(View.GONE);
            offers.setVisibility(View.VISIBLE);
            offerView.setVisibility(View.VISIBLE);
        }
    }

    private class FetchContentAsyncTask extends AsyncTask<String, Void, List<? extends BloxContent>> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes writes in
         * doInBackground visible to onPostExecute.
         */
        private boolean isOffers;
        @Override
        protected void onPreExecute() {
            displayMainProgress();
        }
        @Override
        protected List<? extends BloxContent> doInBackground(String... args) {
            String feederUrl = args[0];
            isOffers = "Offers".equals(args[1]);
            ContentSourceLoader contentLoader = ContentSourceLoader.getInstance();
            return contentLoader.loadFeederUrl(feederUrl);
        }

        @Override
        protected void onPostExecute(List<? extends BloxContent> contents) {
            // The offers feed keeps the featured grid visible; any other feed hides it.
            displayContent(contents, !isOffers);
        }
    }

    private class FetchSearchAsyncTask extends AsyncTask<String, Void, List<? extends BloxContent>> {
        @Override
        protected void onPreExecute() {
            displayMainProgress();
        }

        @Override
        protected List<? extends BloxContent> doInBackground(String... args) {
            // Text is empty for quick searches, and the user's input for a typed search.
            String search = args[0];
            ContentSourceLoader contentLoader = ContentSourceLoader.getInstance();
            // The URL is the one curSearchURL held when the task was started.
            return contentLoader.loadArticleSearch(search, args[1]);
        }

        @Override
        protected void onPostExecute(List<? extends BloxContent> articles) {
            // Search results always hide the featured grid.
            displayContent(articles, true);
        }
    }
}
