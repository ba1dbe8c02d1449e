package com.lee.news.activity;

import android.os.Bundle;

import com.lee.news.fragment.ImageGallerySwipeFragment;

/**
 * Full-screen swipe through a gallery's images, started from the gallery grid at the tapped
 * image.
 */
public class ImageSwipeViewActivity extends NewsReaderSingleFragmentActivity {

	@Override
	protected void onPreInit(Bundle savedInstanceState) {
		mFrag = ImageGallerySwipeFragment.newInstance(getIntent().getStringExtra("currentItemId"),
				getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void onPostInit(Bundle savedInstanceState) {
		// The fragment shows its own previous/next gutter in its banner frame.
		super.onPostInit(savedInstanceState);
		hideBanner();
	}
}
