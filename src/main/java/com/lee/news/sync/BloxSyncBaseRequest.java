package com.lee.news.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * GET request for a Blox JSON feed. The body is delivered as a String decoded as UTF-8, whatever
 * charset the server names, and feeds are never served from the cache, so every sync reads the
 * server's current data.
 */
public class BloxSyncBaseRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    /**
     * Without an error listener a failed request is dropped silently.
     */
    public BloxSyncBaseRequest(String url, Response.Listener<String> listener) {
        this(url, listener, null);
    }

    public BloxSyncBaseRequest(String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        // With caching off, every request goes to the network, even for a URL fetched moments
        // before.
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Null cache headers mean Volley never stores this response, which matches
        // setShouldCache(false) set in the constructor.
        return Response.success(new String(response.data, Charset.forName("UTF-8")), null);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
