/*
 * Extends the platform Gallery so that a fling moves exactly one item and a pinch zooms the
 * selected image. onTouchEvent watches for a second finger. It then finds the zoomable view inside
 * the selected item with findImage and cancels the gallery's own scroll. Every later event of that
 * gesture is shifted by offsetToChild into the image's coordinates and forwarded to it until the
 * last finger lifts. zoomTarget is the only state, and it lasts for one gesture.
 */
package com.lanveria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * Full-screen image gallery. One finger flips one image at a time; once a second finger
 * touches, the whole gesture goes to the MulitPointTouchImageView of the current item, which
 * zooms it.
 */
@SuppressWarnings("deprecation")
public class MulitPointTouchGallery extends Gallery {
	/** image view receiving the current two-finger gesture, or null */
	private MulitPointTouchImageView zoomTarget;

	public MulitPointTouchGallery(Context context) {
		super(context);
	}

	public MulitPointTouchGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// move by a single image instead of a free fling
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A positive velocityX means the finger moved right, which should reveal the previous
		// item, hence DPAD_LEFT; Gallery's key handling then moves the selection by exactly one
		// item.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Only the first POINTER_DOWN of a gesture picks the target; a third finger during a zoom
		// keeps the same one.
		if (zoomTarget == null && action == MotionEvent.ACTION_POINTER_DOWN) {
			zoomTarget = findImage(getSelectedView());
			if (zoomTarget != null) {
				// end the scroll the gallery has started, it snaps back to the current image
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		// The POINTER_DOWN that set zoomTarget is forwarded too, so the image sees both fingers
		// and records its starting distance from this very event.
		if (zoomTarget != null) {
			MotionEvent local = MotionEvent.obtain(event);
			offsetToChild(local, zoomTarget);
			zoomTarget.onTouchEvent(local);
			local.recycle();
			// Clearing the target on UP or CANCEL gives the next gesture back to the gallery.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				zoomTarget = null;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the event into the coordinates of a descendant view. */
	private void offsetToChild(MotionEvent event, View child) {
		float dx = 0;
		float dy = 0;
		View view = child;
		// Adds each view's position minus its scroll on the way up the parent chain. Example: an
		// image at left 10 inside an item at left 300 gives dx 310, so a touch at gallery x 400
		// arrives at x 90.
		while (view != null && view != this) {
			dx += view.getLeft() - view.getScrollX();
			dy += view.getTop() - view.getScrollY();
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		event.offsetLocation(-dx, -dy);
	}

	/** The zoomable image in an item view, or null. */
	private MulitPointTouchImageView findImage(View view) {
		if (view instanceof MulitPointTouchImageView) {
			return (MulitPointTouchImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Searches depth-first and returns the first match in child order.
			for (int i = 0; i < group.getChildCount(); i++) {
				MulitPointTouchImageView image = findImage(group.getChildAt(i));
				if (image != null) {
					return image;
				}
			}
		}
		return null;
	}
}
