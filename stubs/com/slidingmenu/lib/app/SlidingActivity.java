// Stand-in for the outside sliding-menu library, written for this project from the app's own calls.
// The activity's window root is a SlidingMenu holding the content and both menus, so the inherited
// findViewById finds views of all three as soon as they are set.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(LayoutInflater.from(this).inflate(layoutResId, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	/** Inflates the left menu layout; it stays hidden until toggle() opens it. */
	public void setBehindContentView(int layoutResId) {
		getSlidingMenu().setMenu(layoutResId);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}
}
