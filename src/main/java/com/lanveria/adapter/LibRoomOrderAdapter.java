/*
 * Lists the seats of one room for a booking date, with an order button per seat; seats whose
 * StateNode is "2" get a disabled button. Clicking a seat fills the static CreatePopupWindow views
 * with a confirmation text and shows it centred on parent. Confirming runs LibOrderController with
 * start plus the seat number, the seat's rrid and the map's txtBookDate. The result returns
 * through onOrderPostExecute, which builds a second popup with the message and, when there is a
 * message, notifies the OnUpdateListener.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.controller.LibOrderController;
import com.lanveria.service.CreatePopupWindow;

import java.util.HashMap;
import java.util.List;

public class LibRoomOrderAdapter extends BaseAdapter implements
		LibOrderController.ExecuteListener {
	private List<HashMap<String, String>> seats;
	private LayoutInflater layoutInflater;
	private Context context;
	private View parent;
	private String txtBookDate;
	private String room;
	/**
	 * Prefixed to each seat's "seatno" to form the first controller argument.
	 */
	private String start;
	/**
	 * The confirmation popup; it is replaced on every click, so its dismiss handlers close the
	 * latest one.
	 */
	private PopupWindow popup;
	/**
	 * The result popup, replaced on every controller result.
	 */
	private PopupWindow window;
	private OnUpdateListener onUpdateListener;

	public LibRoomOrderAdapter(String start,
			List<HashMap<String, String>> seats, Context context, View parent,
			String txtBookDate, String room) {
		this.seats = seats;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.parent = parent;
		this.txtBookDate = txtBookDate;
		this.room = room;
		this.start = start;
	}

	@Override
	public int getCount() {
		return (seats == null) ? 0 : seats.size();

	}

	@Override
	public Object getItem(int position) {
		return (position < getCount()) ? seats.get(position) : null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		View itemView = layoutInflater.inflate(
				R.layout.lib_room_order_list_item, null);
		if (position < getCount()) {
			fillData(seats.get(position), itemView);
		}
		return itemView;
	}

	private void fillData(final HashMap<String, String> hashMap,
			View convertView) {
		TextView tv_seat_no = (TextView) convertView.findViewById(R.id.seat_no);
		Button btn_order = (Button) convertView.findViewById(R.id.btn_order);
		if (hashMap.get("seatno") != null) {
			tv_seat_no.setText(hashMap.get("seatno"));
		}

		// Only "2" disables the button; other states, or a missing key, leave it active.
		if (hashMap.get("StateNode") != null) {
			String type = hashMap.get("StateNode");
			// 2无人，但是有预约
			if ("2".equals(type)) {
				btn_order.setTextColor(context.getResources().getColor(
						R.color.white));
				btn_order.setFocusable(false);
				btn_order.setEnabled(false);
			}
		}

		btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static title, content and button fields are written right after this call,
				// so promptedPopup must run first for them to belong to this popup.
				popup = CreatePopupWindow.promptedPopup(context);
				// Uses the adapter's txtBookDate with a fixed "8:30", for example
				// "您选择了「room」的「12」座位，时间是:「date 8:30」".
				String msg = "您选择了" + "「" + room + "」" + "的" + "「"
						+ hashMap.get("seatno") + "」" + "座位，时间是:" + "「"
						+ txtBookDate + " " + "8:30" + "」";
				System.out.println("--------msg---" + msg);
				CreatePopupWindow.tv_title.setText(R.string.prompt);
				CreatePopupWindow.tv_content.setText(msg);
				CreatePopupWindow.btn_cancel.setText("取消");
				CreatePopupWindow.btn_ok.setText("预约");
				System.out.println("---------0000");
				CreatePopupWindow.btn_cancel
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								popup.dismiss();
							}
						});
				CreatePopupWindow.btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is closed before the request starts, so it cannot be confirmed
						// twice.
						popup.dismiss();
						OrderSeat(hashMap);
					}
				});
				popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		});
	}

	// 预约座位
	protected void OrderSeat(HashMap<String, String> hashMap) {
		LibOrderController controller = new LibOrderController();
		controller.setListener(this);
		// With start "A" and seatno "12", the first argument is "A12".
		controller.execute(start + hashMap.get("seatno"),
				hashMap.get("rrid"), hashMap.get("txtBookDate"));

	}

	@Override
	public void onOrderPostExecute(String msg, String title) {
		System.out.println("---------1221-----" + msg);
		// A new result popup each time: the confirmation popup took over CreatePopupWindow's views.
		window = CreatePopupWindow.promptedPopup(context);
		CreatePopupWindow.btn_ok.setText(R.string.ok);
		if (msg != null) {
			CreatePopupWindow.tv_title.setText(title);
			CreatePopupWindow.tv_content.setText(msg);
			// 通知主页切换到预约记录
			onUpdateListener.onSwitched(true);
		} else {
			CreatePopupWindow.tv_title.setText("提示");
			CreatePopupWindow.tv_content.setText("未知异常");
		}
		window.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Both buttons only close the result popup.
		CreatePopupWindow.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		CreatePopupWindow.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

	}

	public interface OnUpdateListener {
		public void onSwitched(boolean is);
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.onUpdateListener = listener;
	}
}
