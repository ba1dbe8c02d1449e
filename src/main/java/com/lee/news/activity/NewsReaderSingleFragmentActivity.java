package com.lee.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.lee.news.R;
import com.lee.news.fragment.CalendarEventListFragment;

/**
 * Base of the screens that show one fragment, mFrag, above the bottom banner. Subclasses set
 * mFrag in onPreInit.
 */
public abstract class NewsReaderSingleFragmentActivity extends NewsReaderBottomBannerActivity {

	private static final int CONTAINER_ID = R.id.fragment_container;

	protected Fragment mFrag;

	private boolean mFragVisible;

	protected abstract void onPreInit(Bundle savedInstanceState);

	/**
	 * Runs once the views exist and mFrag is in place.
	 */
	protected void onPostInit(Bundle savedInstanceState) {
	}

	/**
	 * A recreated activity keeps the fragment the FragmentManager restored. The saved state is
	 * not tested for this, as a subclass may save its own state without the fragments'.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreInit(savedInstanceState);
		setContentView(R.layout.activity_single_fragment);

		Fragment restored = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
		if (restored == null) {
			getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, mFrag).commit();
		} else {
			mFrag = restored;
		}
		onPostInit(savedInstanceState);
	}

	/**
	 * Nothing else makes the single fragment the visible one, and its page view is tracked from
	 * there; the fragment's onCreate has run by now, which its tracking needs.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (!mFragVisible) {
			mFragVisible = true;
			mFrag.setUserVisibleHint(true);
		}
	}

	protected void showBannerAd() {
		showBannerAd(CONTAINER_ID);
	}

	protected void showBannerAd(String adUnit) {
		showBannerAd(CONTAINER_ID, adUnit);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Search and settings open their screens but return false, so the fragment still gets the
	 * item and tracks it. Refresh is not handled here, which leaves it to the fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			startActivity(new Intent(this, mFrag instanceof CalendarEventListFragment
					? CalendarEventSearchActivity.class : SearchActivity.class));
			return false;
		} else if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return false;
		}
		return super.onOptionsItemSelected(item);
	}
}
