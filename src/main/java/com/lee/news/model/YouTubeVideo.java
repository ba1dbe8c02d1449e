/*
 * Holds a YouTube video's id and description on top of the shared BloxContent fields.
 */
package com.lee.news.model;

/**
 * A YouTube video, played by its YouTube video id.
 */
public class YouTubeVideo extends BloxContent {

    private static final long serialVersionUID = 7295268666799517589L;

    private String videoID;
    private String description;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getCacheKey() {
        // The prefix keeps keys apart from other asset types; for example, id "42" gives
        // "youtube42", not "article42".
        return "youtube" + getId();
    }

    @Override
    public String getPageType() {
        return "asset";
    }

    @Override
    public String getAssetType() {
        return "youtube";
    }
}
