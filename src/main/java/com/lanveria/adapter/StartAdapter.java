/*
 * Lists status labels, one item_dialog row per string. The row whose index equals selectItem gets
 * the selected_bg1 background. A caller moves the mark with setSelectItem, and the new mark shows
 * once the rows are rebuilt, for example after notifyDataSetChanged.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveria.R;

import java.util.List;

/**
 * Booking status labels for the status popup. The selected row gets the selected background.
 */
public class StartAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> startList;
	// 默认选中“等待确认”，与 btn_pno 的初始文字一致
	private int selectItem = 2;

	public StartAdapter(Context context, List<String> startList) {
		this.startList = startList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * There is no range check: an index outside 0..getCount()-1, such as -1, leaves every row
	 * unmarked.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return (startList == null) ? 0 : startList.size();
	}

	@Override
	public Object getItem(int position) {
		return startList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh each time, so a recycled row never keeps a stale highlight.
		convertView = mInflater.inflate(R.layout.item_dialog, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_dialog);
		tv.setText(startList.get(position));
		// Rows other than the selected one keep the layout's own background.
		if (position == selectItem) {
			convertView.setBackgroundResource(R.drawable.selected_bg1);
		}
		return convertView;
	}
}
