/*
 * Turns an existing BloxContent item into a gallery by copying its fields into a new ImageGallery,
 * and gives galleries their own cache key, page type and asset type. newGallery builds the copy,
 * which shares the source's image list rather than duplicating it.
 */
package com.lee.news.model;

import java.io.Serializable;

public class ImageGallery extends BloxContent implements Serializable {

    private static final long serialVersionUID = 2635468930812159426L;

    /**
     * Any field not set below keeps its default value in the new gallery.
     */
    public static ImageGallery newGallery(BloxContent item) {
        ImageGallery mGallery = new ImageGallery();
        mGallery.setId(item.getId());
        mGallery.setTitle(item.getTitle());
        mGallery.setByline(item.getByline());
        mGallery.setStartTime(item.getStartTime());
        mGallery.setSupportsComments(item.isSupportsComments());
        mGallery.setCommentID(item.getCommentID());
        mGallery.setPrologue(item.getPrologue());
        mGallery.setUrl(item.getUrl());
        // does a shallow copy -- the images will be the same object
        // in both the gallery and the source item
        mGallery.setImages(item.getImages());
        mGallery.setYouTube(item.getYouTube());
        mGallery.setLatitude(item.getLatitude());
        mGallery.setLongitude(item.getLongitude());
        return mGallery;
    }

    @Override
    public String getCacheKey() {
        // No separator is added, so id 42 gives the key "image_gallery42".
        return "image_gallery" + getId();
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
