/*
 * Shows a gallery's headline, byline and posting date above a grid of preview thumbnails, with the
 * thumbnails read from the content provider through a CursorLoader. onCreate picks the gallery
 * from saved state or arguments, chooses a preview column, cell size and padding from the screen
 * width, and builds the images URI. onActivityCreated then starts the loader, whose cursor is
 * swapped into ImagesAdapter, which fetches each thumbnail by URL through the shared ImageLoader.
 * Tapping a cell opens ImageSwipeViewActivity at that position, the options menu attaches a share
 * intent, and menu taps and visibility are reported to the tracker.
 */
package com.lee.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.lee.news.R;
import com.lee.news.activity.ImageSwipeViewActivity;
import com.lee.news.model.BloxContent;
import com.lee.news.model.ImageGallery;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.DateHelper;
import com.lee.util.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImageGalleryGridFragment extends NewsReaderBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The gallery on show, taken from saved state key "content" or the "imageGallery" argument;
	 * onSaveInstanceState writes it back so it survives recreation.
	 */
	private BloxContent content;

	/**
	 * Side of each square thumbnail cell in pixels, set in onCreate to 300 or 100.
	 */
	private int imageSize;
	/**
	 * Padding on each side of a thumbnail: 8 for wide screens, 4 otherwise. Column width is
	 * imageSize + 2 * gridPadding, so 316 or 108.
	 */
	private int gridPadding;

	private ImagesAdapter imagesAdapter;
	/**
	 * A new ImagesQuery is made in each onCreate, so the preview column added there goes into a
	 * fresh list and is never added twice.
	 */
	private ImagesQuery imagesQuery;
	private Uri imagesUri;

	/**
	 * Stores the gallery as a serializable argument under "imageGallery", the key that onCreate
	 * and onVisible check.
	 */
	public static ImageGalleryGridFragment newInstance(
			final ImageGallery imageGallery) {
		final ImageGalleryGridFragment instance = new ImageGalleryGridFragment();
		final Bundle args = new Bundle();
		args.putSerializable("imageGallery", imageGallery);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Saved state is checked before the arguments, so a recreated fragment uses the gallery it
		// saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			this.content = (BloxContent) savedInstanceState
					.getSerializable("content");
		} else {
			final Bundle bundle = this.getArguments();
			if (bundle.containsKey("imageGallery")) {
				this.content = (ImageGallery) bundle
						.getSerializable("imageGallery");
			}
		}

		this.imagesQuery = new ImagesQuery();
		this.imagesAdapter = new ImagesAdapter(this.getActivity(), null);

		final Display display = this.getActivity().getWindowManager()
				.getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Compares raw pixel width, not density-independent units. Inserting at PREVIEW_IMAGE (1)
		// after "_id" makes the projection ["_id", "preview_300"] or ["_id", "preview_100"], which
		// matches the index that bindView reads.
		if (outMetrics.widthPixels >= 600) {
			this.imagesQuery.PROJECTION.add(this.imagesQuery.PREVIEW_IMAGE,
					"preview_300");
			this.imageSize = 300;
			this.gridPadding = 8;
		}
		else {
			this.imagesQuery.PROJECTION.add(this.imagesQuery.PREVIEW_IMAGE,
					"preview_100");
			this.imageSize = 100;
			this.gridPadding = 4;
		}

		// Needs content to be resolved first. onCreateLoader queries this URI.
		this.imagesUri = NewsReaderContract.Content.buildImagesDirUri(this.content.getId());
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is reused when the fragment is recreated, so an already loaded cursor is
		// handed to onLoadFinished again and no new query runs.
		this.getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_image_gallery,
				container, false);

		final TextView headlineView = (TextView) view
				.findViewById(R.id.contentHeadline);
		final TextView bylineView = (TextView) view
				.findViewById(R.id.contentByline);
		final TextView timeView = (TextView) view.findViewById(R.id.contentTime);

		headlineView.setText(this.content.getTitle());

		if (this.content.getByline() != null) {
			bylineView.setText(this.content.getByline());
		} else {
			bylineView.setVisibility(View.GONE);
		}

		// Builds "Posted: <weekday>, <month> <day><suffix>, <year>" from three formats of the same
		// start time.
		final StringBuffer timeString = new StringBuffer();

		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEEE, MMMM d");
		timeString.append("Posted: ").append(
				dateFormat.format(this.content.getStartTime()));

		final SimpleDateFormat dayFormat = new SimpleDateFormat("d");
		// Formats the day as "d" and parses it back to an int so DateHelper can pick the suffix
		// for that day number.
		timeString.append(DateHelper.getDayOfMonthSuffix(Integer
				.parseInt(dayFormat.format(this.content.getStartTime()))));

		final SimpleDateFormat yearFormat = new SimpleDateFormat(", yyyy");
		timeString.append(yearFormat.format(this.content.getStartTime()));

		if (timeString.length() > 0) {
			timeView.setText(timeString.toString());
		} else {
			timeView.setVisibility(View.GONE);
		}

		final GridView gridView = (GridView) view
				.findViewById(R.id.gallery_grid_view);
		gridView.setAdapter(this.imagesAdapter);
		// Widens each column by the padding on both sides, so a cell of imageSize plus its padding
		// fits without clipping.
		gridView.setColumnWidth(this.imageSize + (this.gridPadding * 2));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				final Intent intent = new Intent(getActivity(),
						ImageSwipeViewActivity.class);
				// Passes the gallery id rather than an image id, with the tapped grid position as
				// the page to open.
				intent.putExtra("currentItemId",
						ImageGalleryGridFragment.this.content.getId());
				intent.putExtra("position", position);
				ImageGalleryGridFragment.this.startActivity(intent);
			}

		});

		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("content", this.content);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		// The share provider gets an intent only when ShareHelper returns one. Otherwise the item
		// stays without an intent.
		inflater.inflate(R.menu.video_menu, menu);

		// Set up the share action item.
		final ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(menu.findItem(R.id.menu_share));
		final Intent intent = ShareHelper.getShareIntent(this.getActivity(),
				this.content);
		if (intent != null) {
			mShareActionProvider.setShareIntent(intent);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The share item is logged as "Share" and every other item as "Undocumented". Handling is
		// then left to the superclass.
		if (item.getItemId() == R.id.menu_share) {
			this.tracker.trackCustomEvent("ActionBar", "ActionSelected",
					"Share");
		} else {
			this.tracker.trackCustomEvent("ActionBar", "ActionSelected",
					"Undocumented");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onVisible() {
		super.onVisible();
		final Bundle bundle = this.getArguments();
		if (bundle.containsKey("imageGallery")) {
			// Tracking runs only when the gallery came in through the "imageGallery" argument, and
			// the stored content is cast to ImageGallery.
			this.tracker.track((ImageGallery) this.content);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Copies the list projection into the String array that CursorLoader takes. With no
		// selection or sort order, rows come back in the provider's default order.
		final int projSize = this.imagesQuery.PROJECTION.size();
		final String[] projection = new String[projSize];
		for (int i = 0; i < projSize; i++) {
			projection[i] = this.imagesQuery.PROJECTION.get(i);
		}

		return new CursorLoader(this.getActivity(), this.imagesUri, projection,
				null, null, null);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader,
			final Cursor images) {
		// CursorAdapter.swapCursor does not close the old cursor; the loader owns and closes the
		// cursors it delivers.
		this.imagesAdapter.swapCursor(images);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the grid never
		// reads a closed cursor.
		this.imagesAdapter.swapCursor(null);
	}

	/**
	 * Turns each cursor row into one square ImageView cell. The adapter starts with a null cursor
	 * until the loader delivers.
	 */
	private class ImagesAdapter extends CursorAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();

		public ImagesAdapter(final Context context, final Cursor images) {
			// Flags 0 registers no content observer; the adapter only changes when the loader
			// swaps in a new cursor.
			super(context, images, 0);
		}

		@Override
		public View newView(final Context context, final Cursor cursor,
				final ViewGroup viewGroup) {
			// AbsListView.LayoutParams are used because the parent is a GridView. Padding lies
			// inside imageSize, so the drawn picture is at most 300 - 16 = 284 pixels on wide
			// screens.
			final ImageView mImageView = new ImageView(getActivity());
			mImageView.setLayoutParams(new AbsListView.LayoutParams(
					ImageGalleryGridFragment.this.imageSize,
					ImageGalleryGridFragment.this.imageSize));
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setPadding(ImageGalleryGridFragment.this.gridPadding,
					ImageGalleryGridFragment.this.gridPadding,
					ImageGalleryGridFragment.this.gridPadding,
					ImageGalleryGridFragment.this.gridPadding);
			return mImageView;
		}

		@Override
		public void bindView(final View view, final Context context,
				final Cursor cursor) {
			final ImageView mImageView = (ImageView) view;
			// CursorAdapter has already moved the cursor to this cell's row, so column
			// PREVIEW_IMAGE is this cell's preview URL.
			final String imageUrl = cursor
					.getString(ImageGalleryGridFragment.this.imagesQuery.PREVIEW_IMAGE);
			this.imageLoader.displayImage(imageUrl, mImageView);
		}
	}

	/**
	 * PROJECTION starts as ["_id"] and gets its preview column in onCreate. _ID and PREVIEW_IMAGE
	 * must stay equal to the column positions in that list.
	 */
	private class ImagesQuery {
		ArrayList<String> PROJECTION = Lists.newArrayList("_id");

		int _ID = 0;
		int PREVIEW_IMAGE = 1;
	}
}
