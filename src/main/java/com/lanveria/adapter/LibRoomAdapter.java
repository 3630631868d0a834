/*
 * Lists reading rooms with library and room names and an order button for each row; a room whose
 * come value is "1" gets a disabled button. An enabled button checks the date held in
 * SaveData.txtBookDate against a window built from formatLastDate. Inside the window,
 * LibRoomOrderActivity opens with the room's image, id and name; outside it, a toast shows the
 * allowed range.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.activity.LibRoomOrderActivity;
import com.lanveria.model.RoomInfo;
import com.lanveria.service.SaveData;
import com.lanveria.utils.AppUtil;

import java.sql.Date;
import java.util.List;

public class LibRoomAdapter extends BaseAdapter {
	private List<RoomInfo> list;
	private LayoutInflater layoutInflater;
	private Context context;
	// 设定一个预约天数
	private int deadline;

	/**
	 * The deadline stored here is one less than the value passed in. For example, a passed value
	 * of 7 is stored as 6: the upper bound below uses formatLastDate(8), so the last bookable day
	 * is formatLastDate(7).
	 */
	public LibRoomAdapter(List<RoomInfo> list, Context context, int deadline) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		// 预约天数-1
		this.deadline = deadline - 1;
	}

	@Override
	public int getCount() {
		// A null list, as left by destroy, counts as zero rows.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < list.size()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public RoomInfo getRoomInfo(int pos) {
		return (pos < getCount()) ? list.get(pos) : null;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		View itemView = layoutInflater.inflate(R.layout.lib_room_list_item,
				null);
		if (position < getCount()) {
			fillData(list.get(position), itemView);
		}
		return itemView;
	}

	private void fillData(final RoomInfo roomInfo, View contentView) {
		TextView tv_ulib = (TextView) contentView.findViewById(R.id.tv_ulib);
		TextView tv_room = (TextView) contentView.findViewById(R.id.tv_room);
		Button btn_order = (Button) contentView.findViewById(R.id.btn_order);

		// Null names leave the layout's default text.
		if (roomInfo.getLibName() != null) {
			tv_ulib.setText(roomInfo.getLibName());
		}
		if (roomInfo.getName() != null) {
			tv_room.setText(roomInfo.getName());
		}

		// 状态为1时禁用预约按钮
		if (roomInfo.getCome() != null) {
			// Only "1" disables the button; any other value, or null, leaves it active.
			if ("1".equals(roomInfo.getCome())) {
				btn_order.setTextColor(context.getResources().getColor(
						R.color.white));
				btn_order.setFocusable(false);
				btn_order.setEnabled(false);
			}

		}

		btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The booking date is read at click time, so a date changed after the list was
				// built is the one checked.
				SaveData share = SaveData.getInstance();
				// Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
				// IllegalArgumentException otherwise. Both share.txtBookDate and the
				// formatLastDate results must use that form.
				Date bookDate = Date.valueOf(share.txtBookDate);
				Date lastDate = Date.valueOf(AppUtil.getInstance()
						.formatLastDate(deadline + 2));
				// Both comparisons are strict: a date equal to formatLastDate(0) or to
				// formatLastDate(deadline + 2) is refused. For example, a passed value of 7 is
				// stored as 6, which gives an exclusive upper bound of formatLastDate(8).
				if (bookDate.before(lastDate) && bookDate.after(Date.valueOf(
						AppUtil.getInstance().formatLastDate(0)))) {
					Intent intent = new Intent(context,
							LibRoomOrderActivity.class);
					// LibRoomOrderActivity reads these extras under the keys "img", "rrid" and
					// "room".
					intent.putExtra("img", roomInfo.getImage());
					intent.putExtra("rrid", roomInfo.getId());
					intent.putExtra("room", roomInfo.getName());
					context.startActivity(intent);
				} else {
					// With a stored deadline of 0 (a passed value of 1), only the "tomorrow"
					// message is shown.
					if (deadline > 0) {
						Toast.makeText(
								context,
								"不在预约范围，只能预约"
										+ AppUtil.getInstance().formatLastDate(1)
										+ "-"
										+ AppUtil.getInstance().formatLastDate(
												deadline + 1) + "的日期。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "不在预约范围，只能预约明天。",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * After this, getCount returns 0 and getView returns empty rows.
	 */
	public void destroy() {
		if (list != null) {
			list.clear();
		}
		list = null;
	}
}
