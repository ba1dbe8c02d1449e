/*
 * Wraps another ListAdapter and splices one banner ad row in at position 5 when show_ads_in_stack
 * is on, moving later rows down by one. Each position-based call is translated through
 * partitionedPositionToPosition before it reaches the wrapped adapter, and the ad position is
 * answered here. Position 0 is treated as a header whose layout is picked from a cursor value. A
 * DataSetObserver on the wrapped adapter keeps mValid in step and forwards change notices. The
 * host passes lifecycle events to onPause, onResume and onDestroy, which act on the most recently
 * built ad view.
 */
package com.lee.news.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lee.news.R;
import com.lee.util.AdsHelper;
import com.lee.util.LogUtils;

public class BloxContentHeaderAdAdapter extends BaseAdapter {
    private static final String TAG = LogUtils.makeLogTag("BloxContentHeaderAdAdapter");

    private Context mContext;
    private ListAdapter mBaseAdapter;
    private boolean mValid = true;
    private PublisherAdView mPublisherAdView;
    private String mAdUrl;
    private LayoutInflater mLayoutInflater;
    private boolean mShowBannerAd;
    private String mListTitle;
    private boolean mHasLead;
    /**
     * Display position of the ad row; both mapping methods and isAdPosition test against it.
     */
    private int AD_IN_THE_STACK_OFFSET = 5;
    /**
     * Display position treated as the header; getItemViewType and getView branch on it.
     */
    private int HEADER_OFFSET = 0;

    public BloxContentHeaderAdAdapter(Context context, ListAdapter baseAdapter, String listTitle, String adID) {
        mContext = context;
        // Base ad URL from resources; a non-empty adID is appended below.
        mAdUrl = context.getString(R.string.conf_google_adURL);
        mShowBannerAd = context.getResources().getBoolean(R.bool.show_ads_in_stack);
        mListTitle = listTitle;
        if (!TextUtils.isEmpty(adID))
            mAdUrl += adID;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBaseAdapter = baseAdapter;
        // Treat the list as invalid (empty) while the wrapped adapter has no content
        mBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mValid = !mBaseAdapter.isEmpty();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mValid = false;
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Wrapped position to display position: from 5 onward one is added to step over the ad, so
     * wrapped 5 becomes 6; below 5, or with ads off, the position is unchanged.
     */
    public int positionToPartitionedPosition(int position) {
        if (mShowBannerAd && position >= AD_IN_THE_STACK_OFFSET) {

            return position + 1;
        }
        else {
            return position;
        }
    }

    /**
     * Display position to wrapped position, with -1 for the ad row; display 6 maps back to 5 and
     * display 4 stays 4. The callers in this class test isAdPosition before mapping.
     */
    public int partitionedPositionToPosition(int partitionedPosition) {
        if (isAdPosition(partitionedPosition)) {
            return -1;
        }
        else {
            if (mShowBannerAd && partitionedPosition >= AD_IN_THE_STACK_OFFSET) {

                return partitionedPosition - 1;
            }
            else
                return partitionedPosition;
        }
    }
    private boolean isHeaderPosition(int position) {
        return position == HEADER_OFFSET;
    }
    public boolean isAdPosition(int position) {
        if (mShowBannerAd && position == AD_IN_THE_STACK_OFFSET)
            return true;
        else
            return false;
    }

    @Override
    public int getCount() {
        // The ad row is counted once the wrapped adapter has at least five rows: wrapped 7 gives
        // 8, wrapped 5 gives 6 with the ad last, and wrapped 4 stays 4. An invalid state forces 0
        // whatever the wrapped count.
        int count = mBaseAdapter.getCount();
        if (mShowBannerAd && count >= AD_IN_THE_STACK_OFFSET)
            count++;
        if (!mValid)
            count = 0;

        return count;

    }

    @Override
    public Object getItem(int position) {
        if (isAdPosition(position)) {
            LogUtils.LOGW(TAG, "Why am I getting item on ad");
            return null;
        }
        else {
            return mBaseAdapter.getItem(partitionedPositionToPosition(position));
        }
    }

    @Override
    public long getItemId(int position) {
        // The ad row reports Integer.MAX_VALUE as its id; every other id comes from the wrapped
        // adapter at the mapped position.
        return isAdPosition(position) ? Integer.MAX_VALUE : mBaseAdapter.getItemId(partitionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Extra types sit past the wrapped adapter's own range: the header takes the last one and
        // the ad the one before it. Example: a wrapped adapter with 2 types and ads on gives 4
        // types, with header 3 and ad 2. With ads off the count is one more than the wrapped
        // count, and the header gets the wrapped count. Position 0 counts as header before any
        // other check.
        return isHeaderPosition(position) ? getViewTypeCount() - 1 :
               isAdPosition(position) ? getViewTypeCount() - 2 :
               mBaseAdapter.getItemViewType(partitionedPositionToPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled ad rows get no item clicks from the list; the other rows defer to the wrapped
        // adapter.
        return isAdPosition(position) ? false : mBaseAdapter.isEnabled(partitionedPositionToPosition(position));
    }

    /**
     * Adds one view type for the header, plus one for the google ad view when ads are shown.
     */
    @Override
    public int getViewTypeCount() {
        int i = mShowBannerAd ? 2 : 1;
        return mBaseAdapter.getViewTypeCount() + i;
    }

    /**
     * Reports that not all items are enabled because of the ads. The decision
     * for the other items is left to the wrapped adapter in isEnabled().
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return mBaseAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {

        // Reports the wrapped adapter's emptiness directly, without looking at mValid or getCount.
        return mBaseAdapter.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // When the wrapped adapter returns a Cursor at position 0, a new layout is inflated only
        // if no view is recycled. The string in column 8 chooses it: empty picks
        // list_item_blox_content_new, anything else list_item_blox_content_lead. The wrapped
        // adapter then binds into that view.
        if (isHeaderPosition(position) && mBaseAdapter.getItem(position) instanceof Cursor) {
            if (convertView == null) {
                String previewImageUrl = ((Cursor)mBaseAdapter.getItem(position)).getString(8);
                if (TextUtils.isEmpty(previewImageUrl)) {
                    convertView = mLayoutInflater.inflate(R.layout.list_item_blox_content_new, parent, false);
                } else {
                    convertView = mLayoutInflater.inflate(R.layout.list_item_blox_content_lead, parent, false);
                }
            }
            v = mBaseAdapter.getView(partitionedPositionToPosition(position), convertView, parent);
        } else if (isAdPosition(position)) {
            final RelativeLayout layout;

            // A recycled view of any other type is discarded and the ad layout inflated instead,
            // because the code below needs a RelativeLayout holding R.id.ad_view.
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.list_item_ad_in_the_stack, parent, false);
                v = layout;
            } else {
                layout = (RelativeLayout) convertView;
                v = layout;
            }
            // A new ad view is built on every bind; the last one is destroyed and earlier banners
            // are removed from the container first so only one is attached.
            if (mPublisherAdView != null) {
                mPublisherAdView.destroy();
            }
            AdsHelper.TNAdHandler adHandler = new AdsHelper.TNAdHandler(mContext, "AdInTheStack", mAdUrl);
            mPublisherAdView = adHandler.getAdView();
            RelativeLayout bannerLayout = (RelativeLayout) layout.findViewById(R.id.ad_view);
            bannerLayout.removeAllViews();
            bannerLayout.addView(mPublisherAdView);

            mPublisherAdView.setAdListener(adHandler.getBaseAdListenerInstance());
            mPublisherAdView.loadAd(adHandler.getAdRequest());
        } else {
            v = mBaseAdapter.getView(partitionedPositionToPosition(position), convertView, parent);
        }

        return v;
    }

    /**
     * Hosts call these from the matching lifecycle callbacks; each acts only on the latest ad view
     * built in getView.
     */
    public void onPause() {
        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }
    }

    public void onResume() {
        if (mPublisherAdView != null) {
            mPublisherAdView.resume();
        }
    }

    public void onDestroy() {
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
    }
}
