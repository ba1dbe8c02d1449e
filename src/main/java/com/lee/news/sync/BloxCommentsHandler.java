/*
 * Turns a JSON comments payload for one content item into insert operations for the comments
 * table, skipping comments already stored. init queries the existing comments of that item into
 * the inherited oldContent cursor. shouldSyncItem scans that cursor for each incoming comment, so
 * init has to have run before parse. A comment counts as already stored when both its user name
 * and its timestamp equal those of a stored row.
 */
package com.lee.news.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.LogUtils;
import com.lee.util.StopWatch;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloxCommentsHandler extends BloxJsonHandler {

    private static final String TAG =
            LogUtils.makeLogTag("BloxCommentsHandler");

    private String                contentId;

    /**
     * The index constants are positions in PROJECTION and must change with it if columns are added
     * or reordered.
     */
    interface CommentsQuery {

        String[] PROJECTION = {
                "_id",
                "username",
                "timestamp",
        };

        int _ID = 0;
        int USER_NAME = 1;
        int TIMESTAMP = 2;
    }

    public BloxCommentsHandler(Context context, String _contentId) {
        super(context);
        this.contentId = _contentId;
    }

    @Override
    protected void init() {
        Uri commentsUri =
                NewsReaderContract.Content.buildCommentsDirUri(contentId);
        // The comments directory URI for this item is both the query target and the inherited
        // notificationUri.
        this.notificationUri = commentsUri;
        StopWatch sw =
                StopWatch.startEvent(TAG, "comments query for " + contentId);
        oldContent =
                this.mContext.getContentResolver().query(commentsUri,
                        CommentsQuery.PROJECTION, null, null, null);
        sw.stop();

    }

    /**
     * Returns false only when a stored row has the same name and timestamp. A comment lacking
     * user, name or timestamp is reported as new, and a timestamp that is not an integer throws
     * NumberFormatException, which is not caught here.
     */
    protected boolean shouldSyncItem(JSONObject itemObject) {
        boolean syncItem = true;

        try {
            String commentUserName = itemObject.getJSONObject("user").getString("name");
            int commentTimestamp = Integer.parseInt(itemObject.getString("timestamp"));

            String storedUserName;
            int storedTimestamp;
            getTime();
            // Rewinds the shared cursor, since an earlier call leaves it at a match or past the
            // end.
            oldContent.moveToPosition(-1);
            while (oldContent.moveToNext()) {
                storedUserName = oldContent.getString(CommentsQuery.USER_NAME);
                storedTimestamp = oldContent.getInt(CommentsQuery.TIMESTAMP);
                // E.g. an incoming name user1 with timestamp 1700 matches a stored row user1/1700,
                // while user1/1701 does not match and is inserted.
                if ((storedTimestamp == commentTimestamp)
                        && commentUserName.equals(storedUserName)) {
                    syncItem = false;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return syncItem;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json)
            throws IOException {

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // A payload without a comments array is caught below and yields an empty batch.
            JSONArray mJsonArray = jsonObj.getJSONArray("comments");
            for (int i = 0; i < mJsonArray.length(); i++) {
                // A comment missing a field is skipped, and the ones after it are still stored.
                try {
                    JSONObject itemObject = mJsonArray.getJSONObject(i);
                    if (shouldSyncItem(itemObject)) {
                        ContentProviderOperation.Builder mOp =
                                ContentProviderOperation.newInsert(NewsReaderContract.Comments.CONTENT_URI)
                                        .withValue("created_at", getTime())
                                        .withValue("body", itemObject.getString("body"))
                                        .withValue("content_uuid", contentId)
                                        .withValue("timestamp",
                                        Integer.parseInt(itemObject.getString("timestamp")))
                                        .withValue("avatar",
                                        itemObject.getJSONObject("user")
                                                .getString("avatar"))
                                        .withValue("username",
                                        itemObject.getJSONObject("user")
                                                .getString("name"));

                        // Yielding is allowed only on the last array element, and only if that
                        // element is inserted.
                        if ((i + 1) == mJsonArray.length()) {
                            mOp.withYieldAllowed(true);
                        }
                        batch.add(mOp.build());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The operations are only built here, and applying them is left to the caller.
        return batch;
    }

}
