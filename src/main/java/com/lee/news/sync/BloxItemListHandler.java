/*
 * Base for handlers whose payload is a top-level JSON array of items. Subclasses choose which
 * items to sync, map each one to a content insert and add extra operations through parseMore. The
 * batch holds, in order, each synced item's content insert followed by its first-images
 * operations, then parseMore's operations, then every item's remaining image operations.
 */
package com.lee.news.sync;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BloxItemListHandler extends BloxJsonHandler {

    private static final String TAG =
            LogUtils.makeLogTag("BloxItemListHandler");

    // One hour, in seconds
    protected int SYNC_THRESHOLD = 3600;

    public BloxItemListHandler(Context context) {
        super(context);
    }

    protected abstract boolean shouldSyncItem(JSONObject itemObject);

    protected abstract ArrayList<ContentProviderOperation> parseMore(String json)
            throws IOException;

    @Override
    public ArrayList<ContentProviderOperation> parse(String json)
            throws IOException {

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        ArrayList<ContentProviderOperation> postBatch = Lists.newArrayList();
        try {
            JSONArray mJsonArray = new JSONArray(json);

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject bloxItem = mJsonArray.getJSONObject(i);
                if (shouldSyncItem(bloxItem)) {
                    ContentProviderOperation.Builder mOp =
                            ContentProviderOperation.newInsert(NewsReaderContract.Content.CONTENT_URI);
                    mOp = mapBloxValuesToOperation(bloxItem, mOp);
                    // An item that cannot be mapped is dropped together with its image operations.
                    if (mOp == null) {
                        continue;
                    }
                    if ((i + 1) == mJsonArray.length()) {
                        mOp.withYieldAllowed(true);
                    }

                    batch.add(mOp.build());
                    batch.addAll(generateFirstImagesOperations(bloxItem));
                    postBatch.addAll(generateRestImagesOperations(bloxItem));
                }
            }

            // parseMore gets the same raw JSON string. A JSONException before this point skips
            // both it and the deferred image operations, so only what was built so far is
            // returned.
            batch.addAll(parseMore(json));
            batch.addAll(postBatch);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return batch;

    }

}
