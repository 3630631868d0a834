/*
 * FrameLayout calls onTouchEvent only for touches that no child consumed, and this class passes
 * exactly those straight to the pager given through setChild_viewpager.
 */
package com.lanveria.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container that passes the touches none of its children took to the pager set with
 * setChild_viewpager, so a swipe anywhere in the layout turns the pages.
 */
public class MyLayout extends FrameLayout {
	private ViewPager child_viewpager;

	public MyLayout(Context context) {
		super(context);
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChild_viewpager(ViewPager child_viewpager) {
		this.child_viewpager = child_viewpager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter the pager has no pages, so the layout falls back to normal
		// FrameLayout handling. The event goes on unchanged, in this layout's coordinates.
		if (child_viewpager != null && child_viewpager.getAdapter() != null) {
			return child_viewpager.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
