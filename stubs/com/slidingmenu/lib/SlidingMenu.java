// Stand-in for the outside sliding-menu library, written for this project from the app's own calls.
// It keeps a content frame and two menu panels (left and secondary/right) in one FrameLayout and
// opens or closes a menu by switching its visibility; there is no sliding animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout content, leftMenu, rightMenu;
	/** Covers the strip of content left uncovered by an open menu; a tap on it closes the menu. */
	private final View scrim;
	private int mode = LEFT, shadowWidth, shadowDrawable, behindOffset, touchModeAbove = TOUCHMODE_MARGIN;
	private boolean fadeEnabled;
	private float fadeDegree, behindScrollScale;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrim = new View(context);
		scrim.setVisibility(GONE);
		scrim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftMenu = newPanel(context, Gravity.LEFT);
		rightMenu = newPanel(context, Gravity.RIGHT);
	}

	private FrameLayout newPanel(Context context, int gravity) {
		FrameLayout panel = new FrameLayout(context);
		panel.setVisibility(GONE);
		panel.setClickable(true); // touches on an open menu never reach the content below
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return panel;
	}

	/** Puts the activity's content view into the content frame (used by SlidingActivity). */
	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the left menu layout into the hidden left panel (used by SlidingActivity). */
	public void setMenu(int layoutResId) {
		inflateInto(leftMenu, layoutResId);
	}

	/** Inflates the secondary (right) menu layout into the hidden right panel. */
	public void setSecondaryMenu(int layoutResId) {
		inflateInto(rightMenu, layoutResId);
	}

	private void inflateInto(ViewGroup panel, int layoutResId) {
		panel.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, panel, true);
	}

	/** Content showing: opens the left menu. A menu open: closes it and shows the content. */
	public void toggle() {
		if (leftMenu.getVisibility() == VISIBLE || rightMenu.getVisibility() == VISIBLE) {
			show(null);
		} else {
			show(leftMenu);
		}
	}

	/** Opens the secondary (right) menu. */
	public void showSecondaryMenu() {
		show(rightMenu);
	}

	private void show(FrameLayout panel) {
		leftMenu.setVisibility(panel == leftMenu ? VISIBLE : GONE);
		rightMenu.setVisibility(panel == rightMenu ? VISIBLE : GONE);
		// Fade here is a fixed dim over the uncovered content, e.g. degree 0.35 gives alpha
		// (int)(255 * 0.35) = 89, where the library instead fades the menu as it slides in.
		scrim.setBackgroundColor(fadeEnabled ? Color.argb((int) (255 * fadeDegree), 0, 0, 0) : Color.TRANSPARENT);
		scrim.setVisibility(panel == null ? GONE : VISIBLE);
	}

	/**
	 * This is only stored: setMenu always fills the left panel and toggle() opens it, whereas the
	 * library's RIGHT mode puts the primary menu on the right.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShadowWidth(int px) {
		this.shadowWidth = px;
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawable = resId;
	}

	/** The open menu leaves this many pixels of the content uncovered on the far side. */
	public void setBehindOffset(int px) {
		this.behindOffset = px;
		((LayoutParams) leftMenu.getLayoutParams()).rightMargin = px;
		((LayoutParams) rightMenu.getLayoutParams()).leftMargin = px;
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = Math.max(0f, Math.min(1f, degree));
	}

	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
	}

	/**
	 * This is only stored, and no swipe opens a menu here, neither from the edge nor from anywhere
	 * as in the library.
	 */
	public void setTouchModeAbove(int mode) {
		this.touchModeAbove = mode;
	}
}
