/*
 * Shows one full-size image with its caption inside the gallery pager. onCreate resolves the image
 * id from saved state or arguments and builds its URI, and the loader's single row supplies the
 * description and download URL. onLoadFinished sets the caption and starts ImageLoader, whose
 * listener switches between the progress panel and the image and sets a message on failure. The
 * imageLoaded flag ties downloads to page visibility: onInvisible cancels an unfinished download
 * and onVisible starts it again.
 */
package com.lee.news.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageViewFragment extends NewsReaderBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = LogUtils
			.makeLogTag("ImageViewFragment");

	/**
	 * Key shared by the arguments bundle and saved state.
	 */
	private static String EXTRA_IMAGE_ID = "imageId";

	private ImageView mImageView;
	private TextView mTextView;
	private LinearLayout progressBar;

	private String imageId;
	private Uri imageUri;

	/**
	 * The process-wide ImageLoader singleton, fetched in onCreate.
	 */
	private ImageLoader imageLoader;
	
	/**
	 * Set only when the image finishes loading. While it is false, becoming invisible cancels the
	 * pending download and becoming visible again starts it anew.
	 */
	private boolean imageLoaded = false;

	public static ImageViewFragment newInstance(final String imageId) {
		final ImageViewFragment instance = new ImageViewFragment();
		final Bundle args = new Bundle();
		args.putString(EXTRA_IMAGE_ID, imageId);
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

		this.imageId = state.getString(EXTRA_IMAGE_ID);
		// Built after imageId is known. onCreateLoader queries this URI.
		this.imageUri = NewsReaderContract.Images.buildFullImageUri(this.imageId);
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_IMAGE_ID, this.imageId);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_single_image_view, container, false);
		this.progressBar = (LinearLayout) view.findViewById(R.id.progress);
		this.mImageView = (ImageView) view.findViewById(R.id.image_view);
		this.mTextView = (TextView) view.findViewById(R.id.caption);

		return view;
	}

	/**
	 * URL and DESCRIPTION must stay equal to their indices in PROJECTION.
	 */
	interface ImageQuery {
		String[] PROJECTION = { "_id",
				"description",
				"url", };

		int _ID = 0;
		int DESCRIPTION = 1;
		int URL = 2;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new CursorLoader(getActivity(), this.imageUri,
				ImageQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor image) {

		// An empty cursor or a null URL ends here with the image and progress panel hidden and
		// only the message shown.
		if (!image.moveToFirst() || image.isNull(ImageQuery.URL)) {
			this.mImageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.mTextView.setText("Unable to load photo.");
			return;
		}

		final String imageUrl = image.getString(ImageQuery.URL);
		// A URL that is present but empty takes the else branch below and gets the same message.
		if (!TextUtils.isEmpty(imageUrl)) {
			// The caption is set only when a description exists; otherwise the text view keeps its
			// current text.
			if (!image.isNull(ImageQuery.DESCRIPTION)) {
				this.mTextView.setText(image
						.getString(ImageQuery.DESCRIPTION));
			}
			this.imageLoader.displayImage(imageUrl, this.mImageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(final String imageUri,
								final View view) {
							// While downloading, the progress panel takes the image's place.
							ImageViewFragment.this.mImageView
									.setVisibility(View.GONE);
							ImageViewFragment.this.progressBar
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(final String imageUri,
								final View view, final FailReason failReason) {
							// The same message is shown for every FailReason.
							ImageViewFragment.this.mImageView
									.setVisibility(View.VISIBLE);
							ImageViewFragment.this.progressBar
									.setVisibility(View.GONE);
							ImageViewFragment.this.mTextView
									.setText("Your device does not have internet access now.\nPlease try again when you have internet access.");
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								final View view, final Bitmap loadedImage) {
							ImageViewFragment.this.progressBar
									.setVisibility(View.GONE);
							ImageViewFragment.this.mImageView
									.setVisibility(View.VISIBLE);
							// Once true, onVisible and onInvisible stop restarting or cancelling
							// the load.
							ImageViewFragment.this.imageLoaded = true;
						}

						// After a cancel, the spinner stays visible until the page is shown
						// again.
						@Override
						public void onLoadingCancelled(final String imageUri,
								final View view) {
						}
					});
		} else {
			this.mImageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.mTextView.setText("Unable to load photo.");
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Reports the view as "/image/" plus the image id.
		this.tracker.track(new UIViewEvent(ImageViewFragment.class, "/image/"+this.imageId));
		// Hands a loaded cursor to onLoadFinished again, which displays the image anew.
		if (this.mImageView != null && !this.imageLoaded) {
			// mImageView is null until onCreateView runs, so a visibility change before the view
			// exists starts nothing.
			this.getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onInvisible() {
		super.onInvisible();
		if (this.mImageView != null && !this.imageLoaded) {
			// Only an unfinished load is cancelled; once it has finished, the image stays in
			// place.
			this.imageLoader.cancelDisplayTask(this.mImageView);
		}
	}
}
