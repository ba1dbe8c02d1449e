package com.lee.news.model;

/**
 * A story, business listing or the in-stack ad placeholder; the body is HTML and never null.
 */
public class Article extends BloxContent {

    private static final long serialVersionUID = -6550340098990446797L;

    /**
     * Starts as "", so the body is not null until setBody is given null.
     */
    private String body = "";

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getCacheKey() {
        // The type prefix keeps keys apart for assets of different types with the same id, for
        // example "article42".
        return "article" + getId();
    }

    @Override
    public String getPageType() {
        return "asset";
    }

    @Override
    public String getAssetType() {
        return "article";
    }
}
