package com.lee.news.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider contract: authority, URIs and column names
 */
public class NewsReaderContract {

    // Content provider authority
    public static final String CONTENT_AUTHORITY = "com.iowapoliticsnow.news.provider";

    // Base content provider URI
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // Paths appended to the content URIs
    private static final String PATH_SECTIONS = "sections";
    /**
     * Path segments that sit under a base path, or under an id, to make the URIs built below.
     */
    private static final String PATH_CONTENT = "content";
    private static final String PATH_IMAGES = "images";
    private static final String PATH_KEYWORDS = "keywords";
    private static final String PATH_COMMENTS = "comments";
    private static final String PATH_ANALYTICS = "analytics";
    private static final String PATH_RELATED = "related";

    /**
     * Marks the full-size variant of an image URI.
     */
    private static final String PATH_FULL_SIZE = "full";
    /**
     * Appended to a table URI to form its prune URI.
     */
    private static final String PATH_PRUNE = "prune";

    /**
     * Constants only; this class is never instantiated.
     */
    private NewsReaderContract() {

    }

    /**
     * Mixed into every table class below, so each table has a created_at column.
     */
    interface SyncColumns {
        String CREATED_AT = "created_at";
    }

    /**
     * Comment rows store content_uuid, which links each comment to a content row by its id.
     */
    interface CommentColumns {
        String BODY = "body";
        String CONTENT_UUID = "content_uuid";
        String TIMESTAMP = "timestamp";
        String USER_NAME = "username";
        String USER_AVATAR = "avatar";
    }

    /**
     * Common fields related to BLOXINCLUDE-type assets
     */
    public interface CustomDimensionsColumns {

        /** Asset UUID / content identifier */
        String CONTENT_ID = "id";

        /** Section membership */
        String SECTIONS = "sections";

        /** Publication timestamp, in milliseconds since January 1, 1970 UTC */
        String PUBLICATION = "starttime";

        /** Content timeliness identifier (time in milliseconds since January, 1970 UTC) */
        String CANONICAL = "canonical";

        /** Keyword classifiers */
        String KEYWORDS = "keywords";

        /** **Free content** keyword classifiers */
        String INTERNAL_KEYWORDS = "internal_keywords";

        /** Unique identifying name of asset */
        String ASSET_TYPE = "type";

        /** Headline */
        String HEADLINE = "title";

        /** For triggering Twitter / Facebook button */
        String URL = "url";

        /** Byline / Content Providers */
        String BYLINE = "cText2";
    }

    /**
     * Editorial-oriented fields
     * <p>
     * from BLOXINCLUDE
     */
    public interface EditorialColumns {


        /** Permanent link for sharing content */
        String PERMALINK = "cText1";

        /** Secondary byline / title */
        String SUBHEAD = "cText3";

        /** ATOM Prologue field */
        String PROLOGUE = "cText4";

        /** Count of related asset IDs */
        String RELATED_ASSET_COUNT = "cInt1";

        /** Boolean flag indicating whether comments are supported for this asset */
        String SUPPORTS_COMMENTS = "cInt2";

        /** Count of comments currently associated with this asset */
        String COMMENT_COUNT = "cInt3";
    }

    /**
     * Fields exposed by events, but not by other content types
     * <p>
     * from BLOXINCLUDE
     */
    public interface EventColumns {
        /**
         * Event locale / informational use only
         * <p/>
         * e.g. 7:00 PM, February 10, 2012
         */
        String SCHEDULE = "cText1";

        /** Event locale / informational use only */
        String COST = "cText3";

        /** Event website */
        String WEBSITE = "cText2";

        /** Event body */
        String BODY = "cTextNoCase1";

        /** Event end date, in seconds since January 1, 1970 UTC */
        String ENDTIME = "cInt1";

        /** Boolean flag indicating whether comments are supported for this asset */
        String SUPPORTS_COMMENTS = "cInt2";

        /** Count of comments currently associated with this asset */
        String COMMENT_COUNT = "cInt3";

        /** Number of days between this and next event occurrence, or zero for singular events */
        String RECUR = "cInt5";

        /** Duration in minutes */
        String DURATION = "cInt4";

        /** Event sponsor's name */
        String CONTACT_NAME = "cText4";

        /** Event sponsor's phone */
        String CONTACT_PHONE = "cText5";

        /** Event sponsor's email */
        String CONTACT_EMAIL = "cText6";

        /** Event sponsor's screen name */
        String CONTACT_SCREEN_NAME = "cText7";

        /** Event sponsor's avatar image */
        String CONTACT_AVATAR = "cText8";

        /** Event venue GUID */
        String VENUE_ID = "cText9";

        /** Event venue name */
        String VENUE_NAME = "cText11";

        /** Event venue logo */
        String VENUE_LOGO = "cText10";

        /** Event venue URL */
        String VENUE_URL = "cText12";

        /** Event venue latitude */
        String VENUE_LATITUDE = "cDouble1";

        /** Event venue longitude */
        String VENUE_LONGITUDE = "cDouble2";

        /** Event address */
        String VENUE_ADDRESS = "cText13";

        /** Event city */
        String VENUE_CITY = "cText14";

        /** Event state */
        String VENUE_STATE = "cText15";

        /** Event zip code */
        String VENUE_ZIP = "cText16";


    }

    /**
     * Fields exposed by Business assets
     */
    public interface BusinessColumns {

        /** BLOXINCLUDE guid */
        String BUSINESS_ID = "cText1";

        /** A definitive sorting ranking w/ 0 being least important and 3 being most. */
        String FEATURED_PRIORITY = "cInt2";

        /** Business website */
        String WEBSITE = "cText2";

        /** Primary Street Address */
        String ADDRESS_1 = "cText3";

        /** Secondary Street Address */
        String ADDRESS_2 = "cText4";

        /** City */
        String CITY = "cText5";

        /** State */
        String STATE = "cText6";

        /** Zip Code */
        String ZIP = "cText7";

        /** Business phone */
        String PHONE = "cText8";

        /** Description */
        String DESCRIPTION = "cTextNoCase1";

        /** Year Started */
        String YEAR_STARTED = "cInt1";
    }

    /**
     * HTML-oriented fields
     * <p>
     * Not present in BLOXINCLUDE assets
     */
    public interface HtmlColumns {
        /** Rich-text body */
        String BODY = "cTextNoCase1";
    }

    /**
     * Audio-oriented fields
     * <p>
     * Not present in BLOXINCLUDE assets
     */
    public interface AudioColumns {
        /**
         * Shares cText5 with YOUTUBE_ID. The meaning of a generic column depends on the asset
         * type.
         */
        String AUDIO_URL = "cText5";
    }

    /**
     * Video-oriented fields
     * <p>
     * Not present in BLOXINCLUDE assets
     */
    public interface YoutubeColumns {
        /**
         * The same physical column as AUDIO_URL.
         */
        String YOUTUBE_ID = "cText5";
    }

    /**
     * Article-oriented fields
     * <p>
     * Not present in BLOXINCLUDE assets
     */
    public interface ArticleColumns {
        /**
         * Same column as HtmlColumns.BODY and EventColumns.BODY.
         */
        String BODY = "cTextNoCase1";
    }

    /**
     * Fields common to all CustomDimension data objects
     */
    public interface DatabaseColumns {

        /**
         * Same column name as ContentColumns.UUID and ImageColumns.UUID.
         */
        String UUID = "id";

        /** General classifier */
        String TYPE = "type";

        /** Core taxonomic classifiers */
        String SECTIONS = "sections";

        /** Publication timestamp, in milliseconds since January 1, 1970 UTC */
        String STARTTIME = "starttime";

        /**
         * Date asset was most recently updated, in space-separated format
         * <p/>
         * e.g. 2012-02-10 14:29:59
         */
        String LAST_UPDATED = "last_updated";

        /** Unix timestamp / date of most recent import */
        String REVISION = "revision";

        /** Content timeliness identifier (time in milliseconds since January, 1970 UTC) */
        String CANONICAL = "canonical";

        /** Keyword classifiers */
        String KEYWORDS = "keywords";

        /** **Free content** keyword classifiers */
        String INTERNAL_KEYWORDS = "internal_keywords";

        /** Blox reference (candidates: Blox Gallery, Blox Note, Blox Quote, Blox Slideshow, Blox Video) */
        String TITLE = "title";

        /**
         * Same name as CustomDimensionsColumns.URL and ContentColumns.URL.
         */
        String URL = "url";



        /**
         * Same names as ContentColumns.LATITUDE and LONGITUDE.
         */
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";


        // 16 text fields
        String CUSTOM_TEXT_1 = "cText1";
        /**
         * These generic names are reused by the type-specific interfaces above. For example,
         * cText1 is PERMALINK for editorial assets, SCHEDULE for events and BUSINESS_ID for
         * businesses.
         */
        String CUSTOM_TEXT_2 = "cText2";
        String CUSTOM_TEXT_3 = "cText3";
        String CUSTOM_TEXT_4 = "cText4";
        String CUSTOM_TEXT_5 = "cText5";
        String CUSTOM_TEXT_6 = "cText6";
        String CUSTOM_TEXT_7 = "cText7";
        String CUSTOM_TEXT_8 = "cText8";
        String CUSTOM_TEXT_9 = "cText9";
        String CUSTOM_TEXT_10 = "cText10";
        String CUSTOM_TEXT_11 = "cText11";
        String CUSTOM_TEXT_12 = "cText12";
        String CUSTOM_TEXT_13 = "cText13";
        String CUSTOM_TEXT_14 = "cText14";
        String CUSTOM_TEXT_15 = "cText15";
        String CUSTOM_TEXT_16 = "cText16";

        // 1 text no case field
        String CUSTOM_TEXT_1_NO_CASE = "cTextNoCase1";

        // 5 int field key strings
        String CUSTOM_INTEGER_1 = "cInt1";
        /**
         * cInt2 means SUPPORTS_COMMENTS for editorial assets and events, but FEATURED_PRIORITY for
         * businesses.
         */
        String CUSTOM_INTEGER_2 = "cInt2";
        String CUSTOM_INTEGER_3 = "cInt3";
        String CUSTOM_INTEGER_4 = "cInt4";
        String CUSTOM_INTEGER_5 = "cInt5";

        // 2 double field key strings
        String CUSTOM_DOUBLE_1 = "cDouble1";
        /**
         * VENUE_LATITUDE and VENUE_LONGITUDE in EventColumns use these two columns.
         */
        String CUSTOM_DOUBLE_2 = "cDouble2";
    }

    /**
     * Columns replicated from BLOXINCLUDE tables
     */
    public interface ContentColumns {

        /**
         * Asset UUID / content identifier
         */
        String UUID = "id";

        /**
         * Bashead headline
         */
        String TITLE = "title";

        /**
         * General classifier
         */
        String TYPE = "type";

        /**
         * Publication timestamp, in milliseconds since January 1, 1970 UTC
         */
        String STARTTIME = "starttime";

        /**
         * Date asset was most recently updated, in space-separated format
         * <p>
         * e.g. 2012-02-10 14:29:59
         */
        String LAST_UPDATED = "last_updated";

        /**
         * Unix timestamp / date of most recent import
         */
        String REVISION = "revision";

        /**
         * For triggering Twitter / Facebook button
         */
        String URL = "url";

        /**
         * Content location
         */
        String LATITUDE = "latitude";
        /**
         * The Content table class implements ContentColumns and CustomDimensionsColumns together.
         * The colliding constants (TYPE/ASSET_TYPE, TITLE/HEADLINE, STARTTIME/PUBLICATION,
         * UUID/CONTENT_ID) map to the same column names.
         */
        String LONGITUDE = "longitude";
    }

    /**
     * Sections table schema
     */
    public static class Sections {

        /** Table URI */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SECTIONS)
                .build();

        /**
         * Retrieve the hash code representing the requested section
         */
        public static String getSectionHash(Uri uri) {
            // Expects a URI shaped like sections/<hash>/...; segment 0 is "sections". A URI with
            // fewer segments throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }

        /**
         * Builds sections/<hash>/content, the content listed under one section.
         */
        public static Uri buildContentDirUri(String sectionHash) {
            return CONTENT_URI.buildUpon()
                    .appendPath(sectionHash)
                    .appendPath(PATH_CONTENT)
                    .build();
        }

        /**
         * Builds sections/<hash>.
         */
        public static Uri buildSectionUri(String sectionHash) {
            return CONTENT_URI.buildUpon()
                    .appendPath(sectionHash)
                    .build();
        }
    }

    /**
     * Content table schema
     */
    public static class Content implements ContentColumns, BaseColumns, SyncColumns, CustomDimensionsColumns {

        /** Table URI */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CONTENT)
                .build();

        /** The number of sections to which this article belongs */
        public static final String NUM_PARENT_SECTIONS = "num_parent_sections";

        /** The number of parent sections linked to this content in all sections */
        public static final String NUM_PARENT_CONTENT = "num_parent_content";

        /** Device-sized image URL */
        public static final String PREVIEW_IMAGE_100 = "preview_100";

        /** Device-sized image URL */
        public static final String PREVIEW_IMAGE_300 = "preview_300";

        /** Device-sized image URL */
        public static final String PREVIEW_IMAGE_FULL = "preview_full";

        /**
         * Builds content/prune. Matching it against content/<id> patterns would read "prune" as an
         * id.
         */
        public static final Uri PRUNE_CONTENT_URI = CONTENT_URI.buildUpon()
                .appendPath(PATH_PRUNE)
                .build();

        /**
         * Retrieve the ID of the requested content
         */
        public static String getContentId(Uri uri) {
            // Expects content/<id>/...; segment 0 is "content".
            return uri.getPathSegments().get(1);
        }


        /**
         * The id is appended as one path segment, so Uri.Builder encodes reserved characters in
         * it.
         */
        public static Uri buildContentUri(String contentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(contentId)
                    .build();
        }

        /**
         * Builds content/<id>/keywords.
         */
        public static Uri buildKeywordsDirUri(String contentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(contentId)
                    .appendPath(PATH_KEYWORDS)
                    .build();
        }

        /**
         * Builds content/<id>/images.
         */
        public static Uri buildImagesDirUri(String contentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(contentId)
                    .appendPath(PATH_IMAGES)
                    .build();
        }

        /**
         * Builds content/<id>/comments.
         */
        public static Uri buildCommentsDirUri(String contentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(contentId)
                    .appendPath(PATH_COMMENTS)
                    .build();
        }

        /**
         * Builds content/<id>/related.
         */
        public static Uri buildRelatedDirUri(String contentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(contentId)
                    .appendPath(PATH_RELATED)
                    .build();
        }
    }

    /**
     * Images table schema
     */
    public static class Images implements ImageColumns, BaseColumns, SyncColumns {

        /**
         * Builds the table URI images.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_IMAGES)
                .build();

        /** Device-sized image URL */
        public static final String PREVIEW_IMAGE_100 = "preview_100";

        /** Device-sized image URL */
        public static final String PREVIEW_IMAGE_300 = "preview_300";

        /** Device-sized image URL */
        public static final String PREVIEW_IMAGE_FULL = "preview_full";

        /**
         * Builds images/<id>.
         */
        public static Uri buildImageUri(String imageId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(imageId)
                    .build();
        }

        /**
         * Builds images/<id>/full; getImageId still returns the id from it.
         */
        public static Uri buildFullImageUri(String imageId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(imageId)
                    .appendPath(PATH_FULL_SIZE)
                    .build();
        }

        /**
         * Retrieve the ID of the requested image
         */
        public static String getImageId(Uri uri) {
            // Expects images/<id>/...; segment 0 is "images".
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Package-private; only the public Images class exposes these names outside the package.
     */
    interface ImageColumns {

        /** ImageView URL */
        String URL = "url";

        /** Unique asset GUID */
        String UUID = "id";

        /** Image description / title */
        String DESCRIPTION = "description";

        /** Image credit / byline */
        String BYLINE = "byline";

        /** Gallery tag */
        String TAG = "tag";

        /** Image height */
        String HEIGHT = "height";

        /** Image width */
        String WIDTH = "width";
    }

    /**
     * Comments table schema
     */
    public static class Comments implements CommentColumns, BaseColumns, SyncColumns {

        /**
         * Builds the table URI comments.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_COMMENTS)
                .build();

        /**
         * Builds comments/<id>.
         */
        public static Uri buildCommentUri(String commentId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(commentId)
                    .build();
        }

    }

    /**
     * Analytics table. Its prune and recent-sections URIs hang off analytics, not off the root.
     */
    public static class Analytics implements AnalyticsColumns, BaseColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_ANALYTICS)
                .build();

        /**
         * Builds analytics/prune.
         */
        public static final Uri PRUNE_ANALYTICS_URI = Analytics.CONTENT_URI.buildUpon().appendPath(PATH_PRUNE).build();

        /**
         * Builds analytics/sections. It reuses the sections segment but is separate from
         * Sections.CONTENT_URI.
         */
        public static final Uri RECENT_SECTIONS_URI = Analytics.CONTENT_URI.buildUpon().appendPath(PATH_SECTIONS).build();
    }

    /**
     * Package-private column names behind the public Analytics class.
     */
    interface AnalyticsColumns {
        String CATEGORY = "category";
        String EVENT = "event";
        String MESSAGE = "message";
    }

}
