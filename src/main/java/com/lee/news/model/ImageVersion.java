/*
 * Holds one size of an image: its type, pixel width, height and url. Only the url can be read
 * back, as BloxContent does when it picks a preview.
 */
package com.lee.news.model;

import java.io.Serializable;

/**
 * One size of an Image.
 */
public class ImageVersion implements Serializable {

    private static final long serialVersionUID = -8510741309222744934L;

    private String type;
    private int width;
    private int height;
    private String url;

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
