/*
 * Fetches feeder or search URLs through an HttpClientHelper and converts the JSON array reply into
 * BloxContent subclasses. A lazily created shared instance holds the application context.
 * loadFeederUrl and loadArticleSearch differ only in how they obtain the URL, and both pass the
 * response text to marshallContentList. That method picks a subclass from each asset's type, then
 * fills the fields common to all assets, handing images and embedded videos to loadImageArray,
 * loadImage, loadYouTubeArray and loadYouTube. Errors are logged and yield empty or partial
 * results instead of propagating.
 */
package com.lee.news.io;

import android.content.Context;
import android.util.Log;

import com.lee.news.NewsApplication;
import com.lee.news.model.Article;
import com.lee.news.model.BloxContent;
import com.lee.news.model.Image;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.ImageVersion;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;
import com.lee.news.sync.BloxJsonHandler;
import com.lee.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSourceLoader {

    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    protected static ContentSourceLoader instance;

    protected HttpClientHelper httpClientHelper = new HttpClientHelper();
    /**
     * Set to NewsApplication.getContext() when getInstance creates the instance; the no-argument
     * constructor leaves it null.
     */
    protected Context appContext;

    protected ContentSourceLoader() {
    }

    protected ContentSourceLoader(Context context) {
        this.appContext = context;
    }

    /**
     * Because instance is protected and static, a subclass that assigns it before the first call
     * gets its own object returned here.
     */
    public static ContentSourceLoader getInstance() {
        if (instance == null) {
            instance = new ContentSourceLoader(NewsApplication.getContext());
        }
        return instance;
    }

    /**
     * An HTTP failure returns an empty list; any body, including one that does not parse, goes on
     * to marshallContentList.
     */
    public List<? extends BloxContent> loadFeederUrl(String feederUrl){
        String contentJSON;
        try {
            contentJSON = this.httpClientHelper.get(feederUrl);
        } catch (HttpClientHelperException ex) {
            Log.e("android-news", "Exception getting content from search", ex);
            return new ArrayList<BloxContent>();
        }
        return marshallContentList(contentJSON);
    }

    /**
     * searchUrl is a template in which every literal "$URL" is replaced by the UTF-8 form-encoded
     * search term.
     */
    public List<? extends BloxContent> loadArticleSearch(String searchTerm, String searchUrl){

        try {
            String encodedQuery = URLEncoder.encode(searchTerm, "UTF-8");
            // The regex escapes the dollar sign so it matches literally, and URLEncoder turns any
            // '$' or '\' in the term into %24 or %5C, so the replacement text contains neither of
            // replaceAll's special characters; the term "city council" turns ".../search?q=$URL"
            // into ".../search?q=city+council".
            searchUrl = searchUrl.replaceAll("\\$URL", encodedQuery);
        } catch (UnsupportedEncodingException ex) {
            Log.e("android-news", "Exception URL-encoding content for search", ex);
            return new ArrayList<BloxContent>();
        }

        String contentJSON;
        try {
            contentJSON = this.httpClientHelper.get(searchUrl);
        } catch (HttpClientHelperException ex) {
            Log.e("android-news", "Exception getting content from search", ex);
            return new ArrayList<BloxContent>();
        }

        return marshallContentList(contentJSON);
    }

    /**
     * Builds one BloxContent per array element, in array order, leaving out elements for which no
     * object is created. A JSONException ends the loop and returns what was gathered so far;
     * failures while reading a single image or video are caught inside those helpers.
     */
    protected List<? extends BloxContent> marshallContentList(String contentJSON) {
        List<BloxContent> contentList = new ArrayList<BloxContent>();
        try {
            JSONArray rootArray = new JSONArray(contentJSON);

            for (int i = 0; i < rootArray.length(); i++) {
                JSONObject bloxAssetJSON = rootArray.getJSONObject(i);
                BloxContent bloxContent = null;
                if (bloxAssetJSON.has("type")
                        && "youtube".equals(bloxAssetJSON.getString("type").toLowerCase(locale))) {
                    // A youtube asset becomes the YouTubeVideo itself, not an article carrying a
                    // video.
                    bloxContent = this.loadYouTube(bloxAssetJSON);
                } else if (bloxAssetJSON.has("type")
                        && "collection".equals(bloxAssetJSON.getString("type").toLowerCase(locale))) {
                    // only collections tagged as galleries are marshalled; others are skipped.
                    if (bloxAssetJSON.has("internalKeywords")) {
                        // Keywords are copied into a list so contains can look for an exact
                        // "#gallery" entry; a collection without internalKeywords also stays null.
                        JSONArray internalKeywordsJSONArray = bloxAssetJSON.getJSONArray("internalKeywords");
                        List<String> internalKeywords = new ArrayList<String>();
                        for (int t = 0; t < internalKeywordsJSONArray.length(); t++) {
                            internalKeywords.add(internalKeywordsJSONArray.getString(t));
                        }
                        if (internalKeywords.contains("#gallery")) {
                            bloxContent = new ImageGallery();
                        }

                    }
                } else if (bloxAssetJSON.has("type")
                        && "link".equals(bloxAssetJSON.getString("type").toLowerCase(locale))) {
                    // The same url key is read again in the common section below, so both reads
                    // store the same value.
                    bloxContent = new Link();
                    Link link = (Link) bloxContent;
                    if (bloxAssetJSON.has("url")) {
                        link.setUrl(bloxAssetJSON.getString("url"));
                    }
                } else if (bloxAssetJSON.has("type")
                        && "business".equals(bloxAssetJSON.getString("type").toLowerCase(locale))) {
                    // Business and ad assets carry their text in description rather than body;
                    // newlines become spaces, so "a\nb" becomes "a b".
                    bloxContent = new Article();
                    Article article = (Article) bloxContent;
                    if (bloxAssetJSON.has("description")) {
                        article.setBody(bloxAssetJSON.getString("description").replace("\n", " "));
                    }
                } else if (bloxAssetJSON.has("type")
                        && "ad".equals(bloxAssetJSON.getString("type").toLowerCase(locale))) {
                    // Handled the same way as the business branch.
                    bloxContent = new Article();
                    Article article = (Article) bloxContent;
                    if (bloxAssetJSON.has("description")) {
                        article.setBody(bloxAssetJSON.getString("description").replace("\n", " "));
                    }
                } else {
                    // Every other type, including any type not listed above, becomes an Article
                    // whose text comes from body.
                    bloxContent = new Article();
                    Article article = (Article) bloxContent;
                    if (bloxAssetJSON.has("body")) {
                        article.setBody(bloxAssetJSON.getString("body").replace("\n", " "));
                    }
                }

                //
                // Load objects that are common between all possible assets
                //
                if (bloxContent != null) {

                    // load the article images
                    if (bloxAssetJSON.has("images")) {
                        // images and youtube must be JSON arrays; any other value throws here and
                        // ends the whole list.
                        bloxContent.setImages(this.loadImageArray(bloxAssetJSON.getJSONArray("images")));
                    }

                    // load the article youtubes
                    if (bloxAssetJSON.has("youtube")) {
                        bloxContent.setYouTube(this.loadYouTubeArray(bloxAssetJSON.getJSONArray("youtube")));
                    }

                    if (bloxAssetJSON.has("id")) {
                        bloxContent.setId(bloxAssetJSON.getString("id"));
                    }
                    if(bloxAssetJSON.has("commentID")){
                      bloxContent.setCommentID(bloxAssetJSON.getString("commentID"));
                    }
                    if(bloxAssetJSON.has("commentCount")){
                        // getInt accepts a number or a numeric string; anything else throws
                        // JSONException and stops the list.
                        bloxContent.setCommentCount(bloxAssetJSON.getInt("commentCount"));
                    }
                    if (bloxAssetJSON.has("starttime")) {
                        // starttime is in seconds and is stored in milliseconds, so 60 becomes
                        // 60000.
                        bloxContent.setStartTime(bloxAssetJSON.getLong("starttime") * 1000);
                    }

                    // related asset counts
                    if (bloxAssetJSON.has("relatedAssetCounts")) {
                        // Sums only the keys named in
                        // BloxJsonHandler.bloxRelatedAssetCountsJsonToIntegerMappings and skips
                        // absent or empty-string values; listed keys holding 2 and 3 plus one
                        // empty key give 5, and keys not in that list are ignored.
                        int relatedCount = 0;
                        JSONObject relatedAssetCounts = bloxAssetJSON.getJSONObject("relatedAssetCounts");
                        for (String key : BloxJsonHandler.bloxRelatedAssetCountsJsonToIntegerMappings) {
                            if (relatedAssetCounts.has(key) && !relatedAssetCounts.getString(key).isEmpty()) {
                                int value = relatedAssetCounts.getInt(key);
                                relatedCount = relatedCount + value;
                            }
                        }
                        bloxContent.setRelatedCount(relatedCount);
                    }

                    if (bloxAssetJSON.has("title")) {
                        bloxContent.setTitle(bloxAssetJSON.getString("title"));
                    }

                    if (bloxAssetJSON.has("byline")) {
                        bloxContent.setByline(bloxAssetJSON.getString("byline"));
                    }
                    if (bloxAssetJSON.has("prologue")) {
                        bloxContent.setPrologue(bloxAssetJSON.getString("prologue"));
                    }

                    if (bloxAssetJSON.has("url")) {
                        bloxContent.setUrl(bloxAssetJSON.getString("url"));
                    }

                    if (bloxAssetJSON.has("supportsComments")) {
                        bloxContent.setSupportsComments(bloxAssetJSON.getBoolean("supportsComments"));
                    }

                    if (bloxAssetJSON.has("geolocation")) {
                        // Once geolocation is present, both latitude and longitude are required.
                        bloxContent.setLatitude(bloxAssetJSON.getJSONObject("geolocation").getString("latitude"));
                        bloxContent.setLongitude(bloxAssetJSON.getJSONObject("geolocation").getString("longitude"));
                    }

                    if (bloxAssetJSON.has("address1")) {
                        // Runs after byline and prologue are set, so an address1 value replaces
                        // both of them.
                        bloxContent.setByline(bloxAssetJSON.getString("address1"));
                        bloxContent.setPrologue(bloxAssetJSON.getString("address1"));
                    }

                    contentList.add(bloxContent);
                }

            }
        } catch (JSONException ex) {
            Log.e("android-news", "Exception parsing article list response", ex);
        }

        return contentList;
    }

    /**
     * Each element is loaded on its own; one that is not an object is logged and left out while
     * the rest are kept, so the result can be shorter than the input.
     */
    protected ArrayList<Image> loadImageArray(JSONArray jsonImages) {
        ArrayList<Image> images = new ArrayList<Image>();
        for (int n = 0; n < jsonImages.length(); n++) {
            try {
                images.add(this.loadImage(jsonImages.getJSONObject(n)));
            } catch (Exception ex) {
                Log.d("android-news", "Exception extracting image asset from array: " + ex);
            }
        }
        return images;
    }

    /**
     * Exceptions are caught inside, so a partly read image is returned with whatever fields were
     * set before the failure.
     */
    protected Image loadImage(JSONObject jsonImage) {
        Image image = new Image();
        try {
            if (jsonImage.has("description")) {
                image.setDescription(jsonImage.getString("description"));
            }

            if (jsonImage.has("id")) {
                image.setId(jsonImage.getString("id"));
            }

            // load the image versions
            if (jsonImage.has("versions")) {
                JSONObject jsonImageVersions = jsonImage.getJSONObject("versions");
                // Each key under versions names one version and is reused as its key in the
                // image's version map, so a key such as "large" maps to its ImageVersion.
                Iterator<String> versionKeysIt = jsonImageVersions.keys();
                while (versionKeysIt.hasNext()) {
                    String versionKey = versionKeysIt.next();
                    JSONObject jsonImageVersion = jsonImageVersions.getJSONObject(versionKey);
                    ImageVersion articleImageVersion = new ImageVersion();

                    if (jsonImageVersion.has("type")) {
                        articleImageVersion.setType(jsonImageVersion.getString("type"));
                    }

                    // Width and height are skipped when they are empty strings, which getInt would
                    // otherwise reject.
                    if (jsonImageVersion.has("width") && !jsonImageVersion.getString("width").isEmpty()) {
                        articleImageVersion.setWidth(jsonImageVersion.getInt("width"));
                    }

                    if (jsonImageVersion.has("height") && !jsonImageVersion.getString("height").isEmpty()) {
                        articleImageVersion.setHeight(jsonImageVersion.getInt("height"));
                    }

                    if (jsonImageVersion.has("url")) {
                        articleImageVersion.setUrl(jsonImageVersion.getString("url"));
                    }

                    image.getVersions().put(versionKey, articleImageVersion);
                }
            }
        } catch (Exception ex) {
            Log.e("android-news", "Exception loading image asset: " + ex);
        }
        return image;
    }

    /**
     * Same per-element handling as loadImageArray: an element that fails is logged and left out.
     */
    protected ArrayList<YouTubeVideo> loadYouTubeArray(JSONArray jsonYouTubeVideos) {
        ArrayList<YouTubeVideo> youTubeVideos = new ArrayList<YouTubeVideo>();
        for (int n = 0; n < jsonYouTubeVideos.length(); n++) {
            try {
                youTubeVideos.add(this.loadYouTube(jsonYouTubeVideos.getJSONObject(n)));
            } catch (Exception ex) {
                Log.d("android-news", "Exception extracting youtube asset from array: " + ex);
            }
        }
        return youTubeVideos;
    }

    protected YouTubeVideo loadYouTube(JSONObject jsonYouTubeVideo) {
        YouTubeVideo youTubeVideo = new YouTubeVideo();
        try {
            // video_id is read first with a throwing getter, so when it is missing the catch below
            // returns a video with none of its fields set.
            youTubeVideo.setVideoID(jsonYouTubeVideo.getString("video_id"));

            if (jsonYouTubeVideo.has("id")) {
                youTubeVideo.setId(jsonYouTubeVideo.getString("id"));
            }

            if (jsonYouTubeVideo.has("title")) {
                youTubeVideo.setTitle(jsonYouTubeVideo.getString("title"));
            }

            if (jsonYouTubeVideo.has("description")) {
                youTubeVideo.setDescription(jsonYouTubeVideo.getString("description"));
            }

        } catch (Exception ex) {
            Log.e("android-news", "Exception loading youtube asset: " + ex);
        }
        return youTubeVideo;
    }

    /**
     * Fixed locale for the type comparisons in marshallContentList.
     */
    protected static final Locale locale = Locale.US;
    private static final String TAG = LogUtils.makeLogTag("ContentSourceLoader");

}
