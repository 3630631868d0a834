/*
 * Binds a list of consumption records to rows of item_blanceenquiry. Each row's four text fields
 * take their values from the record's map, and a ViewHolder kept as the row's tag makes the rows
 * reusable. The list is held by reference, so changes the caller makes later show once
 * notifyDataSetChanged is called.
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
 * One consumption record per row: keys "address", "number", "time" and "jine".
 */
public class BlanceEnquiryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> consumptions;

	public BlanceEnquiryAdapter(Context context,
			ArrayList<HashMap<String, String>> consumptions) {
		this.consumptions = consumptions;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return (consumptions == null) ? 0 : consumptions.size();
	}

	@Override
	public Object getItem(int position) {
		return consumptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row view is inflated and searched. A recycled row brings its holder in the
		// tag, so findViewById runs once per row view and not on every scroll.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_blanceenquiry, null);
			holder = new ViewHolder();
			holder.address = (TextView) view.findViewById(R.id.trade_address);
			holder.number = (TextView) view.findViewById(R.id.trade_number);
			holder.time = (TextView) view.findViewById(R.id.trade_time);
			holder.jine = (TextView) view.findViewById(R.id.trade_jine);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HashMap<String, String> map = consumptions.get(position);
		// All four fields are written on every bind, so a recycled row never keeps the previous
		// record's text.
		holder.address.setText(map.get("address"));
		holder.number.setText(map.get("number"));
		holder.time.setText(map.get("time"));
		holder.jine.setText(map.get("jine"));
		return view;
	}

	static class ViewHolder {
		private TextView address, number, time, jine;
	}
}
