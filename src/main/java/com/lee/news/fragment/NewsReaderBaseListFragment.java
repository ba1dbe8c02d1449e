/*
 * List-fragment counterpart of the base fragment, driven only by the user-visible hint. onVisible
 * fires on every true hint, and onInvisible fires only when the hint goes from true to false.
 * While the fragment is resumed, a one-thread scheduler calls onRefresh(false) 1 second after
 * onResume and then every 600 seconds, and onPause stops it. The refresh hook runs off the main
 * thread.
 */
package com.lee.news.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.lee.analytics.AggregateTracker;
import com.lee.news.NewsApplication;
import com.lee.news.interfaces.FragmentVisibility;
import com.lee.util.LogUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base list fragment that reports visibility changes and triggers a periodic
 * refresh while it is resumed.
 */
public class NewsReaderBaseListFragment extends ListFragment implements FragmentVisibility {

    //Logging constants
    private static final String TAG = LogUtils.makeLogTag("NewsReaderBaseListFragment");

    protected AggregateTracker tracker;
    private ScheduledThreadPoolExecutor mTimer;

    protected boolean fragmentVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD(TAG, "on create");
        tracker = AggregateTracker.getInstance();
        LogUtils.LOGD(TAG, "on create end");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Example: hints true, true, false, false produce onVisible, onVisible, onInvisible, and
        // nothing for the last one.
        if (isVisibleToUser) {
            onVisible();
        } else if (fragmentVisible){
            onInvisible();
        }

        // Updated after the callbacks so the check above compares against the previous hint.
        fragmentVisible = isVisibleToUser;
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops any earlier timer before creating a new one, so only one refresh loop runs per
        // resume.
        if (mTimer != null) {
            mTimer.shutdownNow();
        }
        mTimer = new ScheduledThreadPoolExecutor(1);
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onRefresh(false);
            }
        }, 1, 600, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause so no new refresh starts once pausing begins; shutdownNow
        // interrupts a run in progress but does not wait for it.
        if (mTimer != null) {
            mTimer.shutdownNow();
        }
        super.onPause();
    }

    protected void onRefresh(boolean manualRefresh) {

    }

    protected NewsApplication getApplication() {
        return (NewsApplication) getActivity().getApplication();
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
