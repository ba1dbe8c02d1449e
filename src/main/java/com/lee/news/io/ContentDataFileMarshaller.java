/*
 * Stores one ContentSourceData per menu item, naming each file after the item's title.
 */
package com.lee.news.io;

import android.content.Context;

import com.lee.news.config.TNConfig;
import com.lee.news.model.ContentSourceData;

public class ContentDataFileMarshaller extends FileMarshaller<ContentSourceData> {

    public ContentDataFileMarshaller(Context context) {
        super(context);
    }

    protected String generateFileName(TNConfig.TNMenuItem contentSource) {
        // The title is lowercased and its spaces become underscores, so "Local News" gives
        // "content_data_local_news.ser".
        return "content_data_" + contentSource.getTitle().toLowerCase().replace(' ', '_') + ".ser";
    }

    public ContentSourceData load(TNConfig.TNMenuItem contentSource) {
        return super.load(this.generateFileName(contentSource));
    }

    public void save(TNConfig.TNMenuItem contentSource, ContentSourceData contentSourceDataToSave) {
        super.save(contentSourceDataToSave, generateFileName(contentSource));
    }
}
