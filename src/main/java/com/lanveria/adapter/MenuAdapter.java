/*
 * Fills a grid of menu cells from MenuInfo items, with id picking one of four styles. Style 0
 * shows icon and label, 1 only the icon, and 2 only the label at height 70. Style 3 shows both,
 * and the cell at position select gets the radius background and blue1 text while the other cells
 * get no background and white text. setSelect only stores the index; cells change on their next
 * getView.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.model.MenuInfo;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	private List<MenuInfo> list;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Index of the highlighted cell in style 3; it defaults to 0, so the first cell is highlighted
	 * until it is set.
	 */
	private int select;
	/**
	 * Any id other than 0 to 3 leaves cells as inflated or as recycling left them.
	 */
	private int id;

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public MenuAdapter(List<MenuInfo> list, Context context, int id) {
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.id = id;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Recycled cells keep earlier settings; style 3 sets background and text colour in both
		// branches, so a recycled cell cannot keep a stale highlight.
		if (contentView == null)
			contentView = layoutInflater.inflate(R.layout.menu_gridview_item,
					null);
		if (position < getCount()) {
			fillData(list.get(position), contentView, position);
		}
		return contentView;
	}

	void fillData(MenuInfo menuInfo, View contentView, int position) {
		TextView label = (TextView) contentView
				.findViewById(R.id.menu_gridview_list_label);
		ImageView image = (ImageView) contentView
				.findViewById(R.id.menu_gridview_list_image);
		RelativeLayout rl_menu = (RelativeLayout) contentView
				.findViewById(R.id.rl_menu);
		if (id == 0) {
			label.setPadding(0, 0, 0, 0);
			image.setImageResource(menuInfo.getImageResId());
			label.setText(menuInfo.getStringResId());
		} else if (id == 1) {
			label.setPadding(0, 0, 0, 0);
			image.setImageResource(menuInfo.getImageResId());
		} else if (id == 2) {
			// setHeight takes pixels, so 70 is not scaled for screen density.
			label.setHeight(70);
			label.setText(menuInfo.getStringResId());
		} else if (id == 3) {
			label.setPadding(0, 0, 0, 0);
			label.setText(menuInfo.getStringResId());
			rl_menu.setPadding(5, 5, 5, 5);
			if (position == select) {
				image.setImageResource(menuInfo.getImageResId());
				rl_menu.setBackgroundResource(R.drawable.radius);
				label.setTextColor(context.getResources()
						.getColor(R.color.blue1));
			} else {
				image.setImageResource(menuInfo.getImageResId());
				rl_menu.setBackgroundDrawable(null);
				label.setTextColor(context.getResources()
						.getColor(R.color.white));
			}
		}
	}

	/**
	 * After this, getCount returns 0.
	 */
	public void destroy() {
		if (list != null) {
			list.clear();
		}
		list = null;
	}
}
