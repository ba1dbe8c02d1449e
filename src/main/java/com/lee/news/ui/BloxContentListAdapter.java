/*
 * Draws content items into list_item_blox_content rows: a headline, a prologue or relative start
 * time, and a thumbnail loaded through ImageLoader. A row whose item has id "adInTheStack", the
 * placeholder that BaseContentListAdapter.setContentList inserts, hides its text and thumbnail and
 * holds a newly loaded PublisherAdView instead. Only the last ad view built is kept in
 * mPublisherAdView, and pauseAd, resumeAd and destroyAd pass lifecycle events to it.
 */
package com.lee.news.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lee.news.R;
import com.lee.news.model.BloxContent;
import com.lee.news.model.CalendarEvent;
import com.lee.util.AdsHelper;
import com.lee.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class BloxContentListAdapter extends BaseContentListAdapter {
    private static final String TAG = LogUtils.makeLogTag("BloxContentListAdapter");
    /**
     * Shadows the base class's public context field; the constructor sets both to the same value.
     */
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Appended to the base ad URL each time an ad row is built.
     */
    private String googleAdID = "";
    private String mAdUrl;

    public PublisherAdView mPublisherAdView;

    public BloxContentListAdapter(Context cx) {
        this(cx, new ArrayList<BloxContent>(), "");
    }

    public BloxContentListAdapter(Context cx, String adID) {
        this(cx, new ArrayList<BloxContent>(), adID);
    }

    /**
     * contentList is first set to the caller's list as it is. Only a non-empty list goes through
     * setContentList, which copies it and may insert the ad placeholder, so an empty list stays
     * the same object.
     */
    public BloxContentListAdapter(Context cx, List<? extends BloxContent> articleList, String adID) {
        super(cx);
        this.context = cx;
        this.contentList = articleList;
        this.googleAdID = adID;

        //get the base google ad URL
        mAdUrl = context.getString(R.string.conf_google_adURL);

        this.imageLoader = ImageLoader.getInstance();
        if (!articleList.isEmpty()) {
            setContentList(articleList);
        }
    }

    /**
     * Replaces the list directly, with no copy and no ad placeholder.
     */
    public void setContentListNeat(List<? extends BloxContent> mArticleList) {
        this.contentList = mArticleList;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }
    @Override
    public BloxContent getItem(int i) {

        // The cast needs every item to be a BloxContent. The constructors and setContentListNeat
        // accept only such lists, but a list given to setContentList with another BaseContent
        // subtype would throw ClassCastException here.
        return (contentList != null && i < contentList.size()) ? (BloxContent) contentList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        BloxContent content = getItem(i);
        return content == null ? 0 : content.hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parentView) {
        BloxContent content = getItem(i);
        View v = null;

        // A recycled row's thumbnail is hidden first; it is shown again below only when the item
        // has an image URL.
        if (convertView != null) {
            v = convertView;
            View thumbView = v.findViewById(R.id.thumb);
            if (thumbView != null) {
                thumbView.setVisibility(View.GONE);
            }
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = layoutInflater.inflate(R.layout.list_item_blox_content, parentView, false);
        }

        if (content != null) {

            //Check if it has valid id and is ad.
            String contentId = content.getId();
            if (contentId != null && contentId.equals("adInTheStack")) {
                // Fix recycle problem for ad
                v.findViewById(R.id.thumb).setVisibility(View.GONE);
                v.findViewById(R.id.headline).setVisibility(View.GONE);
                v.findViewById(R.id.prologue).setVisibility(View.GONE);

                // add PublisherAdView Programatically; the last one is destroyed first
                if (mPublisherAdView != null) mPublisherAdView.destroy();
                // The ad request uses the base conf_google_adURL with googleAdID appended.
                AdsHelper.TNAdHandler adHandler = new AdsHelper.TNAdHandler(context, "AdInTheStack", mAdUrl + googleAdID);
                mPublisherAdView = adHandler.getAdView();
                RelativeLayout bannerLayout = (RelativeLayout) v.findViewById(R.id.ad_view);
                // The container is cleared first, so a recycled ad row holds one banner.
                bannerLayout.removeAllViews();
                bannerLayout.addView(mPublisherAdView);
                bannerLayout.setVisibility(View.VISIBLE);

                //load the ad
                mPublisherAdView.setAdListener(adHandler.getBaseAdListenerInstance());
                mPublisherAdView.loadAd(adHandler.getAdRequest());
            }
            //Hide the ad view
            else {
                ((RelativeLayout) v.findViewById(R.id.ad_view)).setVisibility(View.GONE);
            }

            // A null title leaves the recycled view's headline text and visibility as they were.
            if (content.getTitle() != null) {
                TextView headlineView = (TextView) v.findViewById(R.id.headline);
                headlineView.setText(content.getTitle());
                headlineView.setVisibility(View.VISIBLE);
            }
            // A calendar event with a non-empty prologue shows that prologue. Otherwise a start
            // time later than one week ago is shown in relative form by PrettyTime, such as "3
            // days ago". An older start time, or none, hides the view.
            if (content instanceof CalendarEvent && !content.getPrologue().isEmpty()) {
                TextView prologueView = (TextView) v.findViewById(R.id.prologue);
                prologueView.setText(content.getPrologue());
                prologueView.setVisibility(View.VISIBLE);
            } else if (content.getStartTime() != null && content.getStartTime().after(new Date(System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS))) {
                PrettyTime prettyTime = new PrettyTime();
                TextView prologueView = (TextView) v.findViewById(R.id.prologue);
                prologueView.setText(prettyTime.format(content.getStartTime()));
                prologueView.setVisibility(View.VISIBLE);
            } else {
                ((TextView) v.findViewById(R.id.prologue)).setVisibility(View.GONE);
            }
            ImageView mImageView = (ImageView) v.findViewById(R.id.thumb);

            String image_url = content.getFirstArticleImageUrlWithVersion("100");
            if (!TextUtils.isEmpty(image_url)) {
                mImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(image_url, mImageView);
            } else {
                // Hide the thumbnail so a recycled row doesn't show a stale image.
                mImageView.setVisibility(View.GONE);
            }
        }

        return v;
    }
    /**
     * These act only on the latest ad view; views replaced earlier were already destroyed in
     * getView.
     */
    public void pauseAd() {
        if (mPublisherAdView != null) mPublisherAdView.pause();

    }
    public void resumeAd() {
        if (mPublisherAdView != null) mPublisherAdView.resume();

    }
    public void destroyAd() {
        if (mPublisherAdView != null) mPublisherAdView.destroy();
    }
}
