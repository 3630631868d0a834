/*
 * Adapts a list of news maps to rows of two kinds, chosen by category. "0001" and "0002" use
 * item_listview with a picture from "news_fist_pic", a title and a time; any other category uses
 * item_employment with only a title and a time. Each kind keeps its own holder in the row's tag,
 * so recycled rows skip the view lookups.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.bitmapcache.DownloadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> briefNewsList;
	private ArrayList<HashMap<String, String>> bannerList;
	private String category;
	private String[] urlList;
	private List<View> imageViews;
	private List<View> dots;
	private RelativeLayout banner_layout;
	private ScheduledExecutorService scheduledExecutorService;

	public ListViewAdapter(Context context,
			ArrayList<HashMap<String, String>> briefNewsList, String category) {
		this.context = context;
		this.briefNewsList = briefNewsList;
		this.category = category;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// briefNewsList must be non-null here.
		return briefNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return briefNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public android.view.View getView(int position, android.view.View view,
			android.view.ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = null;
		if (briefNewsList != null) {
			// category is fixed for the adapter, so all rows use one layout and a recycled row
			// always carries the matching holder type. category must be non-null.
			if (!category.equals("0001") && !category.equals("0002")) {
				VHolder vholder = null;
				rowView = view;
				if (rowView == null) {
					rowView = mInflater
							.inflate(R.layout.item_employment, null);
					vholder = new VHolder();
					vholder.title = (TextView) rowView
							.findViewById(R.id.tv_title);
					vholder.ctime = (TextView) rowView
							.findViewById(R.id.tv_ctime);
				} else {
					vholder = (VHolder) rowView.getTag();
				}
				vholder.ctime.setText(briefNewsList.get(position)
						.get("news_ctime"));
				vholder.title.setText(briefNewsList.get(position)
						.get("news_title"));
				// The tag is set on every call; on a recycled row it stores the same holder again.
				rowView.setTag(vholder);
			} else {
				rowView = view;
				if (rowView == null) {
					rowView = mInflater.inflate(R.layout.item_listview, null);
					holder = new ViewHolder();
					holder.aiv_pic = (DownloadImageView) rowView
							.findViewById(R.id.aiv_pic);
					holder.tv_title = (TextView) rowView
							.findViewById(R.id.tv_title);
					holder.tv_ctime = (TextView) rowView
							.findViewById(R.id.tv_ctime);
				} else {
					holder = (ViewHolder) rowView.getTag();
				}
				// The picture URL is read under the key "news_fist_pic", spelled as it is stored.
				holder.aiv_pic.setImgUrl(briefNewsList.get(position).get(
						"news_fist_pic"));
				holder.tv_ctime.setText(briefNewsList.get(position)
						.get("news_ctime"));
				holder.tv_title.setText(briefNewsList.get(position)
						.get("news_title"));
				rowView.setTag(holder);
			}
		}
		return rowView;
	}

	/**
	 * Holder for text-only rows: title and time.
	 */
	static class VHolder {
		private TextView title;
		private TextView ctime;
	}

	/**
	 * Holder for picture rows; only aiv_pic, tv_title and tv_ctime are filled by getView.
	 */
	static class ViewHolder {
		private DownloadImageView aiv_pic;
		private TextView tv_title, tv_ctime;
		private TextView title;
		private TextView ctime;
	}

}
