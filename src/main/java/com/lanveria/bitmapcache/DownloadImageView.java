/*
 * ImageView that shows the bitmap for a URL. It looks first in the loader's memory cache, then in
 * its file cache, and otherwise requests a download. The download callback sets the image with a
 * 500 ms fade-in. onDraw calls refresh whenever the held bitmap is missing or recycled, so a
 * bitmap recycled by the memory pool is reloaded on the next draw. Once a load fails, isLoadError
 * stays true, and draws stop triggering reloads.
 */
package com.lanveria.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class DownloadImageView extends ImageView {
	private String url;
	private BitmapLoader bitmapLoader;

	private Bitmap defaultImg;
	private boolean isLoadError;

	/**
	 * A success stores the bitmap in defaultImg, so later draws stop refreshing. A null result
	 * marks the load as failed.
	 */
	BitmapLoader.BitmapCacheHandler mBitmapHandler = new BitmapLoader.BitmapCacheHandler() {

		@Override
		public void onLoadOver(String url, Bitmap bitmap) {
			if (bitmap != null) {
				setImageBitmap(bitmap,true);
				defaultImg = bitmap;
			} else {
				isLoadError = true;
			}
		}
	};

	public DownloadImageView(Context context) {
		this(context, null);
	}

	public DownloadImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (isInEditMode()) {

		}
	}

	public DownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// In edit mode no loader is obtained, and refresh returns early for the same reason.
		if (!isInEditMode()) {
			FlSDUtil util = FlSDUtil.instance(context);
			this.bitmapLoader = util.getBitmapLoader();
			setAdjustViewBounds(true);
			this.setScaleType(ScaleType.FIT_XY);

		}
	}

	public String getImgUrl() {
		return this.url;
	}

	@Override
	public void onAttachedToWindow() {
		// Repeats the lookup on attach, in case the bitmap was recycled while the view was
		// detached.
		if (!TextUtils.isEmpty(url)) {
			setImgUrl(url);
		}
	}

	@Override
	public void onDetachedFromWindow() {

	}

	/**
	 * 当bitmap为空或者已经被回收，且未加载失败时，重新加载。
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if ( (defaultImg == null || defaultImg.isRecycled()) && !isLoadError) {
			refresh();
		}
		super.onDraw(canvas);
	}

	/**
	 * 通过url找到本地bitmap，有的话就直接设置 defaultImg，无的话就重新下载
	 */
	public void refresh() {
		if (isInEditMode()) {
			return;
		}
		defaultImg = bitmapLoader.getBitmap(url);
		if (defaultImg == null || defaultImg.isRecycled()) {
			defaultImg = bitmapLoader.getBitmapFromFile(url);
			if (defaultImg == null || defaultImg.isRecycled()) {
				bitmapLoader.reqBitmap(url, mBitmapHandler);
				// Clears a stale image once; a null drawable again is no change, so no redraw loop.
				setImageDrawable(null);
			} else {
				setImageBitmap(defaultImg);
			}
		} else {
			setImageBitmap(defaultImg);
		}
	}

	private void setImageBitmap(Bitmap bm, boolean animateView) {
		if (animateView) {
			// Fades in only when no animation is already set on the view.
			Animation a = this.getAnimation();
			if (a == null) {
				a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(500);
				this.startAnimation(a);
			}
		}
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The public override always sets the bitmap without a fade.
		setImageBitmap(bm,false);
	}

	public void setDefaultImg(int resID) {
		this.setImageResource(resID);
	}

	public void setDefaultImg(Bitmap bitmap) {
		// Keeps the bitmap as defaultImg so that onDraw does not refresh while it is unrecycled.
		// The resource overload does not set it, so the next draw still refreshes.
		this.defaultImg = bitmap;
		this.setImageBitmap(bitmap);
	}

	public void setImgUrl(String url) {
		this.url = url;
		refresh();
	}
}
