package com.lee.news.io;

import android.content.Context;

import java.io.File;

/**
 * Disk cache locations. Only the directory helper is used: the article HTML cache lives there.
 */
public class DiskLruImageCache {

    /**
     * A directory named uniqueName in the app's internal cache dir; the caller creates it. The
     * internal dir keeps the files readable by the app's WebView as file:// URLs.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Only a path is built; nothing is created or checked on disk here.
        return new File(context.getCacheDir(), uniqueName);
    }
}
