package com.lee.news.model;

/**
 * An asset that is shown as the web page at its url.
 */
public class Link extends BloxContent {

    private static final long serialVersionUID = -1219144451092769068L;

    @Override
    public String getCacheKey() {
        // The prefix keeps link keys apart from other types with the same id, for example
        // "link42".
        return "link" + getId();
    }

    @Override
    public String getPageType() {
        return "asset";
    }

    @Override
    public String getAssetType() {
        return "link";
    }
}
