package com.lee.news.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lee.news.io.ContentDataFileMarshaller;
import com.lee.news.io.ContentSourceLoader;
import com.lee.news.model.BaseContent;
import com.lee.news.model.ContentSourceData;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Encapsulates the downloading content data for a ContentSource.
 *
 * If data is cached locally, it will pull the data from there. If data is cached locally, but
 * has expired, data is pulled from remote source. If data is expired, but cannot be retrieved
 * remotely, cached version is used. If no data is available, an empty ContentSourceData object is returned.
 *
 */
public class ContentSourceService {

    /**
     * Bit flags, combined with OR; 0 means neither is set. FORCE_REMOTE wins over CACHED_DATA when
     * both are set.
     */
    public static final int FLAG_CACHED_DATA = 1;
    public static final int FLAG_FORCE_REMOTE_FETCH = 2;

    private static final String TAG = LogUtils.makeLogTag("ContentSourceService");

    /**
     * Stays null until init() is called; getInstance() returns null before then.
     */
    protected static ContentSourceService INSTANCE;

    protected static Context appContext = null;

    protected HashMap<String, ContentSourceData> contentSourceDataMap;

    protected ContentSourceService() {
        contentSourceDataMap = new HashMap<String, ContentSourceData>();
    }

    /**
     * Each call replaces the instance and drops everything held in memory. Pass the application
     * context so no shorter-lived context is kept in the static field.
     */
    public static void init(Context applicationContext) {
        INSTANCE = new ContentSourceService();
        INSTANCE.appContext = applicationContext;
    }

    public static ContentSourceService getInstance() {
        if (INSTANCE == null || appContext == null) {
            Log.e("android-news", "ContentSourceService.getInstance() called before .init()");
            return null;
        } else {
            return INSTANCE;
        }
    }

    /**
     * Gets content data for a content source.
     *
     * Remote data is attempted unless only cached data is requested; otherwise cached data is used.
     * If both fail, an empty ContentSourceData is returned.
     */
    public ContentSourceData getDataForContentSource(TNConfig.TNMenuItem cs) {
        return getDataForContentSource(cs, 0 /* all flags false */);
    }

    /**
     * Gets content data for a content source.
     *
     * Remote data is attempted unless only cached data is requested; otherwise cached data is used.
     * If both fail, an empty ContentSourceData is returned.
     */
    public ContentSourceData getDataForContentSource(TNConfig.TNMenuItem cs, int flags) {
        // For example, flags 3 sets both bits, and the remote fetch still runs.
        boolean forceRemote = (flags & FLAG_FORCE_REMOTE_FETCH) != 0;
        boolean cachedOnly = (flags & FLAG_CACHED_DATA) != 0;

        // Lookup order is memory, then remote, then the file cache, then an empty result. The map
        // is keyed by the menu item's hash string.
        ContentSourceData data = null;

        // See if data exists in a locally, and if it has been refreshed recently.
        data = contentSourceDataMap.get(cs.getHashCode());
        // Fresh in-memory data is returned without any network call unless a remote fetch is
        // forced.
        if (data != null && data.isFresh() && !forceRemote) {
            // Given that local data exists and is not stale, return it.
            LogUtils.LOGD(TAG, "Data is fresh");

        } else {
            // Given that local data is not present or stale...

            if (!cachedOnly || forceRemote) {
                // try to fetch remote data for this ContentSource.
                ContentSourceData remoteData = fetchRemoteDataForContentSource(cs);
                if (remoteData != null) {
                    // Only a non-empty remote result replaces the in-memory entry. An empty or
                    // failed fetch keeps the old data.
                    contentSourceDataMap.put(cs.getHashCode(), remoteData);
                    return remoteData;
                }
            }

            // Stale data already in memory is returned as-is, and the file cache is not read.
            if (data != null) {
                // If we have local data, which is maybe stale, try to send it.
                LogUtils.LOGD(TAG, "Data is stale");
            } else {
                // use cached data
                data = fetchCachedDataForContentSource(cs);
                if (data != null) {
                    contentSourceDataMap.put(cs.getHashCode(), data);
                    return data;
                } else {
                    // We've hit a horrible state. No data cached locally,
                    // and we can't talk to remote.
                    return new ContentSourceData(new Date(), new ArrayList<BaseContent>());
                }
            }
        }

        return data;
    }

    private ContentSourceData fetchRemoteDataForContentSource(TNConfig.TNMenuItem cs) {
        // Needs appContext set by init().
        ConnectivityManager connMgr = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        ContentSourceData contentSourceData = null;

        // With no active or connecting network, no request is made and null is returned.
        if (connMgr != null && connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
            ContentSourceLoader contentLoader = ContentSourceLoader.getInstance();
            List<? extends BaseContent> content = contentLoader.loadFeederUrl(cs.getUrl(appContext));
            // An empty list counts as a failure and is neither cached nor saved to file.
            if (content != null && content.size() != 0) {
                contentSourceData = new ContentSourceData(new Date(), content);
                ContentDataFileMarshaller contentDataFs = new ContentDataFileMarshaller(appContext);
                // Every successful remote load is also written to the file cache, so the data can
                // be loaded later without a network.
                contentDataFs.save(cs, contentSourceData);
            }
        }

        return contentSourceData;
    }

    /**
     * May return null when nothing has been saved for this item.
     */
    private ContentSourceData fetchCachedDataForContentSource(TNConfig.TNMenuItem cs) {
        ContentDataFileMarshaller contentDataFs = new ContentDataFileMarshaller(appContext);
        return contentDataFs.load(cs);
    }
}
