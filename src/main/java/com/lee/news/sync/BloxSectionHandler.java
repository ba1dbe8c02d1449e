/*
 * Keeps one section's list of content items in step with a blox JSON array. init queries the
 * section's existing rows into oldContent and points notifications at that section. shouldSyncItem
 * compares an incoming item with those rows by id and revision. parseMore rebuilds the section: it
 * queues a delete of all the section's rows, then one insert per accepted item, with priorities
 * that follow the array order.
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

public class BloxSectionHandler extends BloxItemListHandler {

    private static final String TAG = LogUtils.makeLogTag("BloxSectionHandler");
    private String sectionHash;

    /**
     * The projection's column order fixes the index constants below, so one cannot change without
     * the other.
     */
    interface SectionQuery {
        String[] PROJECTION = {
                "_id",
                "content_uuid",
                "revision",
                "created_at",
        };

        static final int _ID = 0;
        static final int UUID = 1;
        static final int REVISION = 2;
        static final int CREATED_AT = 3;
    }

    public BloxSectionHandler(Context context, String _sectionHash) {
        super(context);
        this.sectionHash = _sectionHash;
    }

    @Override
    protected void init() {
        Uri sections = NewsReaderContract.Sections.buildContentDirUri(sectionHash);

        notificationUri = sections;

        StopWatch watch = StopWatch.startEvent(TAG, "section query for " + sectionHash);

        oldContent = mContext.getContentResolver().query(sections, SectionQuery.PROJECTION, null, null, null);

        watch.stop();
    }

    /**
     * Scans the cached rows for the item's id; an item not found is synced. Different revisions
     * sync, e.g. stored 3 against incoming 4. Equal nonzero revisions skip.
     */
    @Override
    protected boolean shouldSyncItem(JSONObject mJson) {

        boolean shouldSync = true;
        try {
            String uuid = mJson.getString("id");
            int revision = 0;
            if (mJson.has("revision"))
                revision = mJson.getInt("revision");

            int time = getTime();

            // Rewinds first, because the cursor is shared across calls and left wherever the last
            // scan stopped.
            oldContent.moveToPosition(-1);
            while (oldContent.moveToNext()) {

                if (uuid.equals(oldContent.getString(SectionQuery.UUID))) {

                    int dbCreated = oldContent.getInt(SectionQuery.CREATED_AT);

                    int dbRevision = 0;
                    if (!oldContent.isNull(SectionQuery.REVISION))
                        dbRevision = oldContent.getInt(SectionQuery.REVISION);


                    // A missing revision on either side counts as 0, so two unrevisioned copies
                    // fall through to the age check.
                    if (dbRevision != revision)
                        return true;
                    else if (dbRevision + revision > 0)
                        return false;

                    // unrevisioned items are only refreshed once they are older than the threshold
                    if (time - dbCreated <= SYNC_THRESHOLD) {
                        shouldSync = false;
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shouldSync;
    }

    @Override
    protected ArrayList<ContentProviderOperation> parseMore(String json) throws IOException {

        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        Uri dirUri = NewsReaderContract.Sections.buildContentDirUri(sectionHash);
        int priority;
        JSONObject mJson;
        JSONArray mJsonArray;

        try {
            ContentProviderOperation.Builder mOp;

            // Clearing the section first makes the inserts below its entire new list, so items no
            // longer in the feed disappear from it.
            mOp = ContentProviderOperation
                    .newDelete(dirUri);
            batch.add(mOp.build());
            mJsonArray = new JSONArray(json);
            // Priorities count down from the array length, so earlier items get larger numbers:
            // three accepted items get 3, 2 and 1. Skipped items do not use a number up.
            priority = mJsonArray.length();

            for (int i = 0; i < mJsonArray.length(); i++) {
                mJson = mJsonArray.getJSONObject(i);

                if (!BloxJsonHandler.isBloxItemOfAcceptedType(mJson))
                    continue;

                String uuid = mJson.getString("id");

                mOp = ContentProviderOperation
                        .newInsert(dirUri)
                        .withValue("created_at", getTime())
                        .withValue("content_uuid", uuid)
                        .withValue("section_hash", sectionHash)
                        .withValue("section_priority", priority--);

                // Yield is allowed only on the final array element, and only when that element
                // passed the type check.
                if (i + 1 == mJsonArray.length())
                    mOp.withYieldAllowed(true);

                batch.add(mOp.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Without its reinserts the queued delete would empty the section, so the section
            // keeps its rows instead.
            batch.clear();
        }

        return batch;
    }
}
