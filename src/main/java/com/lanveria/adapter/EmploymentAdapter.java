/*
 * Shows lists as rows of a title and a time, taken from each map's "news_title" and "news_ctime"
 * keys. The first inflate of a row finds both TextViews and parks them in a ViewHolder on the
 * row's tag. Every later call rebinds that holder to the current position.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveria.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Title and time rows (item_employment). The list is kept by reference: callers clear and append
 * to it, then call notifyDataSetChanged.
 */
public class EmploymentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> newsList;

	public EmploymentAdapter(Context context,
			ArrayList<HashMap<String, String>> newsList) {
		this.newsList = newsList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (newsList == null) ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row view is inflated and searched. A recycled one brings its holder in its
		// tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_employment, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tv_title);
			holder.ctime = (TextView) view.findViewById(R.id.tv_ctime);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HashMap<String, String> map = newsList.get(position);
		// Both fields are written on every bind, so a recycled row shows nothing of its previous
		// item.
		holder.title.setText(map.get("news_title"));
		// Some lists carry no news_ctime; the row then shows no time.
		String ctime = map.get("news_ctime");
		holder.ctime.setText(ctime == null ? "" : ctime);
		return view;
	}

	static class ViewHolder {
		private TextView title;
		private TextView ctime;
	}
}
