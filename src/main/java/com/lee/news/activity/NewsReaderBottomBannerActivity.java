package com.lee.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lee.news.R;
import com.lee.util.AdsHelper;

/**
 * Adds a banner ad strip, in the layout's bottom_banner frame below the content, and
 * interstitial ads.
 */
public class NewsReaderBottomBannerActivity extends NewsReaderSlidingActivity {

	/**
	 * One interstitial is shown for every this many requests, which the pagers make each time
	 * they open or come back to the front; the other requests leave room for the tip of the day.
	 */
	private static final int INTERSTITIAL_FREQUENCY = 5;
	private static final String ADS_PREFS_NAME = "LeeNewsAds";
	private static final String INTERSTITIAL_COUNT = "interstitialCount";

	private AdsHelper.TNAdHandler bannerAdHandler;
	private PublisherAdView bannerAdView;
	private PublisherAdView interstitialAdView;
	private AlertDialog interstitialDialog;

	/**
	 * Shows a banner of the default ad unit below the view with the given id. The anchors the
	 * screens pass (the pager, the fragment container) fill the content, so the bottom_banner
	 * frame under the content is below them.
	 */
	protected void showBannerAd(int anchorViewId) {
		showBannerAd(anchorViewId, null);
	}

	/**
	 * Shows a banner of the given ad unit below the view with the given id, replacing any banner
	 * shown before. The ad unit is appended to the ad URL as the list adapters do.
	 */
	protected void showBannerAd(int anchorViewId, String adUnit) {
		String adUrl = getString(R.string.conf_google_adURL);
		if (!TextUtils.isEmpty(adUnit))
			adUrl += adUnit;

		ViewGroup bannerFrame = (ViewGroup) findViewById(R.id.bottom_banner);
		if (bannerAdView != null) {
			bannerFrame.removeView(bannerAdView);
			bannerAdView.destroy();
		}
		bannerAdHandler = new AdsHelper.TNAdHandler(this, AdsHelper.BANNER_AD_KEY, adUrl);
		bannerAdView = bannerAdHandler.getAdView();
		bannerAdView.setAdListener(bannerAdHandler.getBaseAdListenerInstance());
		bannerFrame.addView(bannerAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		bannerFrame.setVisibility(View.VISIBLE);
		bannerAdView.loadAd(bannerAdHandler.getAdRequest());
	}

	/**
	 * Loads a new ad into the banner; does nothing while no banner is shown.
	 */
	protected void refreshBannerAd() {
		if (bannerAdView != null)
			bannerAdView.loadAd(bannerAdHandler.getAdRequest());
	}

	protected void hideBanner() {
		ViewGroup bannerFrame = (ViewGroup) findViewById(R.id.bottom_banner);
		if (bannerAdView != null) {
			bannerFrame.removeView(bannerAdView);
			bannerAdView.destroy();
			bannerAdView = null;
		}
		bannerFrame.setVisibility(View.GONE);
	}

	public void setBannerColorBlack() {
		findViewById(R.id.bottom_banner).setBackgroundColor(Color.BLACK);
	}

	public void setBannerColorWhite() {
		findViewById(R.id.bottom_banner).setBackgroundColor(Color.WHITE);
	}

	protected boolean showInterstitialAd() {
		return showInterstitialAd(null);
	}

	/**
	 * Shows an interstitial ad, targeted at the given content URL when there is one, in a
	 * dismissible dialog, once every INTERSTITIAL_FREQUENCY calls.
	 *
	 * @return true if the ad was shown
	 */
	protected boolean showInterstitialAd(String contentUrl) {
		SharedPreferences adPrefs = getSharedPreferences(ADS_PREFS_NAME, MODE_PRIVATE);
		int count = adPrefs.getInt(INTERSTITIAL_COUNT, 0) + 1;
		adPrefs.edit().putInt(INTERSTITIAL_COUNT, count).commit();
		if (count % INTERSTITIAL_FREQUENCY != 0 || interstitialDialog != null)
			return false;

		AdsHelper.TNAdHandler adHandler = new AdsHelper.TNAdHandler(this, AdsHelper.INTERSTITIAL_AD_KEY,
				getString(R.string.conf_google_adURL), contentUrl);
		interstitialAdView = adHandler.getAdView();
		interstitialAdView.setAdListener(adHandler.getBaseAdListenerInstance());
		interstitialAdView.loadAd(adHandler.getAdRequest());

		interstitialDialog = new AlertDialog.Builder(this)
				.setView(interstitialAdView)
				.setCancelable(true)
				.setNegativeButton("Close", null)
				.create();
		interstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				interstitialAdView.destroy();
				interstitialAdView = null;
				interstitialDialog = null;
			}
		});
		interstitialDialog.show();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerAdView != null)
			bannerAdView.resume();
		if (interstitialAdView != null)
			interstitialAdView.resume();
	}

	@Override
	public void onPause() {
		if (bannerAdView != null)
			bannerAdView.pause();
		if (interstitialAdView != null)
			interstitialAdView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (bannerAdView != null)
			bannerAdView.destroy();
		if (interstitialDialog != null)
			interstitialDialog.dismiss();
		super.onDestroy();
	}
}
