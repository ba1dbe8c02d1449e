package com.lee.news.model;

import com.lee.analytics.Trackable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fields shared by every Blox asset. Two items are equal when their ids are; an item without an id
 * equals only itself. The tracking getters return "" for missing fields, since a Link may carry
 * nothing but its url.
 */
public abstract class BloxContent extends Trackable {

    private static final long serialVersionUID = 4729156388104736613L;

    private String id;
    /**
     * Starts as "", but setTitle may still store null, so getHeadline checks for it.
     */
    private String title = "";
    private String byline;
    private String prologue;
    private String url;
    private Date startTime;
    private boolean supportsComments;
    private String commentID;
    private int commentCount;
    private int relatedCount;
    /**
     * Starts empty, not null, because the image methods call isEmpty on it without a check.
     */
    private ArrayList<Image> images = new ArrayList<Image>();
    private ArrayList<YouTubeVideo> youTube = new ArrayList<YouTubeVideo>();
    private String latitude;
    private String longitude;
    /** The preview_100 or preview_300 url of an item built from the database, which has no images. */
    private String singlePreviewImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getByline() {
        return byline;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public String getPrologue() {
        return prologue;
    }

    public void setPrologue(String prologue) {
        this.prologue = prologue;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStartTime(long millis) {
        // millis counts from the epoch, as for Date(long).
        this.startTime = new Date(millis);
    }

    public boolean isSupportsComments() {
        return supportsComments;
    }

    public void setSupportsComments(boolean supportsComments) {
        this.supportsComments = supportsComments;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setRelatedCount(int relatedCount) {
        this.relatedCount = relatedCount;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<YouTubeVideo> getYouTube() {
        return youTube;
    }

    public void setYouTube(ArrayList<YouTubeVideo> youTube) {
        this.youTube = youTube;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSinglePreviewImageUrl(String singlePreviewImageUrl) {
        this.singlePreviewImageUrl = singlePreviewImageUrl;
    }

    /**
     * The url of the given version key ("100", "300") of the first image. When there are no
     * images, or the first lacks that version, the single preview url is returned, which may be
     * null.
     */
    public String getFirstArticleImageUrlWithVersion(String version) {
        if (!images.isEmpty()) {
            // Only the first image is consulted. A missing version key gives null from the map, so
            // the code falls through to the single preview url.
            ImageVersion imageVersion = images.get(0).getVersions().get(version);
            if (imageVersion != null) {
                return imageVersion.getUrl();
            }
        }
        return singlePreviewImageUrl;
    }

    /**
     * True whenever getFirstArticleImageUrlWithVersion can return a url.
     */
    public boolean hasImages() {
        // True for any non-empty list, even when the first image lacks the version asked for. The
        // url can then still be null.
        return !images.isEmpty() || singlePreviewImageUrl != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is not compared, so an Article and a Link with the same id are equal. With a
        // null id, only the identity check above matches.
        return o instanceof BloxContent && id != null && id.equals(((BloxContent) o).id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: items without an id hash by identity.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public Date getCacheLastUpdateTime() {
        // Freshness goes by the start time, so this is null while no start time is set.
        return startTime;
    }

    @Override
    public String getScreen() {
        return url != null ? url : "";
    }

    @Override
    public String getContentSection() {
        // Only the first section is reported.
        return getSections().isEmpty() ? "" : getSection(0);
    }

    @Override
    public String getContentID() {
        return id != null ? id : "";
    }

    @Override
    public String getHeadline() {
        return title != null ? title : "";
    }

    /**
     * The start date, for example "2014-03-07".
     */
    @Override
    public String getPublicationDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps ASCII digits on any device. The device's time zone applies.
        return startTime != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startTime) : "";
    }

    /**
     * The start time of day, for example "14:05".
     */
    @Override
    public String getPublicationTime() {
        // 24-hour clock, in the device's time zone.
        return startTime != null ? new SimpleDateFormat("HH:mm", Locale.US).format(startTime) : "";
    }
}
