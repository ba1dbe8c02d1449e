/*
 * Turns blox JSON into ContentProviderOperation batches for the news content provider and applies
 * them off the main thread. Subclasses implement init, which may load oldContent and set
 * notificationUri, and parse, which builds the batch, usually with mapBloxValuesToOperation and
 * the keyword and image helpers. parseAndApply calls init, then parse, on an AsyncTask; it then
 * applies the batch, notifies observers and, when given a token, broadcasts a sync event. Static
 * maps, built once when the class loads, tie JSON field names to generic column names. The context
 * lives in a static field that every constructor overwrites, so all instances share the most
 * recent one.
 */
package com.lee.news.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.LogUtils;
import com.lee.util.StopWatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for blox.json parsing
 */
public abstract class BloxJsonHandler {

    private static final String TAG = LogUtils.makeLogTag("BloxJsonHandler");
    protected static Context mContext;
    /**
     * Cursor a subclass may load in init and read during parse; parseAndApply closes it as soon as
     * parse returns or throws.
     */
    protected Cursor oldContent;
    /**
     * Observers of this URI are told after a successful applyBatch; while it is null no
     * notification is sent.
     */
    protected Uri notificationUri;
    /**
     * JSON key to text column. Several keys share a column, e.g. resource_url and video_id both go
     * to cText5. ImmutableMap iterates in insertion order, so when both keys are present the later
     * key's value is the one kept.
     */
    private static ImmutableMap<String, String> bloxJsonToDbTextMappings;
    private static ImmutableMap<String, String> bloxGeoJsonToDbDoubleMappings;
    private static ImmutableMap<String, String> bloxContactJsonToDbTextMappings;
    private static ImmutableMap<String, String> bloxVenueJsonToDbTextMappings;
    private static ImmutableMap<String, String> bloxVenueJsonToDbDoubleMappings;
    /**
     * JSON key to integer column. endtime and yearstarted both map to cInt1, which the
     * relatedAssetCounts total can also write later.
     */
    private static ImmutableMap<String, String> bloxJsonToDbIntegerMappings;
    /**
     * JSON booleans that are stored as 1 or 0.
     */
    private static ImmutableMap<String, String> bloxJsonBooleanToDbIntegerMappings;
    /**
     * Asset types whose counts are summed into a single total.
     */
    public static ImmutableList<String> bloxRelatedAssetCountsJsonToIntegerMappings;
    /**
     * Keys that must exist with a non-empty value, or the item is dropped.
     */
    public static ImmutableList<String> bloxMustHaveMappings;

    /**
     * Runs first on the background thread, before parse, so anything parse relies on must be set
     * up here.
     */
    protected abstract void init();

    /**
     * Builds the full batch from raw JSON; an empty list makes applyBatch write nothing.
     */
    public abstract ArrayList<ContentProviderOperation> parse(String json) throws IOException;

    public BloxJsonHandler(Context context) {
        mContext = context;
    }

    static {

        // Each map is built once and reused by every call to mapBloxValuesToOperation.
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        builder.put("id", "id")
                .put("type", "type")
                .put("title", "title")
                .put("url", "url")
                .put("resource_url", "cText5")
                .put("body", "cTextNoCase1")
                .put("video_id", "cText5")
                .put("website", "cText2")
                .put("cost", "cText3")
                .put("permalink", "cText1")
                .put("byline", "cText2")
                .put("subhead", "cText3")
                .put("prologue", "cText4")
                .put("schedule", "cText1")
                .put("description", "cTextNoCase1")
                .put("business_id", "cText1")
                .put("address1", "cText3")
                .put("address2", "cText4")
                .put("city", "cText5")
                .put("state", "cText6")
                .put("zipCode", "cText7")
                .put("phone", "cText8")
                .put("canonical", "canonical")
                .put("sections", "sections")
                .put("keywords", "keywords")
                .put("internalKeywords", "internal_keywords");
        bloxJsonToDbTextMappings = builder.build();

        builder = ImmutableMap.builder();
        builder.put("latitude", "latitude")
                .put("longitude", "longitude");
        bloxGeoJsonToDbDoubleMappings = builder.build();

        builder = ImmutableMap.builder();
        builder.put("name", "cText4")
                .put("phone", "cText5")
                .put("email", "cText6")
                .put("screen_name", "cText7")
                .put("avatar", "cText8");
        bloxContactJsonToDbTextMappings = builder.build();

        builder = ImmutableMap.builder();
        builder.put("uuid", "cText9")
                .put("logo", "cText10")
                .put("name", "cText11")
                .put("url", "cText12")
                .put("address", "cText13")
                .put("city", "cText14")
                .put("state", "cText15")
                .put("zip", "cText16");
        bloxVenueJsonToDbTextMappings = builder.build();

        builder = ImmutableMap.builder();
        builder.put("latitude", "cDouble1")
                .put("longitude", "cDouble2");
        bloxVenueJsonToDbDoubleMappings = builder.build();

        builder = ImmutableMap.builder();
        builder.put("starttime", "starttime")
                .put("revision", "revision")
                .put("lastupdated", "last_updated")
                .put("commentCount", "cInt3")
                .put("endtime", "cInt1")
                .put("duration", "cInt4")
                .put("yearstarted", "cInt1")
                .put("featuredPriority", "cInt2");
        bloxJsonToDbIntegerMappings = builder.build();

        builder = ImmutableMap.builder();
        builder.put("supportsComments", "cInt2")
                .put("recur", "cInt5");
        bloxJsonBooleanToDbIntegerMappings = builder.build();

        bloxRelatedAssetCountsJsonToIntegerMappings = ImmutableList.of("article", "audio",
                "link", "youtube", "gallery");

        bloxMustHaveMappings = ImmutableList.of("id", "type", "starttime", "title", "url");
    }

    protected void notifyChange() {
        if (notificationUri != null) {
            mContext.getContentResolver().notifyChange(notificationUri, null);
        }
    }

    /**
     * Passes no sync token, so no sync broadcast is sent.
     */
    public final void parseAndApply(final String json) {
        parseAndApply(json, null);
    }

    /**
     * Returns at once; all the work runs on an AsyncTask in a fixed order: init loads state, parse
     * uses it, the cursor is closed, the batch is applied, then observers are notified.
     */
    public final void parseAndApply(final String json, final String syncToken) {

        final ContentResolver resolver = mContext.getContentResolver();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    StopWatch clock = StopWatch.startEvent(TAG, "parseAndApply");

                    init();

                    clock.checkPoint("init done");

                    ArrayList<ContentProviderOperation> batch = parse(json);

                    // the old content loaded by init() is only needed while parsing
                    if (oldContent != null) {
                        oldContent.close();
                    }

                    clock.checkPoint("parsed batch size: " + batch.size());

                    // A failing operation raises OperationApplicationException. The exception is
                    // logged and the notification step is skipped.
                    resolver.applyBatch("com.iowapoliticsnow.news.provider", batch);

                    clock.checkPoint("applyBatch");

                    // Reached only after applyBatch returns, so observers are never told about a
                    // batch that threw.
                    notifyChange();

                    clock.checkPoint("notifyChange");

                    clock.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    LogUtils.LOGE(TAG, "RemoteException: " + e.getMessage());
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                    LogUtils.LOGE(TAG, "OperationApplicationException: " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.LOGE(TAG, "IOException: " + e.getMessage());
                } finally {
                    // Also released when parse throws before the close above.
                    if (oldContent != null) {
                        oldContent.close();
                    }
                }
                // Sent after every attempt, including ones that ended in a caught exception.
                // Listeners learn that the sync ended, but not whether it succeeded.
                sendSyncBroadcast(syncToken, "sync_complete");
                return null;
            }
        }.execute();
    }

    /**
     * Does nothing without a token. The token and event name travel as extras so a receiver can
     * match the event to its request.
     */
    private void sendSyncBroadcast(String syncToken, String syncEvent) {
        if (syncToken != null) {
            Intent mSyncBroadcast = new Intent("com.iowapoliticsnow.news.action.SYNC_EVENT");
            mSyncBroadcast.putExtra("com.iowapoliticsnow.news.extra.SYNC_TOKEN", syncToken);
            mSyncBroadcast.putExtra("com.iowapoliticsnow.news.extra.SYNC_EVENT", syncEvent);
            mContext.sendBroadcast(mSyncBroadcast);
        }
    }

    /**
     * Queues one keyword-row insert per entry of keywords and of internalKeywords, each tied to
     * the item id and stamped with the current time.
     */
    public ArrayList<ContentProviderOperation> generateKeywordOperations(JSONObject mJson) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        try {
            String contentId = mJson.getString("id");

            // A missing array adds no rows. A value that is not an array throws, which also skips
            // internalKeywords but keeps any rows already queued.
            if (mJson.has("keywords")) {
                JSONArray mKeys = mJson.getJSONArray("keywords");

                for (int i = 0; i < mKeys.length(); i++) {
                    String value = mKeys.getString(i);
                    ContentProviderOperation.Builder mOp = ContentProviderOperation
                            .newInsert(NewsReaderContract.Content.buildKeywordsDirUri(contentId))
                            .withValue("created_at", getTime())
                            .withValue("content_uuid", contentId)
                            .withValue("keyword", value);
                    batch.add(mOp.build());
                }
            }
            if (mJson.has("internalKeywords")) {
                JSONArray mKeys = mJson.getJSONArray("internalKeywords");

                for (int i = 0; i < mKeys.length(); i++) {
                    String value = mKeys.getString(i);
                    ContentProviderOperation.Builder mOp = ContentProviderOperation
                            .newInsert(NewsReaderContract.Content.buildKeywordsDirUri(contentId))
                            .withValue("created_at", getTime())
                            .withValue("content_uuid", contentId)
                            .withValue("keyword", value);
                    // Only the last internal keyword lets the provider yield its transaction after
                    // it.
                    if (i + 1 == mKeys.length()) mOp.withYieldAllowed(true);

                    batch.add(mOp.build());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch;
    }

    /**
     * Handles only the image at index 0, because of the i < 1 bound, giving it priority 0.
     * generateRestImagesOperations covers index 1 onward, so calling both handles each image once:
     * with three images, index 0 is handled here and indexes 1 and 2 there.
     */
    public ArrayList<ContentProviderOperation> generateFirstImagesOperations(JSONObject mJson) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        try {
            String contentId = mJson.getString("id");

            if (mJson.has("images")) {
                JSONArray mImages = mJson.getJSONArray("images");
                for (int i = 0; i < mImages.length() && i < 1; i++) {
                    JSONObject mImage = mImages.getJSONObject(i);
                    batch.addAll(generateImagesOperations(mImage, contentId, i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch;
    }

    /**
     * Handles every image after the first, passing each one's array index on as its priority.
     */
    public ArrayList<ContentProviderOperation> generateRestImagesOperations(JSONObject mJson) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        try {
            String contentId = mJson.getString("id");

            if (mJson.has("images")) {
                JSONArray mImages = mJson.getJSONArray("images");
                for (int i = 1; i < mImages.length(); i++) {
                    JSONObject mImage = mImages.getJSONObject(i);
                    batch.addAll(generateImagesOperations(mImage, contentId, i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch;
    }

    /**
     * Builds one Images row per entry in versions, then one row linking the image id to the
     * content item with imageIndex as its priority.
     */
    public ArrayList<ContentProviderOperation> generateImagesOperations(JSONObject mImage, String contentId, int imageIndex) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        try {

            String uuid;
            if(mImage.has("id")) {
                uuid = mImage.getString("id");
            } else {
                // An image without its own id gets one derived from the item, e.g. content abc at
                // index 2 gives abc_image_2, so repeated syncs produce the same id.
                uuid = contentId + "_image_" + imageIndex;
            }

            // Both keys are required: if either is missing, the exception comes before anything is
            // queued, so the image yields no rows at all.
            String description = mImage.getString("description");
            String byline = mImage.getString("byline");

            JSONObject mVersions = mImage.getJSONObject("versions");
            // Each version key becomes the row's tag, and all the rows share the image id.
            Iterator<String> iVersion = mVersions.keys();

            while (iVersion.hasNext()) {

                String key = iVersion.next();

                // getString also returns JSON numbers in text form, so height and width may arrive
                // as numbers or as numeric strings.
                int height = Integer.parseInt(mVersions.getJSONObject(key).getString("height"));
                int width = Integer.parseInt(mVersions.getJSONObject(key).getString("width"));
                String url = mVersions.getJSONObject(key).getString("url");

                ContentProviderOperation.Builder mOp = ContentProviderOperation
                        .newInsert(NewsReaderContract.Images.CONTENT_URI)
                        .withValue("created_at", getTime())
                        .withValue("id", uuid)
                        .withValue("height", height)
                        .withValue("width", width)
                        .withValue("url", url)
                        .withValue("tag", key);

                // Empty strings are left out of the row rather than stored.
                if (!byline.isEmpty())
                    mOp.withValue("byline", byline);
                if (!description.isEmpty())
                    mOp.withValue("description", description);

                batch.add(mOp.build());
            }

            // link the image to its content item
            ContentProviderOperation.Builder rOp = ContentProviderOperation
                    .newInsert(NewsReaderContract.Content.buildImagesDirUri(contentId))
                    .withValue("created_at", getTime())
                    .withValue("content_uuid", contentId)
                    .withValue("image_priority", imageIndex)
                    .withValue("image_uuid", uuid);
            // Queued after all version rows. If a version throws, this link row is skipped but the
            // version rows already queued are kept.
            batch.add(rOp.build());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch;
    }

    /**
     * Seconds since the epoch, truncated to int: 1,600,000,000,500 ms gives 1,600,000,000. Used
     * for created_at and for section priorities.
     */
    protected static int getTime() {
        return (int) (new Date().getTime() / 1000);
    }

    /**
     * String.matches requires the whole type to match, so article passes but articles or Article
     * do not. A missing type is logged and gives false.
     */
    public static boolean isBloxItemOfAcceptedType(JSONObject bloxItem) {
        String allowedTypes = "(article|link|youtube|collection|event|business)";
        boolean match = false;

        try {
            String type = bloxItem.getString("type");
            match = type.matches(allowedTypes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return match;
    }

    /**
     * Fills the builder passed in and returns it, or returns null when the item is to be skipped;
     * callers must check for null before calling build.
     */
    public static ContentProviderOperation.Builder mapBloxValuesToOperation(JSONObject mJson,
                                                                           ContentProviderOperation.Builder mOp) {
        if (!BloxJsonHandler.isBloxItemOfAcceptedType(mJson)) return null;

        // every required field must be present and non-empty
        for (String requiredKey : bloxMustHaveMappings) {
            if (!mJson.has(requiredKey))
                return null;

            try {
                String value = mJson.getString(requiredKey);
                if (value.isEmpty())
                    return null;
            } catch (JSONException e) {
                return null;
            }
        }

        // Copies each present, non-empty text field. A field that throws is logged and skipped
        // without affecting the others.
        for (String key : bloxJsonToDbTextMappings.keySet()) {
            if (mJson.has(key)) {
                try {
                    String value = mJson.getString(key);
                    if (!value.isEmpty()) {
                        mOp.withValue(bloxJsonToDbTextMappings.get(key), value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        for (String key : bloxJsonToDbIntegerMappings.keySet()) {
            if (mJson.has(key)) {
                try {
                    // Empty strings are skipped. getInt accepts numbers and numeric strings, so a
                    // non-numeric value throws and only that field is dropped.
                    if (!mJson.getString(key).isEmpty()) {
                        int value = mJson.getInt(key);
                        mOp.withValue(bloxJsonToDbIntegerMappings.get(key), value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        for (String key : bloxJsonBooleanToDbIntegerMappings.keySet()) {
            if (mJson.has(key)) {
                try {
                    if (!mJson.getString(key).isEmpty()) {
                        // getBoolean accepts a JSON boolean or the strings true and false; true is
                        // stored as 1.
                        boolean value = mJson.getBoolean(key);
                        mOp.withValue(bloxJsonBooleanToDbIntegerMappings.get(key), value ? 1 : 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Unlike the flat loops above, the try wraps the whole loop, so an exception on one key
        // stops the remaining keys of that object from being read.
        if (mJson.has("geolocation")) {
            try {
                JSONObject mObj = mJson.getJSONObject("geolocation");
                for (String key : bloxGeoJsonToDbDoubleMappings.keySet()) {
                    if (mObj.has(key) && !mObj.getString(key).isEmpty()) {
                        Double value = mObj.getDouble(key);
                        mOp.withValue(bloxGeoJsonToDbDoubleMappings.get(key), value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mJson.has("contact")) {
            try {
                JSONObject mObj = mJson.getJSONObject("contact");
                for (String key : bloxContactJsonToDbTextMappings.keySet()) {
                    if (mObj.has(key) && !mObj.getString(key).isEmpty()) {
                        String value = mObj.getString(key);
                        if (!value.isEmpty())
                            mOp.withValue(bloxContactJsonToDbTextMappings.get(key), value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mJson.has("venue")) {
            try {
                JSONObject mObj = mJson.getJSONObject("venue");
                for (String key : bloxVenueJsonToDbTextMappings.keySet()) {
                    if (mObj.has(key) && !mObj.getString(key).isEmpty()) {
                        String value = mObj.getString(key);
                        if (!value.isEmpty())
                            mOp.withValue(bloxVenueJsonToDbTextMappings.get(key), value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Venue is read a second time for its coordinates, so an exception among the venue text
        // fields does not prevent latitude and longitude from being tried.
        if (mJson.has("venue")) {
            try {
                JSONObject mObj = mJson.getJSONObject("venue");
                for (String key : bloxVenueJsonToDbDoubleMappings.keySet()) {
                    if (mObj.has(key) && !mObj.getString(key).isEmpty()) {
                        Double value = mObj.getDouble(key);
                        mOp.withValue(bloxVenueJsonToDbDoubleMappings.get(key), value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mJson.has("relatedAssetCounts")) {
            try {
                // Sums the listed counts, e.g. article 2 and gallery 1 give 3. A total of zero
                // leaves cInt1 untouched; a positive total overwrites any cInt1 value set by the
                // integer mappings.
                int count = 0;
                JSONObject mObj = mJson.getJSONObject("relatedAssetCounts");
                for (String key : bloxRelatedAssetCountsJsonToIntegerMappings) {
                    if (mObj.has(key) && !mObj.getString(key).isEmpty()) {
                        int value = mObj.getInt(key);
                        count += value;
                    }
                }
                if (count > 0)
                    mOp.withValue("cInt1", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set last on every item that was accepted.
        mOp.withValue("created_at", getTime());

        return mOp;
    }
}
