/*
 * Supplies an article's body as the content for the base display-item fragment, and drops the
 * event and contact entries from the shared options menu. On refresh it asks the sync service to
 * sync this item's comments, and it records an article view each time the fragment becomes
 * visible.
 */
package com.lee.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.lee.news.R;
import com.lee.news.model.Article;
import com.lee.news.sync.BloxSyncService;
import com.lee.util.LogUtils;

/**
 * Fragment that displays an article
 */
public class ArticleFragment extends BloxDisplayItemFragment {

    private static final String TAG = LogUtils.makeLogTag("ArticleFragment");

    private Article mArticle;
    /**
     * Create a new instance of ArticleFragment for the given article
     */
    public static ArticleFragment newInstance(Article item) {
        ArticleFragment mArticleFragment = new ArticleFragment();

        Bundle args = new Bundle();

        // The article is stored in the arguments bundle as a Serializable under "item", so the
        // fragment can be re-created with it.
        args.putSerializable("item", item);
        mArticleFragment.setArguments(args);

        return mArticleFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps the item as it is at creation time, and trackView reports this reference.
        mArticle = (Article) item;
    }

    @Override
    protected String getItemContent() {
        // Falls back to getItem() when item is not yet set, then casts it; an item that is not an
        // Article throws ClassCastException here.
        if (item == null) {
            item = getItem();
        }
        Article mArticle = (Article) item;
        return mArticle.getBody();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (item == null) {
            item = getItem();
        }

        // Runs after the superclass call, so the event and contact entries are taken out of
        // whatever menu it built.
        menu.removeItem(R.id.menu_event);
        menu.removeItem(R.id.menu_contact);
        Article mArticle = (Article)item;
    }

    @Override
    protected void onRefresh(boolean manualRefresh) {
        LogUtils.LOGD(TAG, "refreshing content");
        LogUtils.LOGD(TAG, "id: " + itemId);
        // The refresh is handed to the sync service by action string, with the item id and a
        // manual-sync flag as extras.
        Intent refreshIntent = new Intent(getActivity(), BloxSyncService.class);
        refreshIntent.setAction("com.iowapoliticsnow.news.action.SYNC_CONTENT_ITEM_COMMENTS");
        refreshIntent.putExtra("com.iowapoliticsnow.news.extra.ITEM_ID", itemId);
        refreshIntent.putExtra("com.iowapoliticsnow.news.extra.MANUAL_SYNC", true);
        getActivity().startService(refreshIntent);
        LogUtils.LOGD(TAG, "sent refresh intent");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible, an article view is recorded.
        trackView();
    }

    @Override
    protected void trackView() {
        super.trackView();
        tracker.track(mArticle);
    }
}
