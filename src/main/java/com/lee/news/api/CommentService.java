/*
 * Posts a user comment about an asset to the ugc comment endpoint under baseURL and reports
 * whether it was accepted. Each call sends the site id fixed at construction, plus the asset,
 * comment text and user credentials, as parameters through one shared HttpClientHelper. It then
 * reads the JSON reply.
 */
package com.lee.news.api;

import android.util.Log;

import com.lee.news.io.HttpClientHelper;
import com.lee.news.io.HttpClientHelperException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentService {
    private String siteId;
    private HttpClientHelper httpClientHelper;

    public CommentService(String siteId){
        this.siteId = siteId;
        this.httpClientHelper = new HttpClientHelper();
    }

    public boolean postComment(String baseURL, String userName, String password, String assetId, String assetURL, String assetTitle, String commentBody) throws ApiException{
        String methodURL = baseURL + "/ugc/v1/comment.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("siteID", siteId);
        params.put("assetID", assetId);
        params.put("assetURL", assetURL);
        params.put("assetTitle", assetTitle);
        params.put("commentBody", commentBody);
        params.put("username", userName);
        params.put("password", password);

        String responseBody;
        try {
            responseBody = httpClientHelper.post(methodURL, params);
        } catch (HttpClientHelperException e) {
            Log.e("android-news", "Exception posting comments", e);
            // Transport failures are logged and returned as false rather than thrown, so callers
            // see them the same way as a rejected comment.
            return false;
        }

        try {
            // Look for 'result' == 1, or any errors.
            JSONObject rootObj = new JSONObject(responseBody);
            if (rootObj.has("errors")) {
                JSONArray errorsArray = rootObj.getJSONArray("errors");

                List<String> errors = new ArrayList<String>();
                for (int n = 0; n < errorsArray.length(); n++) {
                    String error = errorsArray.getString(n);
                    errors.add(error);
                }

                // An empty errors array falls through to the result check; only a non-empty one
                // becomes an ApiException carrying every message, e.g. {"errors":["x"]} throws
                // with the list [x].
                if (errors.size() > 0) throw new ApiException("Got errors when calling comment post", errors);
            }

            if (rootObj.has("result")) {
                // Only a result of "1" means success; {"result":"0"}, a missing result or an
                // unparseable body all end in false.
                if (rootObj.getString("result").equals("1")) {
                    return true;
                }
            }

            return false;

        } catch (JSONException e) {
            Log.e("android-news", "Exception parsing post comment", e);
            return false;
        }
    }
}
