/*
 * Shows a card's basic information and lets the user report the card lost. setupView fetches the
 * card info on a worker thread, copies the fields into map and posts a message; mHandler, on the
 * main thread, fills the text views from map and closes the loading dialog. Reporting a loss goes
 * through a confirmation popup, then UserLoss sends the request on another thread with credentials
 * stored in the card_Sp preferences and shows the outcome as a toast.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.Constants;
import com.lanveria.utils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneCardActivity extends BaseActivity implements OnClickListener {
	/**
	 * Message codes posted by the worker threads to mHandler.
	 */
	protected static final int GET_INFO_SUCCESS = 0;
	protected static final int GET_INFO_ERR = 1;
	protected static final int GET_REPORTED_SUCCESS = 2;
	protected static final int GET_REPORTED_FAIL = 3;
	private LinearLayout balance, cardReported;
	private AppUtil appUtil = AppUtil.getInstance();
	private JSONObject jsonObject, lossJson;
	private Context context;
	private PopupWindow promp;
	private TextView tv_title, tv_cardnum, tv_cardname, tv_cardenddate,
			tv_cardlimit, tv_cardlimits;
	/**
	 * Written by the setupView worker thread and read by mHandler only after GET_INFO_SUCCESS is
	 * posted.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ImageView back;
	private SharedPreferences autoLoginSp, userSp;

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.one_card);
		super.onCreate(savedInstanceState);
		context = this;
		// Holds the card login: user_id, plus the password stored under a key equal to that user
		// id.
		userSp = context.getSharedPreferences("card_Sp", Context.MODE_PRIVATE);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void findView() {
		back = (ImageView) findViewById(R.id.iv_logout);
		back.setImageResource(R.drawable.back);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.new_cate);

		// 设置用户基本信息
		tv_cardnum = (TextView) findViewById(R.id.card_num);
		tv_cardname = (TextView) findViewById(R.id.card_name);
		tv_cardenddate = (TextView) findViewById(R.id.card_enddate);
		tv_cardlimit = (TextView) findViewById(R.id.card_limit);
		tv_cardlimits = (TextView) findViewById(R.id.card_limits);
		balance = (LinearLayout) findViewById(R.id.BalanceEnquiry);
		cardReported = (LinearLayout) findViewById(R.id.CardReported);

		tv_title.setText("基本信息");
	}

	@Override
	protected void setupView() {
		DialogUtil.showBufferDialog(this);
		new Thread() {
			public void run() {
				// The response must be non-null with code "0"; any exception while reading it,
				// such as a missing field, posts GET_INFO_ERR instead.
				jsonObject = CuebServices.getInstance().getECardBaseInfo();
				try {
					if (jsonObject != null
							&& jsonObject.getString("code").equals("0")) {
						JSONObject jb = jsonObject.getJSONObject("data");
						if (jsonObject != null) {
							map.put("cardnum", jb.getString("cardnum"));
							// The name is decoded before display; the number and both limits are
							// stored as received.
							map.put("cardname",
									appUtil.decoder(jb.getString("name")));
							// Only the part of enddate before its first space is kept; a value
							// without a space makes substring throw, which ends in GET_INFO_ERR.
							map.put("cardenddate",
									jb.getString("enddate").substring(0,
											jb.getString("enddate").indexOf(
													" ")));
							map.put("cardlimt", jb.getString("limt"));
							map.put("cardlimts", jb.getString("limts"));
							mHandler.sendEmptyMessage(GET_INFO_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(GET_INFO_ERR);
						}
					} else {
						mHandler.sendEmptyMessage(GET_INFO_ERR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_INFO_ERR);
				}
			}
		}.start();
	}

	@Override
	protected void setOnClickListener() {
		back.setOnClickListener(this);
		balance.setOnClickListener(this);
		cardReported.setOnClickListener(this);
	}

	/**
	 * Overrides dispatchMessage, so every message is handled here on the main thread, where the
	 * views may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				DialogUtil.dismissBufferDialog();
				tv_cardnum.setText("" + map.get("cardnum"));
				tv_cardname.setText("" + map.get("cardname"));
				tv_cardenddate.setText("" + map.get("cardenddate"));
				tv_cardlimit.setText("" + map.get("cardlimt"));
				tv_cardlimits.setText("" + map.get("cardlimts"));
				break;
			case GET_INFO_ERR:
				// On failure only the dialog is closed; the text views keep what the layout gave
				// them.
				DialogUtil.dismissBufferDialog();
				break;
			case GET_REPORTED_SUCCESS:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, "挂失成功", Toast.LENGTH_SHORT).show();
				break;
			case GET_REPORTED_FAIL:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, "挂失失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private void UserLoss(final String mUserStr, final String mPwdStr) {
		DialogUtil.showBufferDialog(this);
		new Thread() {
			public void run() {
				try {
					lossJson = CuebServices.getInstance().postUserLoss(
							mUserStr, mPwdStr);
					// A null response fails at once; a response without data or message fails
					// through the JSONException branch.
					if (lossJson == null) {
						mHandler.sendEmptyMessage(GET_REPORTED_FAIL);
						return;
					}
					JSONObject jb = (JSONObject) lossJson.get("data");
					String message =jb.getString("message");
					// Success is judged only by the server message containing the success text.
					if (lossJson != null && message.contains("成功")) {
						mHandler.sendEmptyMessage(GET_REPORTED_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GET_REPORTED_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_REPORTED_FAIL);
				}
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logout:// 结束一卡通activity 并清除session_ecard
			Constants.SESSION_ID_ECARD = null;
			finish();
			break;
		case R.id.BalanceEnquiry:// 余额查询
			Intent intent = new Intent(this, BalanceEnquiryActivity.class);
			startActivity(intent);

			break;
		case R.id.CardReported:// 卡挂失
			configLoss();
			break;
		}
	}
	/**
	 * 卡挂失确认
	 */
	private void configLoss() {
		// The confirmation popup is anchored to the balance row; its title, text and buttons are
		// reached through static fields of CreatePopupWindow once promptedPopup has built it.
		promp = CreatePopupWindow.promptedPopup(context, balance);
		CreatePopupWindow.tv_title.setText(R.string.loss);
		CreatePopupWindow.tv_content.setText(R.string.reporeted);
		CreatePopupWindow.btn_cancel.setText(R.string.button_cancel);
		CreatePopupWindow.btn_ok.setText(R.string.button_confirm);
		CreatePopupWindow.btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				promp.dismiss();
			}
		});
		CreatePopupWindow.btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is read with the user id as key; missing entries give empty
				// strings, which are still sent.
				String username=userSp.getString("user_id", "");
				String password=userSp.getString(username, "");
				UserLoss(username,password);
				promp.dismiss();
			}
		});
	}

}
