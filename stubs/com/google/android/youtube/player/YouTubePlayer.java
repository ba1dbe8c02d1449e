package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer, with its Provider and
 * OnInitializedListener: the player a provider hands to its listener.
 */
public interface YouTubePlayer {

    boolean isPlaying();

    void pause();

    void cueVideo(String videoId);

    /** What a player is initialized from (YouTubePlayerSupportFragment here). */
    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
