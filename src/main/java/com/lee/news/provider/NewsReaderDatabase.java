/*
 * Defines and maintains the SQLite schema for locally stored news content through
 * SQLiteOpenHelper. The platform calls onCreate when the database has no schema yet, and onUpgrade
 * when the stored version is below DATABASE_VERSION; onUpgrade drops everything and reruns
 * onCreate. Content rows are keyed by a text id, and the comments, content_images,
 * content_keywords and content_sections tables point at that id. Triggers remove those dependent
 * rows when content is deleted. The nested interfaces hold the table, column and trigger names
 * that the SQL strings are built from.
 */
package com.lee.news.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lee.util.LogUtils;

/**
 * SQLite helper that creates and upgrades the news reader database.
 */
public class NewsReaderDatabase extends SQLiteOpenHelper {
    
    private static final String TAG = LogUtils.makeLogTag( "NewsReaderDatabase" );
    private static final String DATABASE_NAME = "newsreader.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards all stored rows rather
     * than migrating them.
     */
    private static final int DATABASE_VERSION = 120;
    
    public interface Tables {

        String ANALYTICS = "analytics";
        String COMMENTS = "comments";
        String CONTENT = "content";
        String CONTENT_IMAGES = "content_images";
        String CONTENT_KEYWORDS = "content_keywords";
        String CONTENT_SECTIONS = "content_sections";
        String IMAGES = "images";
        /**
         * LEFT OUTER JOIN keeps link rows whose image is absent, with the image columns read as
         * null. Images are unique per (id, tag), so one content_images row can join to several
         * images rows, one per tag.
         */
        String CONTENT_IMAGES_JOIN_IMAGES = "content_images "
                + "LEFT OUTER JOIN images ON images.id=content_images.image_uuid";
        /**
         * Joins on the content text id, not the _id row key. A section link with no matching
         * content still yields a row, with null content columns.
         */
        String CONTENT_SECTIONS_JOIN_CONTENT = "content_sections "
                + "LEFT OUTER JOIN content ON content.id=content_sections.content_uuid";
    }

    /**
     * Column suffixes pointing at the text id column of the parent table, not at _id. SQLite only
     * enforces such references when foreign key support is turned on for the connection.
     */
    private interface References {

        String CONTENT_UUID = "REFERENCES " + Tables.CONTENT + "(id)";
        String IMAGE_UUID = "REFERENCES " + Tables.IMAGES + "(id)";
    }

    /**
     * Table-qualified columns for the trigger WHERE clauses, where they are compared against
     * old.id or old.image_uuid of the deleted row.
     */
    private interface Qualified {

        String COMMENTS_CONTENT_UUID = Tables.COMMENTS + ".content_uuid";
        String CONTENT_IMAGES_CONTENT_UUID = Tables.CONTENT_IMAGES + "."
                + ContentImages.CONTENT_UUID;
        String CONTENT_KEYWORDS_CONTENT_UUID = Tables.CONTENT_KEYWORDS + "."
                + ContentKeyword.CONTENT_UUID;
        String CONTENT_SECTIONS_CONTENT_UUID = Tables.CONTENT_SECTIONS + "."
                + ContentSections.CONTENT_UUID;
        String IMAGES_IMAGE_UUID = Tables.IMAGES + ".id";
    }

    /**
     * Named so that onUpgrade can drop each trigger by the same name it was created with.
     */
    private interface Triggers {

        String COMMENTS_DELETE = "comments_delete";
        String CONTENT_IMAGES_DELETE = "content_images_delete";
        String IMAGES_DELETE = "images_delete";
        String CONTENT_KEYWORDS_DELETE = "content_keywords_delete";
        String CONTENT_SECTIONS_DELETE = "content_sections_delete";
    }

    /**
     * The constant CONTENT_PRIORITY names the section_priority column. Each (content_uuid,
     * section_hash) pair is unique.
     */
    public interface ContentSections {

        String CONTENT_PRIORITY = "section_priority";
        String CONTENT_UUID = "content_uuid";
        String CREATED_AT = "created_at";
        String SECTION_HASH = "section_hash";
    }

    /**
     * Each row links one content id to one image id with a priority, unique per pair.
     */
    public interface ContentImages {

        String CONTENT_UUID = "content_uuid";
        String CREATED_AT = "created_at";
        String IMAGE_PRIORITY = "image_priority";
        String IMAGE_UUID = "image_uuid";
    }

    /**
     * KEYWORD_NAME maps to the keyword column, which is unique together with content_uuid.
     */
    public interface ContentKeyword {

        String CONTENT_UUID = "content_uuid";
        String CREATED_AT = "created_at";
        String KEYWORD_NAME = "keyword";
    }
    
    /**
     * A null cursor factory selects the default cursors. The file is only created or upgraded when
     * a database is first requested from this helper.
     */
    public NewsReaderDatabase( Context context ) {

        super( context, DATABASE_NAME, null, DATABASE_VERSION );
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so a failing statement leaves no partial
     * schema. Tables come before triggers because CREATE TRIGGER needs its ON table to exist.
     */
    @Override
    public void onCreate( SQLiteDatabase db ) {

        LogUtils.LOGD( TAG, "creating database" );
        
        // Inserting an existing id deletes the old row and inserts the new one with a fresh _id.
        // SQLite fires delete triggers for such a replacement only when recursive triggers are
        // enabled, so by default the linked rows survive it.
        db.execSQL( "CREATE TABLE " + Tables.CONTENT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "created_at INTEGER NOT NULL,"
                + "id TEXT NOT NULL,"
                + "type TEXT NOT NULL,"
                + "starttime INTEGER NOT NULL,"
                + "revision INTEGER NOT NULL DEFAULT 0,"
                + "latitude DOUBLE,"
                + "longitude DOUBLE,"
                + "last_updated INTEGER,"
                + "title TEXT NOT NULL,"
                + "url TEXT NOT NULL,"
                + "cInt1 INTEGER,"
                + "cInt2 INTEGER,"
                + "cInt3 INTEGER,"
                + "cInt4 INTEGER,"
                + "cInt5 INTEGER,"
                + "cDouble1 DOUBLE,"
                + "cDouble2 DOUBLE,"
                + "cTextNoCase1 TEXT,"
                + "cText1 TEXT,"
                + "cText2 TEXT,"
                + "cText3 TEXT,"
                + "cText4 TEXT,"
                + "cText5 TEXT,"
                + "cText6 TEXT,"
                + "cText7 TEXT,"
                + "cText8 TEXT,"
                + "cText9 TEXT,"
                + "cText10 TEXT,"
                + "cText11 TEXT,"
                + "cText12 TEXT,"
                + "cText13 TEXT,"
                + "cText14 TEXT,"
                + "cText15 TEXT,"
                + "cText16 TEXT,"
                + "canonical TEXT,"
                + "sections TEXT,"
                + "keywords TEXT,"
                + "internal_keywords TEXT,"

                + "UNIQUE (id) ON CONFLICT REPLACE)");

        // One image id can have several rows, for example one per tag. Repeating an (id, tag) pair
        // replaces the earlier row.
        db.execSQL("CREATE TABLE " + Tables.IMAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "created_at INTEGER NOT NULL,"
                + "id TEXT NOT NULL,"
                + "description TEXT,"
                + "byline TEXT,"
                + "url TEXT NOT NULL,"
                + "width INTEGER NOT NULL,"
                + "height INTEGER NOT NULL,"
                + "tag TEXT NOT NULL,"

                + "UNIQUE (id,tag) ON CONFLICT REPLACE)");

        // A comment is identified by content id, username and timestamp. Re-inserting the same
        // triple replaces the earlier body and avatar.
        db.execSQL("CREATE TABLE " + Tables.COMMENTS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "created_at INTEGER NOT NULL,"

                + "content_uuid"
                + " TEXT NOT NULL " + References.CONTENT_UUID + ","
                + "username TEXT NOT NULL,"
                + "avatar TEXT,"
                + "timestamp INTEGER NOT NULL,"
                + "body TEXT NOT NULL,"
                + "UNIQUE (content_uuid,username,timestamp) ON CONFLICT REPLACE)");

        // Re-linking the same content and image pair replaces the row, which is how image_priority
        // can be changed without a duplicate.
        db.execSQL("CREATE TABLE " + Tables.CONTENT_IMAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ContentImages.CREATED_AT + " INTEGER NOT NULL,"
                + ContentImages.CONTENT_UUID
                + " TEXT NOT NULL " + References.CONTENT_UUID + ","
                + ContentImages.IMAGE_UUID
                + " TEXT NOT NULL " + References.IMAGE_UUID + ","
                + ContentImages.IMAGE_PRIORITY + " INTEGER NOT NULL,"
                + "UNIQUE (" + ContentImages.CONTENT_UUID + ","
                + ContentImages.IMAGE_UUID + ") ON CONFLICT REPLACE)");

        // A repeated keyword for the same content replaces the earlier row, so each keyword is
        // stored once per content item.
        db.execSQL("CREATE TABLE " + Tables.CONTENT_KEYWORDS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ContentKeyword.CREATED_AT + " INTEGER NOT NULL,"
                + ContentKeyword.CONTENT_UUID
                + " TEXT NOT NULL " + References.CONTENT_UUID + ","
                + ContentKeyword.KEYWORD_NAME + " TEXT NOT NULL ,"
                + "UNIQUE (" + ContentKeyword.CONTENT_UUID + ","
                + ContentKeyword.KEYWORD_NAME + ") ON CONFLICT REPLACE)");

        // A repeated section hash for the same content replaces the earlier row, updating its
        // priority.
        db.execSQL("CREATE TABLE " + Tables.CONTENT_SECTIONS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ContentSections.CREATED_AT + " INTEGER NOT NULL,"
                + ContentSections.CONTENT_UUID
                + " TEXT NOT NULL " + References.CONTENT_UUID + ","
                + ContentSections.SECTION_HASH + " TEXT NOT NULL,"
                + ContentSections.CONTENT_PRIORITY + " INTEGER NOT NULL,"
                + "UNIQUE (" + ContentSections.CONTENT_UUID + ","
                + ContentSections.SECTION_HASH + ") ON CONFLICT REPLACE)");

        // There is no unique key and no trigger here, so every insert adds a row, and none are
        // removed when content is deleted.
        db.execSQL("CREATE TABLE " + Tables.ANALYTICS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "created_at INTEGER NOT NULL,"
                + "category TEXT NOT NULL,"
                + "event TEXT NOT NULL,"
                + "message TEXT)");

        // This trigger and the ones on content_images, content_keywords and content_sections fire
        // after each content row is deleted. They remove dependent rows whose content_uuid equals
        // the deleted row's text id (old.id), not its _id.
        db.execSQL("CREATE TRIGGER " + Triggers.COMMENTS_DELETE + " AFTER"
                + " DELETE ON " + Tables.CONTENT + " BEGIN"
                + " DELETE FROM " + Tables.COMMENTS
                + "  WHERE " + Qualified.COMMENTS_CONTENT_UUID + "=old."
                + "id"
                + "; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.CONTENT_IMAGES_DELETE + " AFTER"
                + " DELETE ON " + Tables.CONTENT + " BEGIN"
                + " DELETE FROM " + Tables.CONTENT_IMAGES
                + "  WHERE " + Qualified.CONTENT_IMAGES_CONTENT_UUID + "=old."
                + "id"
                + "; END;");
        // Second-level cascade: deleting a content_images row, directly or through the trigger
        // above, deletes every images row with that image id, across all tags. Example: deleting
        // content A removes its link to image X, which then removes X's rows for every tag.
        db.execSQL("CREATE TRIGGER " + Triggers.IMAGES_DELETE + " AFTER"
                + " DELETE ON " + Tables.CONTENT_IMAGES + " BEGIN"
                + " DELETE FROM " + Tables.IMAGES
                + "  WHERE " + Qualified.IMAGES_IMAGE_UUID + "=old."
                + ContentImages.IMAGE_UUID
                + "; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.CONTENT_KEYWORDS_DELETE + " AFTER"
                + " DELETE ON " + Tables.CONTENT + " BEGIN"
                + " DELETE FROM " + Tables.CONTENT_KEYWORDS
                + "  WHERE " + Qualified.CONTENT_KEYWORDS_CONTENT_UUID + "=old."
                + "id"
                + "; END;");

        db.execSQL("CREATE TRIGGER " + Triggers.CONTENT_SECTIONS_DELETE + " AFTER"
                + " DELETE ON " + Tables.CONTENT + " BEGIN"
                + " DELETE FROM " + Tables.CONTENT_SECTIONS
                + "  WHERE " + Qualified.CONTENT_SECTIONS_CONTENT_UUID + "=old."
                + "id"
                + "; END;");
        LogUtils.LOGD( TAG, "created database" );
    }

    /**
     * oldVersion and newVersion are not consulted. An upgrade from any earlier version wipes every
     * table, including analytics, and rebuilds them empty.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {

        // Drops everything and recreates the schema from scratch
        LogUtils.LOGD( TAG, "upgrade start" );
        // IF EXISTS lets the drops pass even when a table is already gone, such as after a partly
        // applied schema.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTENT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COMMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ANALYTICS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTENT_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTENT_SECTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTENT_KEYWORDS);
        // SQLite also removes a table's triggers when the table is dropped, so these IF EXISTS
        // drops succeed whether or not the triggers remain.
        db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.COMMENTS_DELETE);
        db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.CONTENT_KEYWORDS_DELETE);
        db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.CONTENT_IMAGES_DELETE);
        db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.IMAGES_DELETE);
        db.execSQL("DROP TRIGGER IF EXISTS " + Triggers.CONTENT_SECTIONS_DELETE);
        // Recreates the tables and triggers within the same upgrade transaction, after which the
        // helper records DATABASE_VERSION.
        onCreate(db);
        LogUtils.LOGD( TAG, "upgrade done" );
    }

    /**
     * Removes the database file by name through the Context. A helper that opens it afterwards
     * finds no schema and runs onCreate again.
     */
    public static void deleteDatabase( Context context ) {

        context.deleteDatabase( DATABASE_NAME );
    }

}
