/*
 * Signs the user into one of two back-end systems chosen by the "category" extra: "0300" uses
 * getInfoLogin with a captcha from getJyCaptcha, and every other value uses getJwLogin with
 * getJwCaptcha. setupView fills in the last remembered user name from a preferences file named
 * after the category, loads a captcha, and wires up the role radio group and the login button. The
 * login runs on a worker thread, which posts GET_DATA_SUCCESS or GET_DATA_FAIL to mHandler on the
 * UI thread. On success the user name is remembered, the screen for the category opens and this
 * one finishes; on failure the server message is shown and a new captcha is fetched. The chosen
 * role is kept in the shared Constants.type and Constants.jytype.
 */
package com.lanveria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.Constants;
import com.lanveria.utils.DialogUtil;
import com.brivitro.simple.PushMethod;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJWActivity extends BaseActivity {

	private ImageView iv_authCode, iv_loginBtn,cancel;
	private TextView head_text;
	private EditText et_authCode, et_userPwd;
	private SharedPreferences autoLoginSp;
	private String category;
	private RadioGroup typeGroup;
	private RadioButton companyButton;
	private String userName, pwd;
	private AutoCompleteTextView mUserNameAuto;
	private Bitmap bitmap;
	protected static final int GET_DATA_SUCCESS = 0;
	protected static final int GET_DATA_FAIL = 1;
	/**
	 * Written by the login thread from the reply's data.message and read by mHandler on the UI
	 * thread; it is never reset, so it holds the last server message across attempts.
	 */
	private String errorMes="登陆失败，请重试";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loadjw);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		mUserNameAuto = (AutoCompleteTextView) findViewById(R.id.mUserNameAuto);
		et_userPwd = (EditText) findViewById(R.id.et_userPwd);
		et_authCode = (EditText) findViewById(R.id.et_authCode);
		iv_authCode = (ImageView) findViewById(R.id.iv_authCode);
		iv_loginBtn = (ImageView) findViewById(R.id.iv_loginBtn);
		typeGroup = (RadioGroup) findViewById(R.id.ataawGroup);
		companyButton = (RadioButton) findViewById(R.id.ataaw3);
		cancel = (ImageView) findViewById(R.id.cancel);
		head_text = (TextView) findViewById(R.id.head_text);
		// Callers must supply this extra, because setupView, the login thread, getLoadImg and
		// mHandler all call category.equals on it.
		category = getIntent().getExtras().getString("category");

	}

	@Override
	protected void setupView() {
		// Must run first, since it assigns autoLoginSp, which is read on the next line.
		savePassword();
		Map<String, ?> map = autoLoginSp.getAll();
		if (map.size() > 0) {
			Set<? extends Entry<String, ?>> key = map.entrySet();
			if (key != null) {
				Iterator iterator = key.iterator();
				// Only the first entry is used, so when several names are remembered, the one
				// shown depends on the map's iteration order.
				if (iterator.hasNext()) {
					Entry<String, String> entry = (Map.Entry<String, String>) iterator
							.next();
					String key_value = entry.getKey();

					mUserNameAuto.setText(key_value);

				}
			}
		}

		// For "0300" the heading changes and the third role button stays; every other category
		// hides that button, leaving only 学生 and 老师.
		if (category.equals("0300")) {
			head_text.setText(R.string.JYZX);
		} else {
			companyButton.setVisibility(View.GONE);
		}
		
		getLoadImg();
		getSelectType();
		getLoad();
		// Resets the role to 0, the same value the 老师 branch sets, so a login sent before any
		// radio button is checked uses type 0.
		Constants.type = 0;
		Constants.jytype = 0;

	}

	private void getLoad() {
		iv_loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showBufferDialog(LoginJWActivity.this);
				new Thread() {
					@Override
					public void run() {
						try {
							// The fields are read on the worker thread; mHandler later uses
							// userName as the key to remember on success.
							userName = mUserNameAuto.getText().toString()
									.trim();
							pwd = et_userPwd.getText().toString().trim();
							String checkCode = et_authCode.getText().toString()
									.trim();
							JSONObject jsonObjectjy;
							if (category.equals("0300")) {
								jsonObjectjy = CuebServices.getInstance()
										.getInfoLogin(userName, pwd, checkCode,
												Constants.jytype);
								System.out.println("----jy--");
							} else {
								System.out.println("----jw--");
								jsonObjectjy = CuebServices.getInstance()
										.getJwLogin(userName, pwd, checkCode,
												Constants.type);
							}
							System.out.println("---jsonObjectjy--------" +jsonObjectjy);
							// The code is compared as the string "0"; any other value takes
							// data.message into errorMes before posting the failure.
							if ("0".equals(jsonObjectjy.getString("code"))) {
								mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
							}else {
								errorMes=(String) ((JSONObject) jsonObjectjy
										.get("data")).get("message");
								mHandler.sendEmptyMessage(GET_DATA_FAIL);
								System.out.println("---errorMes-----"+errorMes);
							}

						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

				}.start();
			}
		});
	}

	private void getSelectType() {
		typeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkRadioButton = (RadioButton) typeGroup
						.findViewById(checkedId);
				// Decides by the button's label: 学生 sets both values to 1, 老师 sets 0, and any
				// other label, such as the company button, sets 2.
				if (checkRadioButton.getText().equals("学生")) {
					Constants.type = 1;
					Constants.jytype = 1;
				} else if (checkRadioButton.getText().equals("老师")) {
					Constants.type = 0;
					Constants.jytype = 0;
				} else {
					Constants.type = 2;
					Constants.jytype = 2;
				}
			}

		});
	}

	/**
	 * The category extra is added only when it is non-null.
	 */
	void startIntent(String category, Class activity) {
		Intent intent = new Intent(this, activity);
		if (category != null) {
			intent.putExtra("category", category);
		}
		startActivity(intent);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_DATA_SUCCESS:

				DialogUtil.dismissBufferDialog();
				// A role-0 login for score query ("0402") only shows a toast and returns, so the
				// screen stays open and the name is not remembered.
				if (Constants.type == 0) {
					if (category.equals("0402")) {
						Toast.makeText(LoginJWActivity.this, "您不是学生身份", Toast.LENGTH_SHORT)
								.show();
						
						return;
					}
				}
				// The user name is the key and the value is always "", so afterTextChanged fills
				// the password with "" and setupView reads keys only.
				autoLoginSp.edit().putString(userName, "").commit(); // 只记用户名，不存密码
				// Categories 0400, 0401 and 0402 set LOADJWSTATE, which lets LoginPortalFragment's
				// grid skip this screen next time; 0300 does not set it.
				if (category.equals("0400")) {
					PushMethod.getInstance().pushInsertRecord("module_edu_admin_notice");
					startIntent("0400", NoticeActivity.class);
					Constants.LOADJWSTATE = true;
				} else if (category.equals("0401")) {
					PushMethod.getInstance().pushInsertRecord("module_my_course");
					startIntent("0401", EduSystemActivity.class);
					Constants.LOADJWSTATE = true;
				} else if (category.equals("0402")) {
					PushMethod.getInstance().pushInsertRecord("module_score_query");
					startIntent("0402", EduSystemActivity.class);
					Constants.LOADJWSTATE = true;
				} else if (category.equals("0300")) {
					startIntent("0300", NoticeActivity.class);
				}
				finish();
				break;
			case GET_DATA_FAIL:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(LoginJWActivity.this, errorMes, Toast.LENGTH_SHORT).show();
				// A failed attempt uses up the captcha, so a new one is requested.
				getLoadImg();
				break;

			}
		};
	};

	private void getLoadImg() {
		// Created on the calling UI thread, so the bitmap fetched on the worker thread is applied
		// on the main thread; a null bitmap leaves the previous image in place.
		final Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (bitmap != null) {
					iv_authCode.setImageBitmap(bitmap); 
				}
				super.handleMessage(msg);
			}

		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (category.equals("0300")) {
					Constants.SESSION_ID_JY =null;
					bitmap = CuebServices.getInstance().getJyCaptcha();
				} else {
					bitmap = CuebServices.getInstance().getJwCaptcha();
				}
				myHandler.sendMessage(myHandler.obtainMessage());
			}

		}).start();
	}

	@Override
	protected void setOnClickListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the captcha image fetches a fresh one.
		iv_authCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLoadImg();
			}

		});
	}

	/**
	 * 记住用户名 (不保存密码)
	 */
	private void savePassword() {
		// The preferences file is named by category, so each category remembers its own user
		// names.
		autoLoginSp = getSharedPreferences(category, Activity.MODE_PRIVATE);
		mUserNameAuto.setThreshold(1);
		et_userPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mUserNameAuto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// On every edit the dropdown adapter is rebuilt from all stored keys; threshold 1
				// lets suggestions appear after the first character.
				String[] ss = new String[autoLoginSp.getAll().size()];
				String[] allUserName = autoLoginSp.getAll().keySet()
						.toArray(ss);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						LoginJWActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						allUserName);
				mUserNameAuto.setAdapter(adapter);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Looks up the typed name as a key; names that are not stored, and names stored by
				// mHandler, both give "".
				et_userPwd.setText(autoLoginSp.getString(mUserNameAuto
						.getText().toString(), ""));
			}
		});
	}

}
