/*
 * Runs the card account login screen: a shared header is stacked over a login form, a captcha
 * image is fetched on a background thread, and the name, password and captcha are sent through
 * CuebServices on another thread. Both threads report back through mHandler. The handler updates
 * the captcha image, dismisses the progress dialog and, on a "0" code, stores the name and
 * password in preferences and opens OneCardActivity. Each captcha fetch also stores the response's
 * set-cookie header in Constants.SESSION_ID_ECARD.
 */
package com.lanveria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.Constants;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.PropertiesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一卡通登录界面
 */
public class CardLoginActivity extends Activity {

	/**
	 * Holds only the "code" string of the latest login response; the login thread writes it and
	 * the GET_DATA_SUCCESS case reads it.
	 */
	private HashMap<String, String> loginInfo;
	/**
	 * Preferences "one_card", whose keys are remembered user names stored with empty values;
	 * assigned in savePassword, so it is null until setupView runs.
	 */
	private SharedPreferences autoLoginSp;
	private JSONObject jsonObject;
	private String category;
	/**
	 * Preferences "card_Sp", holding "user_id" and an entry mapping the user name to its password
	 * after a successful login.
	 */
	private SharedPreferences userSp;
	private AutoCompleteTextView mUserNameAuto;
	private EditText et_userPwd;
	private EditText et_authCode;
	private ImageView iv_loginBtn;
	/**
	 * Captcha image decoded on the download thread; it is null after an IOException or undecodable
	 * data, and the GET_YZM case reports that.
	 */
	private Bitmap bitmap;
	private ImageView iv_authCode;
	/**
	 * userName, pwd and code are captured when the button is clicked and read later by the login
	 * thread and the handler.
	 */
	private String userName;
	private String pwd;
	private String code;
	private Context context;
	private ImageView back;
	private View view;
	private TextView tv_title;
	/**
	 * Loaded once for the class; its "ecard_code" entry supplies the captcha URL.
	 */
	private static Properties properties = PropertiesUtil.getInstance().getProperties("url.properties");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Header and form are combined in one vertical layout, so findViewById can reach the
		// header's back button and title as well as the form fields.
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundResource(R.drawable.list_bg);
		View view_head=getLayoutInflater().inflate(R.layout.activity_head, null);
		ll.addView(view_head);
		View view_content=getLayoutInflater().inflate(R.layout.activity_login, null);
		ll.addView(view_content);
		setContentView(ll);
		findView();

		downloadCode(); // 下载验证码

		setOnClickListener();

		// Runs last because savePassword assigns autoLoginSp, which the handler and the text
		// watcher both read.
		setupView();
	}

	// 找到所有的View组件
	// *********************************************************************************
	protected void findView() {
		userSp = context.getSharedPreferences("card_Sp",
				Context.MODE_PRIVATE);
		
		back=(ImageView) findViewById(R.id.iv_logout);
		back.setImageResource(R.drawable.back);
		// The shared header's right menu image is not used on this screen.
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		tv_title=(TextView) findViewById(R.id.new_cate);
		tv_title.setText("一卡通登录");

		mUserNameAuto = (AutoCompleteTextView) findViewById(R.id.mUserNameAuto);
		et_userPwd = (EditText) findViewById(R.id.et_userPwd);
		iv_loginBtn = (ImageView) findViewById(R.id.iv_loginBtn);
		iv_authCode = (ImageView) findViewById(R.id.iv_authCode);
		et_authCode = (EditText) findViewById(R.id.et_authCode);
	}

	protected void setupView() {
		// Must come first: it opens autoLoginSp, which the next line reads.
		savePassword();
		Map<String, ?> map = autoLoginSp.getAll();
		if (map.size() > 0) {
			Set<? extends Map.Entry<String, ?>> keys = map.entrySet();
			if (keys != null) {
				Iterator<? extends Map.Entry<String, ?>> iterator = keys.iterator();
				// Only the first entry the iterator returns is shown. Setting the text fires
				// afterTextChanged, which fills the password field from that name's stored value.
				Map.Entry<String, ?> entry = iterator.next();
				String key = entry.getKey();
				mUserNameAuto.setText(key);
			}
		}
	}

	protected void setOnClickListener() {
		// 设置登录按钮监听事件
		iv_loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = mUserNameAuto.getText().toString().trim();
				pwd = et_userPwd.getText().toString().trim();
				code = et_authCode.getText().toString().trim();
				// All three values are trimmed, so input made only of spaces counts as empty and
				// no request is sent.
				if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)
						|| TextUtils.isEmpty(code)) {
					Toast.makeText(context, "请输入完整信息", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				UserLogin();

			}
		});
		// 设置刷新验证码监听
		iv_authCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 下载验证码
				downloadCode();
			}
		});
		//设置返回监听事件
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Message codes shared by the captcha thread and the login thread.
	 */
	protected static final int GET_DATA_FAIL = 0;
	protected static final int GET_DATA_SUCCESS = 1;
	protected static final int GET_YZM = 2;
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views and show toasts.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_DATA_FAIL:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, "登陆失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case GET_DATA_SUCCESS:
				DialogUtil.dismissBufferDialog();
				// Only "0" counts as success. The login thread sends GET_DATA_SUCCESS for any code
				// other than "1", so for example "2" reaches the failure toast here.
				if ("0".equals(loginInfo.get("code"))) {
					autoLoginSp.edit().putString(userName, "").commit(); // 只记用户名，不存密码
					userSp.edit().putString("user_id", userName).commit(); // 存储用户名和密码
					userSp.edit().putString(userName, pwd).commit();
					Toast.makeText(context, "哈喽，登陆成功了！", Toast.LENGTH_SHORT)
							.show();
					startActivity(new Intent(context, OneCardActivity.class));
					finish();
				} else {
					Toast.makeText(context, "登陆失败，请重试", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case GET_YZM:
				// Returning here leaves the previously shown captcha image in place.
				if (bitmap == null) {
					Toast.makeText(context, "验证码加载失败", Toast.LENGTH_SHORT)
							.show();

					return;
				}
				iv_authCode.setImageBitmap(bitmap);

				break;
			}
		}
	};

	/**
	 * 下载一卡通验证码
	 */
	private void downloadCode() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A missing or malformed URL ends in the MalformedURLException branch, which
					// sends no message, so the image stays unchanged.
					URL url = new URL(properties.getProperty("ecard_code"));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream inputStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					// Each captcha refresh overwrites the shared session value with this
					// response's cookie header.
					String cookieval = conn.getHeaderField("set-cookie");
					Constants.SESSION_ID_ECARD = cookieval;
					inputStream.close();
					conn.disconnect();
					Message msg = new Message();
					msg.what = GET_YZM;
					mHandler.sendMessage(msg);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the bitmap makes the GET_YZM case show the load-failure toast.
					bitmap = null; // 提示验证码加载失败
					mHandler.sendEmptyMessage(GET_YZM);
				}
			}
		});
		thread.start();
	}
	/**
	 * 登录
	 */
	private void UserLogin() {
		// The dialog stays up until the handler's GET_DATA_FAIL or GET_DATA_SUCCESS case dismisses
		// it.
		DialogUtil.showBufferDialog(context);
		// The map is kept between attempts; each response overwrites its "code" entry.
		if (loginInfo == null) {
			loginInfo = new HashMap<String, String>();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					jsonObject = CuebServices.getInstance().getECardLogin(
							userName, pwd, code);
					if (jsonObject != null) {
						// getString throws JSONException when "code" is absent, and that is
						// reported as a failure.
						loginInfo.put("code", jsonObject.getString("code"));
						if ("1".equals(jsonObject.getString("code"))) {
							// 登陆失败之后
							loginInfo.put("code", jsonObject.getString("code"));
							mHandler.sendEmptyMessage(GET_DATA_FAIL);
						} else {
							mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
						}
					} else {
						mHandler.sendEmptyMessage(GET_DATA_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_DATA_FAIL);
				}

			}
		}.start();
	}

	/**
	 * 保存用户名到SharedPreferences中 (不保存密码)
	 */
	private void savePassword() {
		// 保存用户名到自动登录的SharedPreferences中去
		category = "one_card";
		autoLoginSp = context.getSharedPreferences(
				category, Context.MODE_PRIVATE);
		// With a threshold of 1, suggestions appear after the first typed character.
		mUserNameAuto.setThreshold(1);// 设置输入一个字符的时候，就开始自动提示
		et_userPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);// 设置为密码输入格式

		mUserNameAuto.addTextChangedListener(new TextWatcher() {

			@Override // 监听到字段的变化的时候
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The adapter is rebuilt on every change from the current keys, so a name saved by
				// a successful login is offered without restarting the screen.
				String[] ss = new String[autoLoginSp.getAll().size()];
				String keys[] = autoLoginSp.getAll().keySet()
						.toArray(ss);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context,
						android.R.layout.simple_dropdown_item_1line, keys);
				mUserNameAuto.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Looks the name up in autoLoginSp, where this class only writes empty strings, so the
			// password field is cleared whether or not the name matches.
			@Override
			public void afterTextChanged(Editable s) {
				//根据用户名设置密码
				et_userPwd.setText(autoLoginSp.getString(mUserNameAuto.getText()
						.toString(), ""));
			}
		});
	}
	
}
