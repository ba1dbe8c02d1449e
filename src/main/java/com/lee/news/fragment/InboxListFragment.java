/*
 * Shows the content list for one section and, when a deep-push item id is present, first asks
 * BloxSyncService to sync that item before the list is revealed. newInstance packs the section
 * URI, hash, title, ad id and deep-push id into the arguments, and onCreate turns the hash and
 * deep-push id into a sync token. onResume registers a receiver and either starts the sync tagged
 * with that token or shows the list at once. The receiver reacts only to broadcasts carrying the
 * same token, and onPause unregisters it.
 */
package com.lee.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lee.news.config.TNConfig;
import com.lee.news.provider.NewsReaderContract;
import com.lee.news.sync.BloxSyncService;
import com.lee.util.LogUtils;

import java.util.Date;

/**
 * Content list for a single section, optionally syncing a deep-pushed item
 * before the list is shown.
 */
public class InboxListFragment extends ContentListFragment {
    private static final String SECTION_HASH_EXTRA = "sectionHash";

    //Logging constants
    private static final String TAG = LogUtils.makeLogTag("InboxListFragment");

    private String sectionHash;
    private TNConfig.TNMenuItem contentSource;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InboxListFragment() {
    }

    /**
     * The content URI is derived from the section hash through the provider contract. The title
     * and deep-push id are stored under literal keys rather than constants, so anything reading
     * them must use the same spelling.
     */
    public static InboxListFragment newInstance(String sectionHash, String adId, String sectionHeading, String deepPushId) {
        InboxListFragment fragment = new InboxListFragment();
        Uri sectionListUri = NewsReaderContract.Sections.buildContentDirUri(sectionHash);
        Bundle args = new Bundle();
        args.putString(CONTENT_URI_EXTRA, sectionListUri.toString());
        args.putString("deepPushId", deepPushId);
        args.putString("contentListTitle", sectionHeading);
        args.putString(SECTION_HASH_EXTRA, sectionHash);
        args.putString(AD_ID_EXTRA, adId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the section hash from saved state, or from the arguments.
        Bundle mBundle = savedInstanceState != null ? savedInstanceState : getArguments();
        sectionHash = mBundle.getString(SECTION_HASH_EXTRA);
        // Resolved once here and later passed to the tracker in trackPageView.
        contentSource = getApplication().getTnConfigData().getContentSourceByHash(sectionHash);

        // Example: hash "abc" gives "sectionabc", and a deep-push id "42" replaces it with
        // "deepPush42". deepPushId is not assigned in this class, so it must already be set when
        // super.onCreate returns.
        syncToken = "section"+sectionHash;

        if (!TextUtils.isEmpty(deepPushId)) {
            syncToken = "deepPush" + deepPushId;
        }
    }

    /**
     * Both the error and the completion event end the wait the same way, so the list is shown even
     * when the sync fails. Any other event id is ignored.
     */
    private class SyncEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //make sure this is being sent directly to us and not hanging around the system
            String intentSyncToken = intent.getStringExtra("com.iowapoliticsnow.news.extra.SYNC_TOKEN");
            // syncToken is set in onCreate, so calling equals on it is safe once the fragment is
            // created. Broadcasts for other sync requests fail this check.
            if (syncToken.equals(intentSyncToken)) {
                String eventId = intent.getStringExtra("com.iowapoliticsnow.news.extra.SYNC_EVENT");
                //general sync events
                if ("sync_error".equals(eventId)) {
                    syncComplete = true;
                    setListShown(true);
                } else if ("sync_complete".equals(eventId)) {
                    syncComplete = true;
                    setListShown(true);
                }

            }
        }
    }

    private final BroadcastReceiver syncEventReceiver = new SyncEventReceiver();

    private final IntentFilter syncEventFilter = new IntentFilter("com.iowapoliticsnow.news.action.SYNC_EVENT");

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the hash so a recreated fragment can look up the same section in onCreate.
        outState.putString(SECTION_HASH_EXTRA, sectionHash);
    }

    @Override
    protected void trackPageView() {
        // Page views are throttled to one per minute. Example: last tracked at t=0s, a call at
        // t=30s sees a threshold of t=-30s, so it skips; a call at t=65s sees t=5s, so it tracks
        // and resets lastTrack.
        Date one_minute_ago = new Date(System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS);
        if (lastTrack == null || lastTrack.before(one_minute_ago)) {
            lastTrack = new Date();
            tracker.track(contentSource);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the service is started so that a fast sync_complete is
        // not missed. Pairing it with the unregister in onPause limits delivery to the resumed
        // period.
        getActivity().registerReceiver(syncEventReceiver, syncEventFilter);

        if (!TextUtils.isEmpty(deepPushId)) {
            //only try to sync when we have a deepPushId
            Intent syncIntent = new Intent(getActivity(), BloxSyncService.class);
            syncIntent.setAction("com.iowapoliticsnow.news.action.SYNC_CONTENT_ITEM");
            syncIntent.putExtra("com.iowapoliticsnow.news.extra.ITEM_ID", deepPushId);
            syncIntent.putExtra("com.iowapoliticsnow.news.extra.SECTION_HASH", sectionHash);
            // The token lets the receiver recognise replies to this request; the service is
            // expected to echo it on its broadcasts.
            syncIntent.putExtra("com.iowapoliticsnow.news.extra.SYNC_TOKEN", syncToken);
            getActivity().startService(syncIntent);
        } else {
            // With no deep-push item there is nothing to wait for, so the list is revealed
            // immediately.
            syncComplete = true;
            setListShown(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(syncEventReceiver);
    }

}
