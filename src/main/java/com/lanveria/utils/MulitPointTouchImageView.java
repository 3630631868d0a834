/*
 * Shows a downloaded image scaled by its own matrix. fitImage computes the scale that fits the
 * whole drawable, centres it, and runs again whenever the drawable or the view size changes. A
 * two-finger gesture copies the current matrix into savedMatrix, and each move rebuilds matrix
 * from that copy, so scaling never compounds across events. The total scale stays between fitScale
 * and MAX_ZOOM times fitScale.
 */
package com.lanveria.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanveria.bitmapcache.DownloadImageView;

/**
 * Downloaded image that fits the view and can be zoomed and moved with two fingers. Single
 * finger touches are left to the parent (the gallery), which hands over the two-finger ones.
 */
public class MulitPointTouchImageView extends DownloadImageView {
	/**
	 * A multiple of fitScale, not an absolute scale.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Scratch array that getScale reuses, so no array is allocated on each move.
	 */
	private final float[] values = new float[9];
	/** scale that fits the whole image in the view */
	private float fitScale = 1f;
	private float startDistance;
	private float startMidX;
	private float startMidY;
	private boolean zooming;

	public MulitPointTouchImageView(Context context) {
		this(context, null);
	}

	public MulitPointTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DownloadImageView sets FIT_XY and adjustViewBounds; zooming needs a plain matrix
		setAdjustViewBounds(false);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startDistance = distance(event);
				startMidX = (event.getX(0) + event.getX(1)) / 2;
				startMidY = (event.getY(0) + event.getY(1)) / 2;
				savedMatrix.set(matrix);
				// Two fingers on the same spot give distance 0; zooming stays off so the move
				// branch never divides by it.
				zooming = startDistance > 0;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				float scale = distance(event) / startDistance;
				float current = getScale(savedMatrix);
				// Clamps the step so that current times scale stays within fitScale and fitScale *
				// MAX_ZOOM. With fitScale 0.5 and a saved scale of 1.0, a pinch ratio of 3 becomes
				// min(3, 2) = 2 and ends at 2.0. A ratio of 0.2 becomes max(0.5, 0.2) = 0.5 and
				// ends back at 0.5.
				scale = Math.max(fitScale / current, Math.min(scale, fitScale * MAX_ZOOM / current));
				matrix.set(savedMatrix);
				// Scales about the midpoint where the pinch began, then pans by how far the
				// midpoint has moved since, so the image follows both fingers.
				matrix.postScale(scale, scale, startMidX, startMidY);
				matrix.postTranslate(midX - startMidX, midY - startMidY);
				setImageMatrix(matrix);
			}
			return zooming;
		case MotionEvent.ACTION_POINTER_UP:
			// The count still includes the lifting finger, so two or fewer leaves a single finger,
			// which the move branch ignores until a new second finger restarts the pinch.
			if (event.getPointerCount() <= 2) {
				zooming = false;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			zooming = false;
			// The 1% margin absorbs float rounding from repeated scaling, so a pinch that ends at
			// the minimum still recentres.
			if (getScale(matrix) <= fitScale * 1.01f) {
				// back at (or below) full view: center it again
				fitImage();
			}
			return false;
		default:
			// a single finger goes to the gallery
			return false;
		}
	}

	/** Scales the image to fit the view, centred. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Before layout, or before an image is set, there is nothing to fit; whichever of
		// setImageDrawable and onSizeChanged comes later fits the image.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// Drawables without an intrinsic size, such as plain colours, report -1 and stay unscaled.
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Example: a 1080x1920 view and a 540x480 image give min(2.0, 4.0) = 2.0, so the image
		// becomes 1080x960 and moves down by (1920 - 960) / 2 = 480.
		fitScale = Math.min((float) width / dw, (float) height / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((width - dw * fitScale) / 2, (height - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale(Matrix m) {
		m.getValues(values);
		// MSCALE_X equals the scale only while the matrix has no rotation or skew, which holds
		// because only postScale and postTranslate are applied.
		return values[Matrix.MSCALE_X];
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
