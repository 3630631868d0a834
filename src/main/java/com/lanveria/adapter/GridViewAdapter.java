/*
 * Fills a grid with DownloadImageView cells inflated from item_banner, one cell per map in the
 * list. A cell view is inflated once and keeps the image view itself as its tag. A recycled cell
 * is then only handed the new position's URL.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanveria.R;
import com.lanveria.bitmapcache.DownloadImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scenery thumbnails. Each cell loads the map's "spic" URL; "pic" is the full image the click
 * opens.
 */
public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> picList;

	public GridViewAdapter(Context context,
			ArrayList<HashMap<String, String>> picList) {
		this.picList = picList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (picList == null) ? 0 : picList.size();
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DownloadImageView div_pic;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_banner, null);
			div_pic = (DownloadImageView) view.findViewById(R.id.div_banner);
			// The tag holds the DownloadImageView directly, because the cell has no other view to
			// look up.
			view.setTag(div_pic);
		} else {
			div_pic = (DownloadImageView) view.getTag();
		}
		div_pic.setImgUrl(picList.get(position).get("spic"));
		return view;
	}
}
