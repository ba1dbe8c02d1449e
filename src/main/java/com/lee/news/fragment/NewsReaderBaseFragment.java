/*
 * Base fragment that calls onVisible only while the fragment is both marked visible to the user
 * and resumed, and calls onInvisible otherwise. While the fragment is resumed, a one-thread
 * scheduler calls onRefresh(false) 1 second after onResume and then every 300 seconds, and onPause
 * stops it. Subclasses override onVisible, onInvisible and onRefresh. onRefresh runs on the
 * executor thread, not the main thread, so overrides that touch views must hand work back to the
 * UI thread.
 */
package com.lee.news.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lee.analytics.AggregateTracker;
import com.lee.news.NewsApplication;
import com.lee.news.interfaces.FragmentVisibility;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base fragment that reports visibility changes and triggers a periodic
 * refresh while it is resumed.
 */
public abstract class NewsReaderBaseFragment extends Fragment implements FragmentVisibility {



    protected AggregateTracker tracker;
    protected NewsApplication newsApp;
    protected boolean fragmentVisible;
    protected boolean isAmazon;
    protected boolean fragmentRunning;
    private ScheduledThreadPoolExecutor mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsApp = (NewsApplication)getActivity().getApplication();
        tracker = AggregateTracker.getInstance();
        // Exact, case-sensitive match on the device manufacturer string.
        isAmazon = Build.MANUFACTURER.equals("Amazon");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentVisible = isVisibleToUser;
        checkVisibility();
    }

    /**
     * onInvisible fires whenever either flag is false, so it can be called repeatedly without a
     * preceding onVisible.
     */
    private void checkVisibility() {
        if (fragmentVisible && fragmentRunning) {
            onVisible();
        } else {
            onInvisible();
        }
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
        fragmentRunning = true;
        checkVisibility();
        // Shutting down any previous executor keeps a single refresh timer alive when onResume
        // runs again.
        if (mTimer != null) {
            mTimer.shutdownNow();
        }
        mTimer = new ScheduledThreadPoolExecutor(1);
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onRefresh(false);
            }
        }, 1, 300, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        if (mTimer != null) {
            mTimer.shutdownNow();
        }
        super.onPause();
        // The flag is cleared without calling checkVisibility, so pausing alone does not trigger
        // onInvisible.
        fragmentRunning = false;
    }

    protected void onRefresh(boolean manualRefresh) {

    }

    protected NewsApplication getApplication() {
        return (NewsApplication) getActivity().getApplication();
    }

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
