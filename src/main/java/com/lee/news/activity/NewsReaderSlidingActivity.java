package com.lee.news.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.lee.analytics.AggregateTracker;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.config.UxTipsPreferences;
import com.lee.news.fragment.NavigationFragment;
import com.lee.news.fragment.TipDialogFragment;
import com.lee.util.LogUtils;

import java.util.Calendar;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen with the side menu. The window content is a SlidingMenu whose menu is
 * NavigationFragment; whatever a subclass passes to setContentView becomes its content.
 */
public class NewsReaderSlidingActivity extends ActionBarActivity implements SlidingActivityBase {

	private static final String TAG = LogUtils.makeLogTag("NewsReaderSlidingActivity");

	protected NewsApplication application;
	protected AggregateTracker tracker;

	private SlidingMenu slidingMenu;

	/**
	 * Sets application and tracker before anything else, since subclasses read them as soon as
	 * this returns (onPreInit, the pagers' error tracking).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (NewsApplication) getApplication();
		tracker = AggregateTracker.getInstance();

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, slidingMenu, false));
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				getSharedPreferences(UxTipsPreferences.UXTIPS_PREFS_NAME, MODE_PRIVATE).edit()
						.putBoolean(UxTipsPreferences.UXTIPS_SIDEBAR_EVER_OPENED, true)
						.commit();
			}
		});
		super.setContentView(slidingMenu);

		// A recreated activity gets its NavigationFragment back from the FragmentManager.
		if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.menu_frame, NavigationFragment.newInstance())
					.commit();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	/**
	 * Tracker sessions are paired with the visible lifetime, from onStart to onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		tracker.startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		tracker.endSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onHomePressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Home acts as Up: the screen closes. The launcher and the inbox toggle the menu instead.
	 */
	protected void onHomePressed() {
		finish();
	}

	/**
	 * Back closes an open menu before it leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the first tip not yet seen, at most one a day. TipDialogFragment itself marks the tip
	 * as seen and records the day.
	 */
	protected void showNextTip() {
		SharedPreferences uxPrefs = getSharedPreferences(UxTipsPreferences.UXTIPS_PREFS_NAME, MODE_PRIVATE);
		if (uxPrefs.getInt(UxTipsPreferences.UXTIPS_TIP_DAY, -1) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			return;
		}
		for (Map.Entry<String, String> tip : UxTipsPreferences.uxTipMap.entrySet()) {
			if (!uxPrefs.getBoolean(tip.getKey(), false)) {
				LogUtils.LOGD(TAG, "showing tip " + tip.getKey());
				TipDialogFragment.newInstance(tip.getKey(), tip.getValue())
						.show(getSupportFragmentManager(), "tip");
				return;
			}
		}
	}
}
