/*
 * Application subclass that runs one-time process setup in onCreate and then holds app-wide state.
 * onCreate reads the first-launch flag, parses the bundled raw JSON config into TNConfig and
 * prepares the article cache directory. On first launch only, it also starts a section sync,
 * schedules alarms and migrates older preferences. It then initializes the image loader, push
 * autopilot, request queue, content sources and default font, timing each step with a StopWatch
 * whose total goes to the tracker. Other classes then read the static context, the parsed config,
 * the lazily built hash-to-URL map and the subscription status.
 */
package com.lee.news;

import static com.lee.util.LogUtils.LOGD;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.lee.analytics.AggregateTracker;
import com.lee.news.config.ContentSourceService;
import com.lee.news.config.TNConfig;
import com.lee.news.config.TNConfig.TNCategory;
import com.lee.news.config.TNConfig.TNMenuItem;
import com.lee.news.config.TNConfig.TNQuickSearch;
import com.lee.news.config.TNConfig.TNQuickSearchType;
import com.lee.news.io.DiskLruImageCache;
import com.lee.news.sync.BloxSyncBootReceiver;
import com.lee.news.sync.BloxSyncService;
import com.lee.news.sync.RequestQueueManager;
import com.lee.util.LogUtils;
import com.lee.util.ResourceHelper;
import com.lee.util.StopWatch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.urbanairship.Autopilot;

import java.io.File;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class NewsApplication extends Application {

    public static final String LOG_TAG_NAME = "android-news";
    /**
     * Int-keyed bitmap store for the side menu, with a primed flag that can be set but is never
     * cleared in this class.
     */
    public static class BitmapMemoryCache extends SparseArray<Bitmap> {
        private boolean primed = false;
        public void setPrimed() { primed = true; }
        public boolean isPrimed() { return primed; }
    }

    // When false, image loader logging is disabled
    private boolean debug = false;
    /**
     * Static copy of the application context. It is null until onCreate assigns it, and getContext
     * hands it to callers that have no Context of their own.
     */
    private static Context appContext;
    private static final String TAG = LogUtils.makeLogTag("NewsApplication");
    private File articleCacheDir;
    /**
     * True only when the first_application_load preference was absent or true at startup.
     */
    private boolean isFirstAppLoad;
    private boolean userSubscribed;
    /**
     * Set by syncOldPrefs when both the old and the new push preference are enabled.
     */
    private boolean startPush;
    /** Data loaded from the config file */
    private TNConfig tnConfigData;
    private BitmapMemoryCache sideMenuMemCache = new BitmapMemoryCache();
    /**
     * Built lazily by getHashToUrlMap and kept for the life of the process.
     */
    private ImmutableMap<String, String> hashToUrlMap;
    protected AggregateTracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        StopWatch stopWatch = StopWatch.startEvent( TAG, "onCreate - com.iowapoliticsnow.news" );

        // We want to know if we're on our very first app load...
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );

        String prefName = "first_application_load";
        // A missing key defaults to true, so a fresh install reports a first load until the
        // first-load branch below writes the flag as false.
        isFirstAppLoad = prefs.getBoolean( prefName, true );

        // Force isUserSubscribed evaluation
        isUserSubscribed();

        stopWatch.checkPoint( "isFirstAppLoad" );
        // Must be assigned before the cache directory lookup, the config parse and the
        // initializers below, because they all take appContext.
        appContext = getApplicationContext();
        stopWatch.checkPoint( "appContext" );

        // Reset the StrictMode VM policy to defaults
        try {
            // A builder with no detections set, so the installed policy turns on no VM checks.
            StrictMode.VmPolicy.Builder vmb = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy( vmb.build() );
        } catch (Exception e) {
            e.printStackTrace();
        }


        // mkdirs returns false for a directory that already exists, so the isDirectory check
        // covers that case. Either way, only a debug log follows.
        articleCacheDir = DiskLruImageCache.getDiskCacheDir( appContext, "com.iowapoliticsnow.news.articles");

        // Create download location if it doesn't exist
        if (articleCacheDir.mkdirs() || articleCacheDir.isDirectory()) {
            LOGD( TAG, "made dirs" );
        }
        stopWatch.checkPoint( "articleCacheDir" );


        // Fetched early so its trackPerformance call at the end can receive the stopwatch total.
        tracker = AggregateTracker.getInstance();
        stopWatch.checkPoint( "AggregateTracker Creation" );

        // Initialize the transient app data
        tnConfigData = new Gson().fromJson( ResourceHelper.parseResource( appContext, R.raw.config ), TNConfig.class );
        stopWatch.checkPoint( "tnConfigData Gson" );

        // If this is our first app load, set up the sync service, sync section info and sync any old prefs
        if ( isFirstAppLoad ) {
            // The flag is committed synchronously before the sync starts, so later launches skip
            // this branch.
            prefs.edit().putBoolean( prefName, false ).commit();

            // Starts BloxSyncService with the section-sync action so section data is fetched on
            // the first launch.
            Intent launch = new Intent( appContext, BloxSyncService.class );
            launch.setAction( "com.iowapoliticsnow.news.action.SYNC_SECTION" );
            startService( launch );

            BloxSyncBootReceiver.setAlarms( appContext );

            stopWatch.checkPoint( "sync / setAlarms" );

            syncOldPrefs( prefs );
            stopWatch.checkPoint( "oldPrefs" );
        }

        initImageLoader();

        stopWatch.checkPoint( "ImageLoader initialization" );
        Autopilot.automaticTakeOff( this );
        stopWatch.checkPoint( "UrbanAirship takeoff" );

        // Initialize our volley request queue
        RequestQueueManager.init( appContext );
        ContentSourceService.init( appContext );
        stopWatch.checkPoint( "RequestQueueManager initialization" );

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath( "Lato-Regular.ttf" )
                .setFontAttrId( R.attr.fontPath )
                .build());
        stopWatch.checkPoint( "Default font initialization" );

        tracker.trackPerformance( "NewsApplicationInitialization", stopWatch.stop() );


    }

    /**
     * Method to sync shared prefs from older iterations of the Iowa News app
     * Note: this method clears the old prefs afterwards.
     * @param prefs SharedPreferences to copy into
     */
    private void syncOldPrefs( SharedPreferences prefs ) {
        // Key names in the legacy preference file, which is read once here and then emptied.
        String SHARED_PREFS_NAME = "LeeNews";
        String PREF_KEY_USER_EMAIL = "email";
        String PREF_KEY_USER_PASSWORD = "password";
        String PREF_OLD_KEY_USER_PUSH = "push";
        String PREF_NEW_KEY_USER_PUSH = "urbanairship_push_enabled";

        SharedPreferences oldPrefs = getSharedPreferences( SHARED_PREFS_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor edit = prefs.edit();

        String oldEmail = oldPrefs.getString( PREF_KEY_USER_EMAIL, "" );
        String oldPass = oldPrefs.getString( PREF_KEY_USER_PASSWORD, "" );
        // Both push flags default to true, so startPush is set unless either file stores false
        // explicitly. For example, an old value of false with no new value gives no push start.
        boolean oldPush = oldPrefs.getBoolean( PREF_OLD_KEY_USER_PUSH, true );

        boolean newishPush = prefs.getBoolean( PREF_NEW_KEY_USER_PUSH, true );

        // Credentials are copied only when the default prefs have no user_email yet, so existing
        // sign-in data is not overwritten. Empty old values are skipped.
        if ( !prefs.contains( "user_email" ) ) {
            if ( oldEmail.isEmpty() == false ) {
                edit.putString( "user_email", oldEmail );
            }
            if ( oldPass.isEmpty() == false ) {
                edit.putString( "user_password", oldPass );
            }
        }
        if ( newishPush && oldPush ) {
            startPush = true;
        }

        // The legacy file is emptied even when nothing was copied, so a later run finds no old
        // values.
        oldPrefs.edit().clear().commit();
        edit.commit();
    }

    private void initImageLoader() {
        ActivityManager am = ( ActivityManager ) getSystemService( ACTIVITY_SERVICE );
        // Memory class is in megabytes. It is capped at 24 and converted to bytes: 16 gives
        // 16777216, and 64 is capped to 24, giving 25165824.
        int memoryClassBytes = Math.min( 24, am.getMemoryClass() ) * 1024 * 1024;
        LOGD( TAG, "Image Memory Cache Size: " + am.getMemoryClass() );

        // Images are cached in memory by default, and a placeholder drawable is shown for empty
        // URIs and for failed loads.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.ab_light_content_picture)
                .showImageOnFail(R.drawable.ab_light_content_picture)
                .build();

        // We'll make the memory cache scale with the memory provided to us by the system (up to 24 MB)
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() )
                .defaultDisplayImageOptions( defaultOptions )
                .memoryCacheSize( memoryClassBytes )
                .build();

        // Initializes the process-wide ImageLoader singleton that other classes reach through
        // getInstance.
        ImageLoader.getInstance().init(config);

        // debug is only ever false in this class, so library logging is turned off here on every
        // start.
        if ( !debug ) {
            L.disableLogging();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public TNConfig getTnConfigData() {
        return tnConfigData;
    }

    public BitmapMemoryCache getSideMenuMemCache() {
        return sideMenuMemCache;
    }

    public ImmutableMap<String, String> getHashToUrlMap() {

        // Built on the first call and reused afterwards, so later changes to the config object are
        // not reflected.
        if ( hashToUrlMap == null ) {

            ImmutableMap.Builder<String, String> mBuilder = ImmutableMap.builder();
            TNConfig configData = getTnConfigData();

            // Only EDITORIAL sections nested under each menu header are mapped. Every calendar
            // category is mapped, and only BUSINESS_SEARCH quick searches are mapped.
            for ( TNMenuItem header : configData.getMenu() ) {
                for( TNMenuItem section : header.getSections() ) {
                    if ( section.getType() == TNConfig.TNContentSourceType.EDITORIAL ) {
                        LOGD( TAG, "hash: " + section.getHashCode() + "; url: " + section.getUrl( appContext ) );
                        mBuilder.put( section.getHashCode(), section.getUrl( appContext ) );
                    }
                }
            }
            for( TNCategory category : configData.getCalendarCategories() ) {
                LOGD( TAG, "hash: " + category.getHashCode() + "; url: " + category.getUrl( appContext ) );
                mBuilder.put( category.getHashCode(), category.getUrl( appContext ) );
            }
            for( TNQuickSearch quickSearch : configData.getQuickSearches() ) {
                if ( quickSearch.getType() == TNQuickSearchType.BUSINESS_SEARCH ) {
                    LOGD( TAG, "hash: " + quickSearch.getHashCode() + "; url: " + quickSearch.getUrl( appContext ) );
                    mBuilder.put( quickSearch.getHashCode(), quickSearch.getUrl( appContext ) );
                }
            }

            // Guava's builder rejects duplicate keys and null keys or values. Two entries with the
            // same hash code make build() throw IllegalArgumentException.
            hashToUrlMap = mBuilder.build();
        }

        return hashToUrlMap;
    }

    /**
     * Lazy evaluation of the user subscription status.
     */
    public boolean isUserSubscribed() {
        // Once true, the cached value is returned without reading prefs again. While it is false,
        // every call rechecks the stored day.
        if ( userSubscribed == false ) {
            userSubscribed = false;

            // user_subscription holds the day-of-year at login plus 30, and -1 means nothing was
            // stored. For example, a saved 130 checked on day 110 gives 20, which is at most 30,
            // so the user counts as subscribed.
            int curDay = Calendar.getInstance().get( Calendar.DAY_OF_YEAR );
            int savedDay = PreferenceManager
                    .getDefaultSharedPreferences( this )
                    .getInt( "user_subscription", -1 );

            if ( savedDay != -1 && (savedDay - curDay) <= 30 ) {
                userSubscribed = true;
            }
        }
        return userSubscribed;
    }

    public File getArticleCacheDir() {
        return articleCacheDir;
    }

}
