package com.lee.news.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A photo with its versions keyed as in the feed, for example "100", "300"; the map keeps the
 * feed order.
 */
public class Image implements Serializable {

    private static final long serialVersionUID = 3551750345788122652L;

    private String id;
    private String description;
    /**
     * A LinkedHashMap keeps versions in the order they were put in.
     */
    private LinkedHashMap<String, ImageVersion> versions = new LinkedHashMap<String, ImageVersion>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This is the map itself, so changes made through it change the image.
     */
    public Map<String, ImageVersion> getVersions() {
        return versions;
    }
}
