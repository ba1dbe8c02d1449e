package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment
 * whose view is a plain black area. initialize answers the listener at once with the fragment's
 * player, which plays nothing: it shows the id of the video it is cued with as the view's text.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(player.videoId);
        return view;
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // This answers synchronously, before initialize returns. The YouTube library answers
        // later.
        listener.onInitializationSuccess(this, player, false);
    }

    private class Player implements YouTubePlayer {

        private String videoId;

        /** Cueing only loads a video, and nothing else starts one. */
        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void pause() {
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            if (view != null) {
                view.setText(videoId);
            }
        }
    }
}
