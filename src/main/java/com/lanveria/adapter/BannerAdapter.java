/*
 * Feeds a banner view with one image per entry of bannerList, loading each entry's "picurl" value
 * into a DownloadImageView from the item_banner layout. Rows are recycled: the image view is kept
 * in the row's tag on first inflate and reused on later calls.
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
 * 广告栏的adapter
 */
public class BannerAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> bannerList;
	private String[] pic;
	private Context context;

	public BannerAdapter(Context context,
			ArrayList<HashMap<String, String>> bannerList) {
		super();
		this.context = context;
		this.bannerList = bannerList;
		System.out.println("----bannerList-------+bannerList---" + bannerList);
	}

	@Override
	public int getCount() {
		// bannerList must be non-null; there is one banner per map.
		return this.bannerList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DownloadImageView div_banner;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_banner,
					null);
			div_banner = (DownloadImageView) view
					.findViewById(R.id.div_banner);
			// Caching the image view in the tag lets recycled rows skip findViewById.
			view.setTag(div_banner);
		} else {
			div_banner = (DownloadImageView) view.getTag();
		}
		div_banner.setImgUrl(bannerList.get(position).get("picurl"));
		return view;
	}
}
