package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
 * not be initialized. The stand-in's initialization never fails, so it has no values.
 */
public enum YouTubeInitializationResult {
}
