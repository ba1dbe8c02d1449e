/*
 * Stores one blox item fetched on its own. parse maps the JSON object to a content insert, adds
 * its image rows and, when a section hash was given, links the item into that section. init
 * prepares the section URI, parse sets the item's notification URI once the item is accepted, and
 * notifyChange then notifies both.
 */
package com.lee.news.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.lee.news.provider.NewsReaderContract;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BloxSingleItemHandler extends BloxJsonHandler {

    private String sectionHash;
    private Uri sectionUri;

    public BloxSingleItemHandler(Context context, String sectionHash) {
        super(context);
        this.sectionHash = sectionHash;
    }

    /**
     * With no section hash, no section link is written and only the item URI is notified.
     */
    public BloxSingleItemHandler(Context context) {
        this(context, null);
    }

    @Override
    protected void init() {
        if (!TextUtils.isEmpty(sectionHash)) {
            sectionUri = NewsReaderContract.Sections.buildSectionUri(sectionHash);
        }
    }

    @Override
    protected void notifyChange() {
        super.notifyChange();
        if (sectionUri != null) {
            mContext.getContentResolver().notifyChange(sectionUri, null);
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) throws IOException {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        try {
            JSONObject mJson = new JSONObject(json);

            ContentProviderOperation.Builder mOp = ContentProviderOperation
                    .newInsert(NewsReaderContract.Content.CONTENT_URI);

            // A rejected item returns an empty batch before notificationUri is set, so nothing is
            // written and the item URI is not notified.
            mOp = BloxJsonHandler.mapBloxValuesToOperation(mJson, mOp);
            if (mOp == null)
                return batch;

            notificationUri = NewsReaderContract.Content.buildContentUri(mJson.getString("id"));
            batch.add(mOp.build());

            // The first image and then the rest, giving the images priorities 0, 1, 2 and so on in
            // array order.
            batch.addAll(generateFirstImagesOperations(mJson));

            batch.addAll(generateRestImagesOperations(mJson));

            if (!TextUtils.isEmpty(sectionHash))
                batch.addAll(generateSectionOperation(mJson));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch;
    }

    /**
     * Inserts the section link without deleting existing section rows. section_priority is the
     * current time in seconds, so an item stored later gets a value at least as large as one
     * stored earlier.
     */
    protected ArrayList<ContentProviderOperation> generateSectionOperation(JSONObject mJson) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        Uri dirUri = NewsReaderContract.Sections.buildContentDirUri(sectionHash);

        try {
            String contentId = mJson.getString("id");

            ContentProviderOperation.Builder mOp = ContentProviderOperation
                    .newInsert(dirUri)
                    .withValue("created_at", getTime())
                    .withValue("content_uuid", contentId)
                    .withValue("section_hash", sectionHash)
                    .withValue("section_priority", getTime());
            batch.add(mOp.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return batch;
    }
}
