/*
 * Lets a user report a card as lost by entering the account name and password, prefilled from
 * values saved after the last successful report. The layout is set before super.onCreate, so the
 * views exist when BaseActivity's creation code runs. The request goes through
 * CuebServices.postUserLoss on a worker thread, and the result reaches mHandler on the main
 * thread. A report counts as successful when the response's "massage" value contains "success";
 * only then are the entered values saved.
 */
package com.lanveria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一卡通挂失界面
 */
public class CardReportedActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * 点叉按钮
	 */
	private ImageView iv_cancel;
	/**
	 * 一卡通挂失title
	 */
	private TextView tv_title;
	/**
	 * 确定按钮
	 */
	private Button btn_ok;
	/**
	 * 用户名EditText
	 */
	private EditText et_mUserStr;
	/**
	 * 密码EditText
	 */
	private EditText et_mPwdStr;
	/**
	 * 用户名
	 */
	private String mUserStr;
	/**
	 * 密码
	 */
	private String mPwdStr;
	
	/**
	 * Response of the latest request; the handler reads it only after a GET_DATA_SUCCESS message,
	 * which is sent only when it is non-null.
	 */
	private JSONObject jsonobject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cardreported);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void findView() {
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		tv_title = (TextView) findViewById(R.id.new_cate);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		et_mUserStr = (EditText) findViewById(R.id.et_mUserStr);
		et_mPwdStr = (EditText) findViewById(R.id.et_mPwdStr);
	}

	@Override
	protected void setupView() {
		tv_title.setText("卡挂失");
		iv_cancel.setImageResource(R.drawable.cancel);
		//从SharedPreferences中获取账号和密码并显示出来
		String userName = SharedPreferenceUtils.getString(this, "card_reported_user_account");
		String pwd = SharedPreferenceUtils.getString(this, "card_reported_user_pwd");
		// The fields show the values saved after the last successful report.
		et_mUserStr.setText(userName);
		et_mPwdStr.setText(pwd);
	}

	@Override
	protected void setOnClickListener() {
		// 监听点击事件
		iv_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_cancel:
			this.finish();
			break;
		// 确定按钮
		case R.id.btn_ok:
			// These values are not trimmed, so input made only of spaces passes the emptiness
			// check below.
			mUserStr = et_mUserStr.getText().toString();
			mPwdStr = et_mPwdStr.getText().toString();
			if (TextUtils.isEmpty(mPwdStr)||TextUtils.isEmpty(mUserStr)) {
				Toast.makeText(CardReportedActivity.this, "请输入用户名 或者密码",
						300).show();
			} else {
				UserLoss(mUserStr, mPwdStr);
			}
		}
	}
	
	/**
	 * 挂失操作
	 * @param mUserStr 用户名
	 * @param mPwdStr 密码
	 */

	private void UserLoss(final String mUserStr, final String mPwdStr) {
		new Thread(){
			public void run() {
				// Blocks this worker thread; a null response becomes GET_DATA_FAIL.
				jsonobject = CuebServices.getInstance().postUserLoss(mUserStr,mPwdStr);
				if (jsonobject!=null) {
					mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
				}else {
					mHandler.sendEmptyMessage(GET_DATA_FAIL);
				}
			};
			
		}.start();
		
	}
	protected static final int GET_DATA_FAIL = 0;
	protected static final int GET_DATA_SUCCESS =1;
	/**
	 * Created on the main thread with the activity, so toasts and preference writes happen there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA_FAIL:
				Toast.makeText(CardReportedActivity.this, R.string.load_err, Toast.LENGTH_SHORT).show();
				break;
			case GET_DATA_SUCCESS:
				try {
					// If "massage" is absent, getString throws JSONException, which is only
					// printed, so the user gets no toast.
					if (jsonobject.getString("massage").contains("success")) {
						// The values saved below are the fields set in onClick, not the parameters
						// of UserLoss, so a click during the request can change what gets stored.
						Toast.makeText(CardReportedActivity.this, "挂失成功", Toast.LENGTH_SHORT).show();
						//存储用户和密码信息，以便再次使用
						SharedPreferenceUtils.save(CardReportedActivity.this, "card_reported_user_account", mUserStr);
						SharedPreferenceUtils.save(CardReportedActivity.this, "card_reported_user_pwd", mPwdStr);
					}else{
						Toast.makeText(CardReportedActivity.this, "挂失失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	};
}
