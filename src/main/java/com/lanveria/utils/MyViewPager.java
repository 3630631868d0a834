/*
 * Decides on every move whether the parent may take over a drag. On DOWN it blocks interception
 * outright. On each MOVE it compares the total offset from the down point and keeps blocking only
 * while the drag is mostly horizontal and canTurn finds a page in that direction.
 * requestDisallowInterceptTouchEvent passes up the whole parent chain.
 */
package com.lanveria.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * ViewPager that can sit inside scrolling parents (a list header, another pager, the sliding
 * menu). It keeps a horizontal drag while it can still turn a page that way, and leaves
 * vertical drags and drags past its first or last page to the parent.
 */
public class MyViewPager extends ViewPager {
	private float downX;
	private float downY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Blocking from DOWN stops a parent from grabbing the gesture before its direction
				// is known.
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				boolean vertical = Math.abs(dy) > Math.abs(dx);
				// Recomputed on every move, so a drag can be released to the parent midway.
				// Example: on the last of three pages, dx -40 with dy 10 is horizontal but has no
				// next page, so the parent may intercept.
				parent.requestDisallowInterceptTouchEvent(!vertical && canTurn(dx));
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Whether a drag by dx (positive = to the right, i.e. back) has a page to go to. */
	private boolean canTurn(float dx) {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() < 2) {
			return false;
		}
		if (dx > 0) {
			return getCurrentItem() > 0;
		}
		// A dx of 0 with no vertical movement counts as turnable, so a drag that has not yet moved
		// stays with the pager.
		return dx == 0 || getCurrentItem() < adapter.getCount() - 1;
	}
}
