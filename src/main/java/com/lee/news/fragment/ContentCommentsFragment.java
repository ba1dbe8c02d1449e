package com.lee.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.provider.NewsReaderContract;
import com.lee.news.sync.BloxSyncService;
import com.lee.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

import static com.lee.util.LogUtils.LOGD;

/**
 * The comment list in an item's comment drawer: the stored comments of one item, refreshed from
 * the server through BloxSyncService, with the count reported to the hosting fragment.
 */
public class ContentCommentsFragment extends NewsReaderBaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LogUtils.makeLogTag("ContentCommentsFragment");

    private static final String COMMENT_ID_EXTRA = "commentId";

    private static final String HAS_COMMENTS_EXTRA = "hasComments";

    /**
     * Told the number of stored comments each time the list loads.
     */
    public interface CommentsCallbacks {
        void onCommentsLoaded(int numComments);
    }

    interface CommentsQuery {
        String[] PROJECTION = {
                NewsReaderContract.Comments._ID,
                NewsReaderContract.Comments.USER_NAME,
                NewsReaderContract.Comments.USER_AVATAR,
                NewsReaderContract.Comments.TIMESTAMP,
                NewsReaderContract.Comments.BODY,
        };

        int USER_NAME = 1;
        int USER_AVATAR = 2;
        int TIMESTAMP = 3;
        int BODY = 4;
    }

    private String commentId;

    private boolean hasComments;

    private CommentsCallbacks callbacks;

    private CommentsAdapter commentsAdapter;

    public ContentCommentsFragment() {
    }

    /**
     * hasComments is the item's comment count being above zero: only then are the comments
     * fetched from the server.
     */
    public static ContentCommentsFragment newInstance(String commentId, boolean hasComments,
                                                      CommentsCallbacks callbacks) {
        ContentCommentsFragment fragment = new ContentCommentsFragment();
        Bundle args = new Bundle();
        args.putString(COMMENT_ID_EXTRA, commentId);
        args.putBoolean(HAS_COMMENTS_EXTRA, hasComments);
        fragment.setArguments(args);
        // The callbacks can't go into the arguments; after recreation the parent fragment, which
        // passed itself, is used.
        fragment.callbacks = callbacks;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentId = getArguments().getString(COMMENT_ID_EXTRA);
        hasComments = getArguments().getBoolean(HAS_COMMENTS_EXTRA);
        if (callbacks == null) {
            callbacks = (CommentsCallbacks) getParentFragment();
        }

        if (hasComments) {
            LOGD(TAG, "syncing comments of " + commentId);
            Intent syncIntent = new Intent(getActivity(), BloxSyncService.class);
            syncIntent.setAction(BloxSyncService.ACTION_SYNC_CONTENT_ITEM_COMMENTS);
            syncIntent.putExtra(BloxSyncService.EXTRA_ITEM_ID, commentId);
            getActivity().startService(syncIntent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentsAdapter = new CommentsAdapter(getActivity());
        setListAdapter(commentsAdapter);
        setEmptyText("No comments yet.");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(getActivity(),
                NewsReaderContract.Content.buildCommentsDirUri(commentId),
                CommentsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        commentsAdapter.swapCursor(cursor);
        callbacks.onCommentsLoaded(cursor.getCount());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        commentsAdapter.swapCursor(null);
    }

    private class CommentsAdapter extends CursorAdapter {

        private final PrettyTime prettyTime = new PrettyTime();

        private final ImageLoader imageLoader = ImageLoader.getInstance();

        public CommentsAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_comment, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.comment_user)).setText(
                    cursor.getString(CommentsQuery.USER_NAME));
            // The timestamp is in seconds.
            ((TextView) view.findViewById(R.id.comment_time)).setText(prettyTime.format(
                    new Date(cursor.getLong(CommentsQuery.TIMESTAMP) * 1000L)));
            ((TextView) view.findViewById(R.id.comment_body)).setText(
                    cursor.getString(CommentsQuery.BODY));
            imageLoader.displayImage(cursor.getString(CommentsQuery.USER_AVATAR),
                    (ImageView) view.findViewById(R.id.comment_avatar));
        }
    }
}
