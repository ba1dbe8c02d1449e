package com.lee.news.sync;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue. NewsApplication starts it at launch; the sync service
 * and the login screen add their requests to it.
 */
public class RequestQueueManager {

    private static RequestQueue mRequestQueue;

    private RequestQueueManager() {

    }

    /**
     * Creates and starts the queue.
     */
    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Returns null until init has run, so nothing may add requests before NewsApplication starts
     * the queue.
     */
    public static RequestQueue getInstance() {
        return mRequestQueue;
    }
}
