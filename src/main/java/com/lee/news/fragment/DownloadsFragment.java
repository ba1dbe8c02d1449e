/*
 * Lists the articles saved on the device and lets the user delete one from a long-press menu. The
 * list is read from ArticleFileMarshaller when the view is created and shown through a content
 * adapter wrapped in a header/ad adapter. Adapters are built only when at least one article
 * exists, so later lifecycle calls check mAdapter for null. A delete removes the article from the
 * in-memory list, writes the list back to the file and refreshes the adapter.
 */
package com.lee.news.fragment;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.io.ArticleFileMarshaller;
import com.lee.news.model.Article;
import com.lee.news.ui.BloxContentHeaderAdAdapter;
import com.lee.news.ui.BloxContentListAdapter;
import com.lee.news.ui.OnContentListItemClick;

import java.util.List;

public class DownloadsFragment extends NewsReaderBaseListFragment {

    //parent for the android list view widget
    private ListView contentListView;

    //this adapter takes the information and creates android view objects suitable for
    //populating the listview
    private BloxContentListAdapter listAdapter;

    private TextView loadingMessage;

    /**
     * Reads and writes the saved article list; the same instance is used to save after a delete.
     */
    private ArticleFileMarshaller marshaller;

    /**
     * In-memory list shared by the adapter and the delete handler; each delete saves it back
     * whole.
     */
    private List<Article> contentList;

    private static final int CONTEXT_MENU_DELETE = 1;

    //custom fields for adding header to content list
    private BloxContentHeaderAdAdapter mAdapter;

    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText(getString(R.string.downloads_empty));

        // Articles load synchronously below, so the list is shown at once with no spinner.
        setListShown(true);

        loadingMessage = (TextView) view.findViewById(R.id.loading_message);

        marshaller = new ArticleFileMarshaller(getActivity());

        contentList = marshaller.load();

        contentListView = (ListView) view.findViewById(R.id.content_list);

        // With no saved articles no adapter is set, and the empty text set above is shown.
        if (contentList != null && contentList.size() > 0) {
            listAdapter = new BloxContentListAdapter(getActivity());

            listAdapter.setContentListNeat(contentList);

            mAdapter = new BloxContentHeaderAdAdapter(getActivity(), listAdapter, "Reading List", null);

            setListAdapter(mAdapter);

            getListView().setOnItemClickListener(new OnContentListItemClick(getActivity()));

            // Each long-press menu offers only the delete item, which onContextItemSelected
            // handles.
            getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    contextMenu.setHeaderTitle("Downloaded Article");
                    contextMenu.add(0, CONTEXT_MENU_DELETE, 0, "Delete this article");
                }
            });

        }

    }

    @Override
    public void onVisible() {
        super.onVisible();
        tracker.track(new UIViewEvent(DownloadsFragment.class, "/downloads"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) mAdapter.onResume();

    }

    @Override
    public void onPause() {
        if (mAdapter != null) mAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) mAdapter.onDestroy();
        super.onDestroy();

    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
            case CONTEXT_MENU_DELETE:
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
                //here we have to get position from both the listAdapter and the single content wrapper
                int position = mAdapter.partitionedPositionToPosition(menuInfo.position);
                Article news = (Article)listAdapter.getItem(position);
                if (news != null) {
                    contentList.remove(news);
                    marshaller.save(contentList);
                    // The edited list is handed to the adapter again and the adapter is notified
                    // so the removed row goes away.
                    listAdapter.setContentListNeat(contentList);
                    listAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // Items this fragment did not add return false so other handlers can take them.
                result = false;
        }
        return result;
    }



}
