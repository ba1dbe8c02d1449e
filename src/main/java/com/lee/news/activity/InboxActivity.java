package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.config.TNConfig;
import com.lee.news.fragment.InboxListFragment;

/**
 * The push inbox: the INBOX entry's list. A push deep link passes the pushed item's id in
 * "deepPushId", and the list opens that item once it is synced.
 */
public class InboxActivity extends NewsReaderSingleFragmentActivity {

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		TNConfig config = application.getTnConfigData();
		TNConfig.TNMenuItem inbox = null;
		// The side menu passes the entry's hash; push deep links and Up from a pushed item pass
		// none, so the first INBOX entry of the config is used.
		if (getIntent().hasExtra(TNConfig.TNMenuItem.EXTRA_CONTENT_SOURCE_HASH)) {
			inbox = config.getContentSourceByHash(
					getIntent().getStringExtra(TNConfig.TNMenuItem.EXTRA_CONTENT_SOURCE_HASH));
		}
		for (TNConfig.TNMenuItem group : config.getMenu()) {
			for (TNConfig.TNMenuItem item : group.getSections()) {
				if (inbox == null && item.getType() == TNConfig.TNContentSourceType.INBOX) {
					inbox = item;
				}
			}
		}
		setTitle(inbox.getTitle());

		mFrag = InboxListFragment.newInstance(inbox.getHashCode(), inbox.getGoogleAdUnit(),
				inbox.getTitle(), getIntent().getStringExtra("deepPushId"));
	}

	@Override
	protected void onHomePressed() {
		// The inbox is where Up from a pushed item returns to, so Home opens the side menu.
		toggle();
	}
}
