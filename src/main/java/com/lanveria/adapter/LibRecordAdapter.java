/*
 * Lists booking records, each row showing room, seat number and time, plus a cancel button shown
 * only when pno is 1. Pressing cancel runs a LibCancelOrderController with this adapter as its
 * listener. When the returned message contains "取消成功", the adapter tells its OnUpdateListener to
 * switch, passing true. Rows are inflated fresh on every getView call.
 */
package com.lanveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.controller.LibCancelOrderController;
import com.lanveria.model.RecordInfo;

import java.util.List;

public class LibRecordAdapter extends BaseAdapter implements
		LibCancelOrderController.ExecuteListener {

	private List<RecordInfo> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private OnUpdateListener onUpdateListener;
	/**
	 * A value of 1 shows the cancel buttons; any other value hides them.
	 */
	private int pno;

	public LibRecordAdapter(List<RecordInfo> list, Context context,
			int pno) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.pno = pno;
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

	/**
	 * Goes through getCount, so it also returns null after destroy.
	 */
	public RecordInfo getRecordInfo(int pos) {
		return (pos < getCount()) ? list.get(pos) : null;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		View itemView = layoutInflater.inflate(
				R.layout.lib_order_record_item, null);
		if (position < getCount()) {
			fillData(list.get(position), itemView);
		}
		return itemView;
	}

	private void fillData(final RecordInfo recordInfo, View contentView) {
		TextView tv_office = (TextView) contentView
				.findViewById(R.id.tv_office);
		TextView tv_seatNo = (TextView) contentView
				.findViewById(R.id.tv_seatNo);
		TextView tv_cTime = (TextView) contentView
				.findViewById(R.id.tv_cTime);
		final Button btn_cancel = (Button) contentView
				.findViewById(R.id.btn_cancel);
		// A null record leaves the text views with their layout defaults, but the button is still
		// configured.
		if (null != recordInfo) {
			tv_office.setText(recordInfo.getRoom());
			tv_seatNo.setText("座位号：" + recordInfo.getSeatNo());
			tv_cTime.setText("时  间" + recordInfo.getcTime());
		}
		if (pno == 1) {
			btn_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_cancel.setVisibility(View.GONE);
		}

		// The click handler does not use recordInfo, so every row's button sends the same request.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LibCancelOrderController controller = new LibCancelOrderController();
				controller.setListener(LibRecordAdapter.this);
				controller.execute("");

			}
		});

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
	
	public interface OnUpdateListener {
		public void onSwitched(boolean is);
	}

	public void setOnSwitchListener(OnUpdateListener listener) {
		this.onUpdateListener = listener;
	}
	
	/**
	 * Null messages and messages without the success phrase are ignored. Expects a listener to
	 * have been set through setOnSwitchListener.
	 */
	@Override
	public void onOrderPostExecute(String msg) {
		System.out.println("msg="+msg);
		if (msg != null && msg.contains("取消成功")) {
			onUpdateListener.onSwitched(true);
		}
	}

}
