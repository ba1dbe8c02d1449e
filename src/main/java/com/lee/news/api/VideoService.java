/*
 * Asks the video play-url endpoint for a stream URL sized to the requested width and height and
 * returns it. It returns null when the request fails, the reply is not JSON or the reply has no
 * url field.
 */
package com.lee.news.api;

import android.util.Log;

import com.lee.news.io.HttpClientHelper;
import com.lee.news.io.HttpClientHelperException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoService {
    private HttpClientHelper httpClientHelper;

    public VideoService() {
        httpClientHelper = new HttpClientHelper();
    }

    public String getPlayUrl(String videoId, int width, int height) {
        String methodURL = "http://api.newssite.example/video/v1/play-url.json";

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", videoId);
        // Dimensions are sent as decimal strings, so 640 by 360 goes out as x=640 and y=360.
        params.put("x", String.valueOf(width));
        params.put("y", String.valueOf(height));

        Log.i("android-news", "Fetching video stream URL from " + methodURL);
        String responseBody;
        try {
            responseBody = httpClientHelper.get(methodURL, params);
        } catch (HttpClientHelperException e) {
            Log.e("android-news", "Exception calling video API", e);
            return null;
        }

        // Stays null unless a url key is present, so parse errors and absent keys both yield null.
        String url = null;

        try {
            JSONObject rootObj = new JSONObject(responseBody);
            if (rootObj.has("url")) {
                url = rootObj.getString("url");
            }

        } catch (JSONException e) {
            Log.e("android-news", "Exception parsing video URL response", e);
        }

        return url;
    }
}
