/*
 * Plays one YouTube video, and starts the player only once the fragment is both resumed and
 * visible to the user. Visibility comes from setUserVisibleHint and running state from
 * onResume/onPause. checkVisibility combines them on every change and calls onVisible or
 * onInvisible, and onInvisible pauses a playing player. The video comes from the arguments on
 * first creation and from saved state afterwards. The player delivered on initialization success
 * cues that video unless it restored its own state.
 */
package com.lee.news.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lee.analytics.AggregateTracker;
import com.lee.analytics.Tracker;
import com.lee.news.R;
import com.lee.news.model.YouTubeVideo;

public class BloxYoutubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    protected Tracker tracker;
    /**
     * Both flags must be true before onVisible runs; either one alone counts as invisible.
     */
    private boolean fragmentVisible;
    private boolean fragmentRunning;

    protected YouTubeVideo youTubeVideo;
    private YouTubePlayer mPlayer;

    public static BloxYoutubeFragment newInstance(YouTubeVideo video) {
        BloxYoutubeFragment mYouTubeFragment = new BloxYoutubeFragment();

        Bundle args = new Bundle();

        args.putSerializable("youTubeVideo", video);
        mYouTubeFragment.setArguments(args);

        return mYouTubeFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = AggregateTracker.getInstance();
        if (savedInstanceState != null) {
            // After re-creation, the copy written in onSaveInstanceState is used instead of the
            // arguments.
            youTubeVideo = (YouTubeVideo)savedInstanceState.getSerializable("youTubeVideo");
        } else {
            youTubeVideo = (YouTubeVideo) getArguments().getSerializable("youTubeVideo");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("youTubeVideo", youTubeVideo);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentVisible = isVisibleToUser;
        checkVisibility();
    }

    private void checkVisibility() {
        // Each call that finds both flags true runs onVisible again, so initialize and view
        // tracking can repeat, for example on setUserVisibleHint(true) followed by a later
        // onResume.
        if (fragmentVisible && fragmentRunning) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentRunning = true;
        checkVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentRunning = false;
        checkVisibility();
    }

    /**
     * Called once the fragment is both running and visible
     * In this case, the loading of the youtube video can be deferred until the view is visible
     */
    protected void onVisible() {
        // The player is created with the API key from resources, and the result comes back through
        // this class's OnInitializedListener callbacks.
        initialize(getResources().getString(R.string.release_google_api_key), this);
        tracker.track(youTubeVideo);
    }

    protected void onInvisible() {
        // mPlayer stays null until initialization succeeds, so an early onInvisible does nothing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        // Every initialization failure shows this same toast, whatever the error value.
        Toast.makeText(getActivity(), "Please install the Youtube app on your device ", Toast.LENGTH_LONG).show();
    }

    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        mPlayer = player;
        // A restored player keeps its previous video and position; otherwise cueVideo loads the
        // video without starting playback.
        if (!wasRestored) {
            mPlayer.cueVideo(youTubeVideo.getVideoID());
        }
    }
}
