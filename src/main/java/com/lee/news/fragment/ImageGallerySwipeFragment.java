/*
 * Pages through a gallery's images one screen at a time. onCreate reads the content id and
 * starting page from saved state or arguments and builds the images URI. The loader's cursor is
 * then reduced to its non-empty image UUIDs, which a FragmentStatePagerAdapter turns into one
 * ImageViewFragment per page. A shared position field, updated by the page listener and saved with
 * the state, drives the gutter's arrow buttons and "n of m" counter and the sliding menu's touch
 * mode.
 */
package com.lee.news.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.provider.NewsReaderContract;

import java.util.List;

/**
 * Swipeable pager over the images of a gallery.
 * 
 */
public class ImageGallerySwipeFragment extends NewsReaderBaseFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Key used in the arguments bundle and in saved state alike.
	 */
	private static final String EXTRA_CURRENT_ITEM_ID = "currentItemId";
	private static final String EXTRA_POSITION = "position";

	/**
	 * Replaced in onCreate by the saved or requested page, which defaults to 0.
	 */
	private int position = Integer.MAX_VALUE;
	/**
	 * Stays 0 until the loader delivers, so the first gutter drawn in onCreateView reads
	 * "position+1 of 0" with the right arrow hidden.
	 */
	private int imagesCount;
	private String contentId;
	private Uri imagesUri;

	private List<String> images;

	private ViewPager vp;
	private TextView positionTextView;
	private RelativeLayout mGutter;
	private ImageButton leftButton;
	private ImageButton rightButton;

	public static ImageGallerySwipeFragment newInstance(final String contentId,
			final int position) {
		final ImageGallerySwipeFragment instance = new ImageGallerySwipeFragment();
		final Bundle args = new Bundle();
		args.putString(EXTRA_CURRENT_ITEM_ID, contentId);
		args.putInt(EXTRA_POSITION, position);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle state = null;
		if (savedInstanceState != null) {
			state = savedInstanceState;
		} else {
			state = getArguments();
		}

		this.contentId = state.getString(EXTRA_CURRENT_ITEM_ID);
		// A bundle without a position starts at the first page.
		this.position = state.getInt(EXTRA_POSITION, 0);

		this.imagesUri = NewsReaderContract.Content.buildImagesDirUri(this.contentId);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(
				R.layout.fragment_image_gallery_pager, container, false);
		this.vp = (ViewPager) view.findViewById(R.id.pager);
		// The listener is attached before any adapter exists, so it sees every page selected after
		// the data arrives.
		this.vp.setOnPageChangeListener(new ImagesPagerPageChangeListener());
		initGutter(view, savedInstanceState);
		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_CURRENT_ITEM_ID, this.contentId);
		outState.putInt(EXTRA_POSITION, this.position);
	}

	interface ImagesQuery {
		/**
		 * IMAGE_UUID must stay equal to the index of "image_uuid" in PROJECTION.
		 */
		String[] PROJECTION = { "_id", "image_uuid", };

		int _ID = 0;
		int IMAGE_UUID = 1;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new CursorLoader(getActivity(), this.imagesUri,
				ImagesQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor mImages) {

		this.images = Lists.newArrayList();

		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop never runs and
		// the gallery has 0 pages. Rows with a null or empty UUID are skipped, so page indices
		// count only kept images.
		mImages.moveToFirst();
		while (!mImages.isAfterLast()) {
			final String imageId = mImages.getString(ImagesQuery.IMAGE_UUID);
			if (!TextUtils.isEmpty(imageId)) {
				this.images.add(imageId);
			}
			mImages.moveToNext();
		}

		this.imagesCount = this.images.size();
		// A new adapter is built on every load. The child fragment manager makes the page
		// fragments belong to this fragment.
		this.vp.setAdapter(new ImagesPagerAdapter(getChildFragmentManager(),
				this.images));
		this.vp.setCurrentItem(this.position);

		// Called directly because onPageSelected does not fire when the current page stays the
		// same, for example a restored position of 0.
		setGutter();
	}

	/**
	 * The pager keeps its list of image ids; nothing here holds the cursor.
	 */
	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

	@Override
	public void onVisible() {
		// Reports the view as "/gallery/" plus the content id.
		this.tracker.track(new UIViewEvent(ImageGallerySwipeFragment.class,
				"/gallery/" + this.contentId));
	}

	@Override
	public void onInvisible() {
	}

	private void initGutter(final View fView, final Bundle savedInstanceState) {
		this.mGutter = (RelativeLayout) fView.findViewById(R.id.banner_frame);
		// Inflating with mGutter as root attaches the gutter layout to the banner frame and
		// returns that frame, so the lookups below search it.
		final View mView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.include_image_pager_gutter, this.mGutter);

		// Set up left button
		this.leftButton = (ImageButton) mView.findViewById(R.id.left_image_button);
		this.leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Reads the shared position at click time, so it follows pages selected by swiping
				// as well.
				vp.setCurrentItem(position - 1);
			}
		});

		// Set up position/count TextView
		this.positionTextView = (TextView) mView.findViewById(R.id.position_text_view);

		// Set up right button
		this.rightButton = (ImageButton) mView.findViewById(R.id.right_image_button);
		this.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				vp.setCurrentItem(position + 1);
			}
		});

		setGutter();
	}

	/**
	 * With 5 images, position 0 hides the left arrow and reads "1 of 5", and position 4 hides the
	 * right arrow because 4 + 1 >= 5 and reads "5 of 5". INVISIBLE keeps each arrow's space, so
	 * the counter does not shift.
	 */
	private void setGutter() {
		// Set navigation arrows visibility
		this.leftButton.setVisibility((this.position > 0) ? View.VISIBLE : View.INVISIBLE);
		this.rightButton.setVisibility(((this.position+1) >= this.imagesCount) ? View.INVISIBLE : View.VISIBLE);

		// Set up navigation counter
		final StringBuffer positionText = new StringBuffer();
		positionText.append((this.position + 1)).append(" of ").append(this.imagesCount);
		this.positionTextView.setText(positionText.toString());
	}

	private class ImagesPagerPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(final int pos, final float positionOffset,
				final int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int pos) {
			// Updated first, because the touch-mode switch and setGutter both read the field.
			position = pos;

			if (getActivity() instanceof SlidingActivityBase) {
				final SlidingActivityBase activity = ((SlidingActivityBase) getActivity());
				// The first page lets the sliding menu be dragged from anywhere on screen. On
				// later pages it opens only from the margin, leaving swipes to the pager.
				switch (position) {
					case 0:
						activity.getSlidingMenu().setTouchModeAbove(
								SlidingMenu.TOUCHMODE_FULLSCREEN);
						break;
					default:
						activity.getSlidingMenu().setTouchModeAbove(
								SlidingMenu.TOUCHMODE_MARGIN);
						break;
				}
			}

			setGutter();
		}

		@Override
		public void onPageScrollStateChanged(final int state) {
		}
	}

	/**
	 * Keeps only nearby pages as live fragments and saves the state of the rest. getItem makes a
	 * new ImageViewFragment for each UUID it is asked for.
	 */
	private class ImagesPagerAdapter extends FragmentStatePagerAdapter {

		private List<String> mImageIds;

		public ImagesPagerAdapter(final FragmentManager fm,
				final List<String> mImages) {
			super(fm);
			this.mImageIds = mImages;
		}

		@Override
		public int getCount() {
			return this.mImageIds.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return ImageViewFragment.newInstance(this.mImageIds.get(position));
		}
	}
}
