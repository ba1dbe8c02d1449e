/*
 * Extends the platform sliding drawer so that clickable views inside its handle get their own
 * touches instead of dragging the drawer. After inflation the handle's clickable descendants are
 * gathered once. Each touch is then hit-tested against their screen rectangles, and both touch
 * callbacks skip the drawer's handling on a hit.
 */
package com.lee.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingDrawer extends android.widget.SlidingDrawer {

	private List<View> clickableViews = new ArrayList<View>();

	// constructors, just delegate everything to the parent
	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Only a handle that is a ViewGroup can hold clickable children; otherwise the list stays
		// empty and every touch goes to the drawer.
		View handle = getHandle();
		if (handle != null && handle instanceof ViewGroup) {
			collectClickables((ViewGroup) handle);
		}
	}

	// store a reference to all of the clickable views inside the drawer handle.
	protected void collectClickables(ViewGroup group) {

		// Search is depth-first: a clickable view is recorded without searching its children, and
		// a non-clickable group is searched further.
		for (int i=0; i<group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view.isClickable())
				clickableViews.add(view);
			else if (view instanceof ViewGroup)
				collectClickables((ViewGroup) view);
		}
	}

	protected boolean isMotionEventOnClickable(MotionEvent event) {
		boolean onClickableView = false;

		for (View view : clickableViews) {
			int loc[] = new int[2];
			view.getLocationOnScreen(loc);

			// The comparisons are strict, so edges miss: a view at (100, 200) sized 50x40 matches
			// raw (120, 210) but not (100, 210).
			if (loc[0] < event.getRawX()
					&& loc[0] + view.getWidth() > event.getRawX()
					&& loc[1] < event.getRawY()
					&& loc[1] + view.getHeight() > event.getRawY()) {
				onClickableView = true;
				break;
			}
		}

		return onClickableView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Log.i("android-news",
				"Interrupting event calling super: " + !isMotionEventOnClickable(event));
		// Returning false leaves the touch to the clickable child.
		return (!isMotionEventOnClickable(event) ? super.onInterceptTouchEvent(event) : false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("android-news",
				"Touch event calling super: " + !isMotionEventOnClickable(event));
		// Returning true consumes the touch without moving the drawer.
		return (!isMotionEventOnClickable(event) ? super.onTouchEvent(event) : true);
	}
}
