package com.lee.util;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.common.collect.ImmutableMap;
import com.lee.analytics.AggregateTracker;
import com.lee.news.R;

/**
 * Builds ad views, requests and listeners keyed by ad placement type.
 */
public class AdsHelper {

	public static final String BANNER_AD_KEY = "BannerAd";
	public static final String INTERSTITIAL_AD_KEY = "InterstitialAd";
	public static final String AD_IN_THE_STACK_KEY = "AdInTheStack";

	
	/**
	 * Base class implementation of AdListener for tracking events and errors.
	 */
	public static class NewsReaderAdListener extends AdListener {

		/**
		 * Shortened by makeLogTag to fit the platform's log tag length limit.
		 */
		private final static String TAG = LogUtils.makeLogTag("NewsReaderAdListener");
		private String adType;
		private String adUrl;

		public NewsReaderAdListener(String adType, String adUrl) {
			super();
			this.adType = adType;
			this.adUrl = adUrl;
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// Events are logged through LOGD, which writes nothing, so only the tracker records
			// them.
			LogUtils.LOGD(TAG, adType + ": Opened - " + adUrl);
			AggregateTracker.getInstance().
				trackAdEvent(adType, adUrl, "Opened");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			LogUtils.LOGD(TAG, adType + ": View - " + adUrl);
			AggregateTracker.getInstance().
				trackAdEvent(adType, adUrl, "View");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			LogUtils.LOGD(TAG, adType + ": Error - " + adUrl);
			AggregateTracker.getInstance().
				trackAdError(adType, adUrl, getErrorCodeString(errorCode));
		}
	}



	/**
	 * Base class implementation of AdHandler. This is used to abstract the technical
	 * requirements of sending and responding to an Ad Request out from the
	 * calling class.
	 *
	 */
	public static class TNAdHandler {

		private Context context;

		// Test device id read from resources; empty means no test device.
		private String testAdsId;

		private String contentUrl = null;
		private String adType;
		private String adUrl;

		public TNAdHandler(Context context, String adType, String adUrl) {
			this.adType = adType;
			this.adUrl = adUrl;
			this.context = context;
			// Read once per handler; a missing resource throws here rather than at request time.
			this.testAdsId = context.getString(R.string.test_ads_id);
		}

		public TNAdHandler(Context context, String adType, String adUrl, String contentUrl) {
			this.adType = adType;
			this.adUrl = adUrl;
			this.context = context;
			this.contentUrl = contentUrl;
			this.testAdsId = context.getString(R.string.test_ads_id);
		}

		/**
		 * Creates a default PublisherAdView for a given Ad Placement.
		 */
		public PublisherAdView getAdView() {
			PublisherAdView adView = new PublisherAdView(context);

			if (BANNER_AD_KEY.equals(this.adType)) {
				adView.setAdSizes(AdSize.BANNER);
			}
			else if (INTERSTITIAL_AD_KEY.equals(this.adType)) {
				// Interstitial and in-stack placements both use a 300x250 box inside the view.
				adView.setAdSizes(new AdSize(300,250));
			}
			else if (AD_IN_THE_STACK_KEY.equals(this.adType)) {
				adView.setAdSizes(new AdSize(300, 250));
			}
			// If the adType is not explicitly handled above, default to a banner.
			else {
				adView.setAdSizes(AdSize.BANNER);
			}
			// The ad unit id is the placement's adUrl, which is also what listeners report as the
			// URL.
			adView.setAdUnitId(this.adUrl);

			return adView;
		}

		/**
		 * Creates a default PublisherAdRequest for setting up a particular ad.
		 */
		public PublisherAdRequest getAdRequest() {
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

			// Pass the position of the ad as a network extra.
			Bundle adParams = new Bundle();
			// Sends the placement type under "pos" so ad network targeting can tell slots apart.
			adParams.putString("pos", this.adType);
			builder.addNetworkExtras(new AdMobExtras(adParams));

			// Set the static ads test device.
			if (!testAdsId.isEmpty())
				builder.addTestDevice(testAdsId);

			if (contentUrl != null)
				builder.setContentUrl(contentUrl);

			return builder.build();
		}
		
		public NewsReaderAdListener getBaseAdListenerInstance() {
			return new NewsReaderAdListener(adType, adUrl);
		}
	}


	// For reporting Advertisement request Errors
	private static final ImmutableMap<Integer, String> errorCodeStrings;
	
	static {
		// This block guarantees the errorCodeStrings Map is initialized before use
		ImmutableMap.Builder<Integer, String> aMap = ImmutableMap.builder();
		// Codes 0 to 3 match AdRequest error constants; anything else falls back to "Unknown Error
		// Code".
		aMap.put(Integer.valueOf(0), "Something happened internally; for instance, "
				+ "an invalid response was received from the ad server.");
		aMap.put(Integer.valueOf(1), "The ad request was invalid; for instance, the ad "
				+ "unit ID was incorrect.");
		aMap.put(Integer.valueOf(2), "The ad request was unsuccessful due to network "
				+ "connectivity.");
		aMap.put(Integer.valueOf(3), "The ad request was successful, "
				+ "but no ad was returned due to lack of ad inventory.");
		
		errorCodeStrings = aMap.build();
	}

	public static String getErrorCodeString(int errorCode) {
		// The int is boxed for lookup, so a negative or new code just gets the fallback text.
		return errorCodeStrings.containsKey(errorCode) ? errorCodeStrings.get(errorCode)
				: "Unknown Error Code: " + errorCode;
	}

}
