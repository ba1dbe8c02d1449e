package com.lee.news.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lee.news.provider.NewsReaderContract.Content;
import com.lee.news.provider.NewsReaderContract.Images;
import com.lee.news.provider.NewsReaderContract.Sections;
import com.lee.news.provider.NewsReaderDatabase.Tables;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lee.util.LogUtils.LOGD;

/**
 * Content provider over NewsReaderDatabase for the URIs built by NewsReaderContract. Queries take
 * their WHERE from the URI, so callers pass no selection. Inserts and deletes do not notify; the
 * sync handlers notify once their batch is applied.
 */
public class NewsReaderProvider extends ContentProvider {

    private static final String TAG = LogUtils.makeLogTag("NewsReaderProvider");

    /**
     * Analytics rows older than this are pruned, and only sections selected within it count as
     * recently seen. Analytics created_at is in milliseconds.
     */
    private static final long ANALYTICS_WINDOW = DateUtils.WEEK_IN_MILLIS;

    private static final int CONTENT = 100;
    private static final int CONTENT_PRUNE = 101;
    private static final int CONTENT_ID = 102;
    private static final int CONTENT_ID_IMAGES = 103;
    private static final int CONTENT_ID_KEYWORDS = 104;
    private static final int CONTENT_ID_COMMENTS = 105;
    private static final int IMAGES = 200;
    private static final int IMAGES_ID_FULL = 201;
    private static final int COMMENTS = 300;
    private static final int SECTIONS_ID_CONTENT = 400;
    private static final int ANALYTICS = 500;
    private static final int ANALYTICS_PRUNE = 501;
    private static final int ANALYTICS_SECTIONS = 502;

    /**
     * UriMatcher tries children in the order they were added, so content/prune must come before
     * content/*.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = NewsReaderContract.CONTENT_AUTHORITY;
        sUriMatcher.addURI(authority, "content", CONTENT);
        sUriMatcher.addURI(authority, "content/prune", CONTENT_PRUNE);
        sUriMatcher.addURI(authority, "content/*", CONTENT_ID);
        sUriMatcher.addURI(authority, "content/*/images", CONTENT_ID_IMAGES);
        sUriMatcher.addURI(authority, "content/*/keywords", CONTENT_ID_KEYWORDS);
        sUriMatcher.addURI(authority, "content/*/comments", CONTENT_ID_COMMENTS);
        sUriMatcher.addURI(authority, "images", IMAGES);
        sUriMatcher.addURI(authority, "images/*/full", IMAGES_ID_FULL);
        sUriMatcher.addURI(authority, "comments", COMMENTS);
        sUriMatcher.addURI(authority, "sections/*/content", SECTIONS_ID_CONTENT);
        sUriMatcher.addURI(authority, "analytics", ANALYTICS);
        sUriMatcher.addURI(authority, "analytics/prune", ANALYTICS_PRUNE);
        sUriMatcher.addURI(authority, "analytics/sections", ANALYTICS_SECTIONS);
    }

    /**
     * Columns both tables of the section join have. created_at comes from content, so an item
     * whose content row is missing reads 0 and is synced again.
     */
    private static final ImmutableMap<String, String> SECTION_CONTENT_COLUMNS = ImmutableMap.of(
            "_id", Tables.CONTENT_SECTIONS + "._id",
            "created_at", Tables.CONTENT + ".created_at");

    /**
     * MAX(_id) gives each grouped section one _id, its latest row's, so the grouped cursor still
     * has an _id column.
     */
    private static final ImmutableMap<String, String> RECENT_SECTIONS_COLUMNS = ImmutableMap.of(
            "_id", "MAX(_id)");

    private static final ImmutableMap<String, String> NO_COLUMNS = ImmutableMap.of();

    /**
     * Preview columns and the image version tag each one reads.
     */
    private static final ImmutableMap<String, String> PREVIEW_TAGS = ImmutableMap.of(
            Content.PREVIEW_IMAGE_100, "100",
            Content.PREVIEW_IMAGE_300, "300");

    /**
     * The image_uuid of a content row's first image (lowest image_priority).
     */
    private static final String FIRST_IMAGE_OF_CONTENT = "(SELECT content_images.image_uuid"
            + " FROM content_images WHERE content_images.content_uuid=content.id"
            + " ORDER BY content_images.image_priority LIMIT 1)";

    private NewsReaderDatabase mOpenHelper;

    /**
     * Runs before Application.onCreate, so it takes its context from the provider.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new NewsReaderDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Bind arguments in statement order: the preview columns first, then the WHERE.
        List<String> args = Lists.newArrayList();
        String tables;
        String[] columns;
        String where;
        String groupBy = null;
        String defaultOrder = null;
        String limit = null;

        switch (sUriMatcher.match(uri)) {
            case SECTIONS_ID_CONTENT: {
                // Section rows whose content is not stored are left out.
                tables = Tables.CONTENT_SECTIONS_JOIN_CONTENT;
                // FIRST_IMAGE_OF_CONTENT refers to content.id, so it only works where content is
                // in FROM, as here and in CONTENT_ID. mapColumns must run before the hash is
                // added, since the select list's ? come first.
                columns = mapColumns(projection, SECTION_CONTENT_COLUMNS, FIRST_IMAGE_OF_CONTENT, args);
                where = "content_sections.section_hash=? AND content.id IS NOT NULL";
                args.add(Sections.getSectionHash(uri));
                // Highest section_priority first, unless the caller gives an order.
                defaultOrder = "content_sections.section_priority DESC";
                break;
            }
            case CONTENT_ID: {
                tables = Tables.CONTENT;
                columns = mapColumns(projection, NO_COLUMNS, FIRST_IMAGE_OF_CONTENT, args);
                where = "content.id=?";
                args.add(Content.getContentId(uri));
                break;
            }
            case CONTENT_ID_IMAGES: {
                // One row per linked image, not per version.
                tables = Tables.CONTENT_IMAGES;
                // The preview columns here read the versions of each linked image itself.
                columns = mapColumns(projection, NO_COLUMNS, "content_images.image_uuid", args);
                where = "content_images.content_uuid=?";
                args.add(Content.getContentId(uri));
                defaultOrder = "content_images.image_priority";
                break;
            }
            case CONTENT_ID_COMMENTS: {
                tables = Tables.COMMENTS;
                // The projection is not mapped, so preview names are not resolved here; a null
                // projection selects every column.
                columns = projection;
                where = "content_uuid=?";
                args.add(Content.getContentId(uri));
                defaultOrder = "timestamp DESC";
                break;
            }
            case IMAGES_ID_FULL: {
                // The widest version of the image.
                tables = Tables.IMAGES;
                columns = projection;
                where = "id=?";
                args.add(Images.getImageId(uri));
                // Widest first, and LIMIT 1 keeps only that row.
                defaultOrder = "width DESC";
                limit = "1";
                break;
            }
            case ANALYTICS_SECTIONS: {
                // Each section hash once, most recently selected first.
                tables = Tables.ANALYTICS;
                // imageId is null, so preview names are not mapped for analytics.
                columns = mapColumns(projection, RECENT_SECTIONS_COLUMNS, null, args);
                where = "category=? AND event=? AND created_at>?";
                Collections.addAll(args, "Navigation", "HashSelected",
                        String.valueOf(System.currentTimeMillis() - ANALYTICS_WINDOW));
                groupBy = "message";
                // Groups are ordered by each section's latest selection.
                defaultOrder = "MAX(created_at) DESC";
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown query uri: " + uri);
        }

        // The caller's arguments go last, matching where(), which puts the caller's selection
        // after the URI's condition.
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        // A caller's sortOrder replaces the default entirely. Only IMAGES_ID_FULL sets a limit.
        String sql = SQLiteQueryBuilder.buildQueryString(false, tables, columns,
                where(where, selection), groupBy, null,
                TextUtils.isEmpty(sortOrder) ? defaultOrder : sortOrder, limit);

        Cursor cursor = mOpenHelper.getReadableDatabase()
                .rawQuery(sql, args.toArray(new String[args.size()]));
        // Inserts and deletes here do not notify, so this cursor refreshes only when someone else
        // notifies this uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Always returns a Uri, so a batch goes on past a row the database refused.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)) {
            case CONTENT:
                db.insert(Tables.CONTENT, null, values);
                // The result of db.insert is not checked; the uri is built from the values' UUID
                // even if the row was refused.
                return Content.buildContentUri(values.getAsString(NewsReaderContract.ContentColumns.UUID));
            case IMAGES:
                db.insert(Tables.IMAGES, null, values);
                return Images.buildImageUri(values.getAsString(NewsReaderContract.ImageColumns.UUID));
            case CONTENT_ID_IMAGES:
                // db.insert returns -1 for a refused row, so the returned uri then ends in -1.
                return ContentUris.withAppendedId(uri, db.insert(Tables.CONTENT_IMAGES, null, values));
            case CONTENT_ID_KEYWORDS:
                return ContentUris.withAppendedId(uri, db.insert(Tables.CONTENT_KEYWORDS, null, values));
            case COMMENTS:
                return ContentUris.withAppendedId(uri, db.insert(Tables.COMMENTS, null, values));
            case SECTIONS_ID_CONTENT:
                return ContentUris.withAppendedId(uri, db.insert(Tables.CONTENT_SECTIONS, null, values));
            case ANALYTICS:
                return ContentUris.withAppendedId(uri, db.insert(Tables.ANALYTICS, null, values));
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
    }

    /**
     * Deleting a section's content removes only its link rows. Pruning content removes the items no
     * section links to; the delete triggers take their comments, images, keywords and links along.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)) {
            case SECTIONS_ID_CONTENT: {
                // The section hash goes first, since its ? comes before the caller's selection.
                List<String> args = Lists.newArrayList(Sections.getSectionHash(uri));
                if (selectionArgs != null) {
                    Collections.addAll(args, selectionArgs);
                }
                return db.delete(Tables.CONTENT_SECTIONS,
                        where(NewsReaderDatabase.ContentSections.SECTION_HASH + "=?", selection),
                        args.toArray(new String[args.size()]));
            }
            case CONTENT_PRUNE:
                // The caller's selection and arguments are ignored for a prune.
                return db.delete(Tables.CONTENT, "NOT EXISTS (SELECT 1 FROM content_sections"
                        + " WHERE content_sections.content_uuid=content.id)", null);
            case ANALYTICS_PRUNE:
                // The cutoff is computed now, in milliseconds, as in the ANALYTICS_SECTIONS query.
                return db.delete(Tables.ANALYTICS, "created_at<?",
                        new String[]{String.valueOf(System.currentTimeMillis() - ANALYTICS_WINDOW)});
            default:
                throw new UnsupportedOperationException("Unknown delete uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No URI supports update; every call throws.
        throw new UnsupportedOperationException("Unknown update uri: " + uri);
    }

    /**
     * Nothing resolves the type of these URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Applies the whole batch in one transaction. At an operation that allows a yield, other
     * threads waiting on the database may run; what was applied so far is committed then.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        db.beginTransaction();
        try {
            for (int i = 0; i < operations.size(); i++) {
                ContentProviderOperation operation = operations.get(i);
                // No yield before the first operation. A yield commits the work so far, so a later
                // failure rolls back only the part after the last yield.
                if (i > 0 && operation.isYieldAllowed()) {
                    db.yieldIfContendedSafely();
                }
                // Earlier results are passed in so an operation can use back-references to them.
                results[i] = operation.apply(this, results, i);
            }
            // Reached only when every operation applied. If one throws, endTransaction rolls back
            // the uncommitted part.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LOGD(TAG, "applied " + operations.size() + " operations");
        return results;
    }

    /**
     * Maps requested column names to what the query must select: a name in aliases is read from
     * its expression, preview_100 / preview_300 from that version of the image imageId names, and
     * preview_full from its widest version. Other names pass unchanged. Preview tags are added to
     * args.
     */
    private static String[] mapColumns(String[] projection, ImmutableMap<String, String> aliases,
                                       String imageId, List<String> args) {
        if (projection == null) {
            // A null projection stays null, giving SELECT *; no preview tags are added to args.
            return null;
        }
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if (aliases.containsKey(column)) {
                // The AS keeps the requested name as the cursor's column name.
                columns[i] = aliases.get(column) + " AS " + column;
            } else if (imageId != null && PREVIEW_TAGS.containsKey(column)) {
                // imageId is joined into the SQL, not bound; the callers here pass only constant
                // expressions. One tag per preview column is added in projection order, so [_id,
                // preview_100, preview_300] adds "100" and then "300".
                columns[i] = "(SELECT images.url FROM images WHERE images.id=" + imageId
                        + " AND images.tag=?) AS " + column;
                args.add(PREVIEW_TAGS.get(column));
            } else if (imageId != null && Content.PREVIEW_IMAGE_FULL.equals(column)) {
                // preview_full binds nothing, so no argument is added.
                columns[i] = "(SELECT images.url FROM images WHERE images.id=" + imageId
                        + " ORDER BY images.width DESC LIMIT 1) AS " + column;
            } else {
                // Other names go into the SQL unchanged.
                columns[i] = column;
            }
        }
        return columns;
    }

    /**
     * The URI's condition, AND the caller's selection when one is given.
     */
    private static String where(String uriWhere, String selection) {
        // The parentheses keep an OR in the caller's selection inside it: "a=? OR b=?" becomes
        // "content.id=? AND (a=? OR b=?)".
        return TextUtils.isEmpty(selection) ? uriWhere : uriWhere + " AND (" + selection + ")";
    }
}
