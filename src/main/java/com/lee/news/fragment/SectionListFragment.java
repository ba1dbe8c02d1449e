/*
 * Lists the content of one section, picked by its hash, on top of ContentListFragment. newInstance
 * turns the hash into the section's content URI. onCreate turns it into the section's config entry
 * and the sync token "section" plus the hash. onRefresh asks BloxSyncService to sync with that
 * token. SyncEventReceiver, registered only between onResume and onPause, matches broadcasts by
 * the token to show or hide the activity's progress indicator. A tap on a premium section's item
 * by an unsubscribed user goes to login first, and the item opens after a successful login that
 * leaves the user subscribed.
 */
package com.lee.news.fragment;

import static com.lee.util.LogUtils.LOGD;
import static com.lee.util.LogUtils.makeLogTag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.news.activity.AccountLoginActivity;
import com.lee.news.activity.ContentUriPagerActivity;
import com.lee.news.config.TNConfig;
import com.lee.news.provider.NewsReaderContract;
import com.lee.news.sync.BloxSyncService;

import java.util.Date;

public class SectionListFragment extends ContentListFragment {
    private static final String TAG = makeLogTag("SectionListFragment");

    /**
     * Key for the hash in both the arguments and the saved state.
     */
    private static final String SECTION_HASH_EXTRA = "sectionHash";
    private String sectionHash;
    private TNConfig.TNMenuItem contentSource;
    private boolean mHasLead;

    /**
     * True only while this fragment has turned the activity's indeterminate progress on, so
     * onPause clears it just in that case.
     */
    private boolean progressVisible;

    private final BroadcastReceiver syncEventReceiver = new SyncEventReceiver();
    private final IntentFilter syncEventFilter = new IntentFilter("com.iowapoliticsnow.news.action.SYNC_EVENT");

    public static SectionListFragment newInstance(String sectionHash, String adId, String sectionHeading, String deepPushTitle) {
        SectionListFragment s = new SectionListFragment();

        // The content directory URI goes into the arguments under the inherited key.
        Uri sectionListUri = NewsReaderContract.Sections.buildContentDirUri(sectionHash);

        Bundle args = new Bundle();
        args.putString(CONTENT_URI_EXTRA, sectionListUri.toString());
        args.putString("deepPushTitle", deepPushTitle);
        args.putString("contentListTitle", sectionHeading);
        args.putString(SECTION_HASH_EXTRA, sectionHash);
        args.putString(AD_ID_EXTRA, adId);
        s.setArguments(args);

        return s;
    }

    public SectionListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state takes priority over the arguments; the fragment must come from newInstance,
        // or the arguments are null on first creation.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        sectionHash = args.getString(SECTION_HASH_EXTRA);
        contentSource = this.getApplication().getTnConfigData().getContentSourceByHash(sectionHash);

        // For hash "abc" the token is "sectionabc"; the refresh intent carries it and the receiver
        // compares broadcasts against it.
        syncToken = "section" + sectionHash;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SECTION_HASH_EXTRA, sectionHash);
    }

    @Override
	protected void onRefresh(boolean manualRefresh) {
        LOGD(TAG, "refreshing section");
        LOGD(TAG, "id: " + sectionHash);

        // request a sync to refresh this section
        Intent refreshIntent = new Intent(getActivity(), BloxSyncService.class);
        refreshIntent.setAction("com.iowapoliticsnow.news.action.SYNC_SECTION");
        refreshIntent.putExtra("com.iowapoliticsnow.news.extra.SECTION_HASH", sectionHash);
        refreshIntent.putExtra("com.iowapoliticsnow.news.extra.SYNC_TOKEN", syncToken);
        getActivity().startService(refreshIntent);

        LOGD(TAG, "sent section refresh intent");

        // The sync is requested even offline; the toast appears only when the user asked for the
        // refresh.
        if (manualRefresh && !this.isNetworkAvailable()) {
            Toast.makeText(getActivity(), "No Internet Access", Toast.LENGTH_SHORT).show();
        }

	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor content = (Cursor) mAdapter.getItem(position);

        // Premium section, existing row and no subscription send the user to login, carrying the
        // item's UUID; code 303 is matched in onActivityResult.
        if((contentSource.isPremium()) && (content != null) && (!this.getApplication().isUserSubscribed())) {
            final String contentId = content.getString(contentListQuery.UUID);
            Intent intent = new Intent(getActivity(), AccountLoginActivity.class);
            intent.putExtra("loginExtra", contentId);
            intent.putExtra("premiumLogin", true);
            startActivityForResult(intent, 303);
        }
        else
            super.onListItemClick(l,v,position,id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGD(TAG, "requestCode: " + requestCode);
        LOGD(TAG, "resultCode: " + resultCode);
        // Only a successful result for request 303 counts; the login activity is expected to
        // return the item id under "loginExtra".
        if ((requestCode == 303) && (resultCode == Activity.RESULT_OK)) {
            // Checked again because a login can succeed without the account being subscribed.
            if(this.getApplication().isUserSubscribed()) {
                final String contentId = data.getStringExtra("loginExtra");
                LOGD(TAG, "content_ID: " + contentId);
                // Opens the pager on this section's URI, positioned at the item that was tapped.
                Intent intent = new Intent(getActivity(), ContentUriPagerActivity.class);
                intent.putExtra("sectionUri", contentListUri.toString());
                intent.putExtra("currentItemId", contentId);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void trackPageView() {
        // Tracks at most once a minute: with lastTrack at 10:00:00, a call at 10:00:30 is skipped
        // and one at 10:01:05 is tracked.
        Date one_minute_ago = new Date(System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS);
        if((lastTrack == null) || (lastTrack.before(one_minute_ago))) {
            lastTrack = new Date();
            tracker.track(contentSource);			
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; unregistering a receiver that is not registered
        // throws.
        getActivity().registerReceiver(syncEventReceiver, syncEventFilter);		
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(syncEventReceiver);
        if(progressVisible) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
        progressVisible = false;
    }

    private class SyncEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other sections fail this check; a missing extra gives null, which
            // equals rejects.
            if (syncToken.equals(intent.getStringExtra("com.iowapoliticsnow.news.extra.SYNC_TOKEN"))) {
                String syncEvent = intent.getStringExtra("com.iowapoliticsnow.news.extra.SYNC_EVENT");
                // Errors and completions are handled alike: the sync is marked done and the list
                // is shown.
                if ("sync_error".equals(syncEvent)) {
                    progressVisible = false;
                    syncComplete = true;
                    setListShown(true);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                } else if ("sync_complete".equals(syncEvent)) {
                    progressVisible = false;
                    syncComplete = true;
                    setListShown(true);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                } else if ("sync_queued".equals(syncEvent)) {
                    // The spinner appears only when the list is already on screen.
                    if(listShown) {
                        progressVisible = true;
                        getActivity().setProgressBarIndeterminateVisibility(true);
                    }
                }
            }
        }
    }
}
