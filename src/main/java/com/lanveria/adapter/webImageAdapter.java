/*
 * Feeds a gallery with item_gallery pages, each a MulitPointTouchImageView given one URL from the
 * list. getItem returns that URL string.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanveria.R;
import com.lanveria.utils.MulitPointTouchImageView;

import java.util.ArrayList;

/**
 * One image URL per gallery page. A fresh page is inflated each time, so a zoomed page is never
 * reused for another image.
 */
public class webImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> images;

	public webImageAdapter(Context context, ArrayList<String> images) {
		this.images = images;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return (images == null) ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and replaced, so no view holder or tag is used. The cost is one
		// inflate per position shown.
		convertView = mInflater.inflate(R.layout.item_gallery, null);
		MulitPointTouchImageView imgView = (MulitPointTouchImageView) convertView
				.findViewById(R.id.imgImageView);
		// Each page takes the URL at its own position, so the page order follows the list order.
		imgView.setImgUrl(images.get(position));
		return convertView;
	}
}
