/*
 * Pages a ViewPager through a fixed list of ready-made views. Each page object is the View itself,
 * and isViewFromObject matches it by identity.
 */
package com.lanveria.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * One page per view in the list. The same View objects are added again after being destroyed,
 * so destroyItem removes them from the container.
 */
public class ViewPageAdapter extends PagerAdapter {
	private LinkedList<View> views;

	public ViewPageAdapter(LinkedList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return (views == null) ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A View can have only one parent, and addView throws if it still has one. Any old parent
		// is therefore left first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
