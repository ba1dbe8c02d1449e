/*
 * Keeps the view just above a sliding drawer clear of the drawer's handle by giving it a bottom
 * margin equal to the handle's measured height. The margin is added on the first draw and removed
 * when the handle becomes GONE. marginAdded records the applied state so that each change happens
 * once.
 */
package com.lee.news.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Attaches the handle button of a SlidingDrawer panel
 * to the top of the panel.
 */
public class SlidingDrawerHandle extends LinearLayout {

	private boolean marginAdded = false;
	private SlidingDrawer slidingDrawer;
	private View marginTarget;

	public SlidingDrawerHandle(Context context) {
		super(context);
	}

	public SlidingDrawerHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// By the time of drawing the handle has been measured, so getMeasuredHeight holds the real
		// margin.
		if (!marginAdded)
			toggleAddSiblingMargin(true);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (visibility == View.GONE && marginAdded)
			toggleAddSiblingMargin(false);
	}

	/**
	 * Shrinks the sibling view above the slider handle by the height
	 * of the handle.
	 */
	public void toggleAddSiblingMargin(boolean addSiblingMargin) {
		// A request for the state already applied does nothing.
		if (addSiblingMargin == marginAdded)
			return;

		// The lookup requires that the handle is a direct child of the drawer, and that the drawer
		// has a preceding sibling with RelativeLayout.LayoutParams.
		if (slidingDrawer == null || marginTarget == null) {
			slidingDrawer = (SlidingDrawer) this.getParent();
			ViewGroup parent = (ViewGroup) slidingDrawer.getParent();
			
			// get the view immediately above the slider handle
			View lastView = null;
			for (int i=0; i<parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				
				if (child == slidingDrawer) {
					// The target is the child that comes just before the drawer in its parent's
					// order.
					marginTarget = lastView;
					break;
				}				
				lastView = child;
			}
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marginTarget.getLayoutParams();
		if (addSiblingMargin) {
			params.setMargins(0, 0, 0, this.getMeasuredHeight());
			marginTarget.setLayoutParams(params);
		}
		else {
			params.setMargins(0,0,0,0);
			marginTarget.setLayoutParams(params);
		}

		marginAdded = addSiblingMargin;
	}
}
