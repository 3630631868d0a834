/*
 * Login screen that fetches a captcha image, sends user name, password and captcha to
 * CuebServices, and on success opens OneCardActivity. Network work runs on plain threads that
 * store results in fields (bitmap, loginInfo) and post codes to mHandler, which updates the UI on
 * the thread that created the fragment. The captcha response's cookie goes into
 * Constants.SESSION_ID_ECARD, and user names that log in are saved with empty values in a
 * preferences file named by category, which feeds the name autocomplete; userSp receives the
 * current user_id.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.Constants;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.PropertiesUtil;
import com.slidingmenu.lib.SlidingMenu;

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
 * Class: LoginFragment.java
 * Description: 登录页面
 * 1. 获取验证码 
 * 2. 登录验证
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment {
	/**
	 * Codes posted to mHandler by the worker threads; GET_DATA_SUCCESS only means a reply was
	 * parsed, and the handler then checks loginInfo's message.
	 */
	protected static final int GET_DATA_FAIL = 0;
	protected static final int GET_DATA_SUCCESS = 1;
	protected static final int GET_YZM = 2;
	private View view;
	private Bitmap bitmap;
	private ImageView iv_loginBtn,iv_authCode;
	private EditText et_userPwd,et_authCode;
	private SlidingMenu menu;

	private Context context;

	private String category;

	private SharedPreferences userSp;

	private JSONObject jsonObject;
	
	/** 读取配置文件 */
	private static Properties properties = PropertiesUtil.getInstance().getProperties("url.properties");
	
	private String userName;
	private String pwd;
	private String code;
	private AutoCompleteTextView mUserNameAuto;
	private SharedPreferences autoLoginSp;
	
	private HashMap<String, String> loginInfo ;

	/**
	 * 构造函数
	 */
	public LoginFragment(Context context, SlidingMenu menu, String category) {
		// A non-default constructor needs the lint suppression; setRetainInstance in onCreate
		// keeps this instance across configuration changes so these fields survive.
		this.menu = menu;
		this.context = context;
		this.category = category;
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userSp = context.getSharedPreferences("userSp", Context.MODE_PRIVATE);
		setRetainInstance(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_login, null);
		// findView must run first since every later step uses its views; setupView calls
		// savePassword, which creates autoLoginSp before it is read.
		findView();
		downloadCode();// 现在获取验证码，刷新验证码
		setOnClickListener();
		setupView();// 设置View

		return view;
	}

	/**
	 * 设置View
	 */
	private void setupView() {
		
		savePassword();
		
		// Only one saved name is shown, whichever the preferences map yields first; setting it
		// fires the name watcher, which fills the password field with the empty string stored for
		// that name.
		Map<String, ?> map = autoLoginSp.getAll();

		if(map.size() > 0){
			Set<?> entries = map.entrySet();  
	        if (entries != null) { 
	        	//只显示一个已保存的用户名
	            Iterator<?> iterator = entries.iterator();     
	            if(iterator.hasNext()) {  
		            Map.Entry entry = (Map.Entry) iterator.next();  
		            String key = (String) entry.getKey();  
		            mUserNameAuto.setText(key);
		           
	            }
	        } 
		}
			
		
	}
	
	
	/**
	 * 
	 * 查找View
	 * 
	 */
	private void findView() {
		mUserNameAuto = (AutoCompleteTextView) view.findViewById(R.id.mUserNameAuto);
		et_userPwd = (EditText) view.findViewById(R.id.et_userPwd);
		iv_loginBtn = (ImageView) view.findViewById(R.id.iv_loginBtn);
		iv_authCode = (ImageView) view.findViewById(R.id.iv_authCode);
		et_authCode = (EditText) view.findViewById(R.id.et_authCode);

	}

	/**
	 * 设置监听
	 */
	private void setOnClickListener() {
		iv_loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UserLogin();//用户登录

			}

		});
		
		iv_authCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				downloadCode();//刷新验证码
				

			}

		});

	}

	/**
	 * 下载验证码转成bitmap
	 */
	private void downloadCode() {
		// Each call starts a new thread; the bitmap field is written here and read by mHandler on
		// the UI thread after GET_YZM is posted. On an I/O failure nothing is posted, so the old
		// image stays.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					
					URL url = new URL(properties.getProperty("ecard_code"));

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);

					/* 获取带返回的cookie */
					String cookieval = conn.getHeaderField("set-cookie");
					// The cookie from the captcha response is stored for other code to read; it is
					// null if the response sets none.
					Constants.SESSION_ID_ECARD = cookieval;// 赋值

					Message msg = new Message();
					msg.what = GET_YZM;
					mHandler.sendMessage(msg);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
		});
		thread.start();

	}

	/**
	 * 用户登陆，请求登录接口并解析返回的JSON，
	 * 结果通过Handler通知界面
	 */
	private void UserLogin() {

		DialogUtil.showBufferDialog(context);

		// Inputs are read on the UI thread into fields before the worker starts, so it works on a
		// snapshot of what was typed.
		userName = mUserNameAuto.getText().toString().trim();
		pwd = et_userPwd.getText().toString().trim();
		code = et_authCode.getText().toString().trim();
		
		// Created once and reused; an old errorMsg may remain but is only read when message is
		// "error".
		if(loginInfo == null){
			loginInfo = new HashMap<String, String>();
		}

		new Thread() {

			public void run() {
				try {

					// 获取Json对象
					jsonObject = CuebServices.getInstance().getECardLogin(userName, pwd, code);
					System.out.println("---jsonObject-----" + jsonObject);
					
					if (jsonObject != null) {
						//从jsonObject中解析出信息，放入loginInfo中
						loginInfo.put("message",jsonObject.getString("message"));

						// A reply without "message", or an error reply without "errorMsg", throws
						// JSONException and is reported as GET_DATA_FAIL.
						if ("error".equals(jsonObject.getString("message"))) {
							loginInfo.put("errorMsg",jsonObject.getString("errorMsg"));
							mHandler.sendEmptyMessage(GET_DATA_SUCCESS); // 由成功分支显示服务器的 errorMsg
						} else {
							mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
						}

						// JO解析为空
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
	 * 设置用户名自动提示；只保存用户名，不保存密码
	 */
	private void savePassword() {
		// The file is named by category, so each category keeps its own list of saved names.
		autoLoginSp = context.getSharedPreferences(category, Context.MODE_PRIVATE);

		// AutoCompleteTextView的字符达到一个的时候，则开始匹配
		mUserNameAuto.setThreshold(1);
			
		et_userPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		
		mUserNameAuto.addTextChangedListener(new TextWatcher() {
			
			// 文本改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 自动提示
				String[] unames ;
					// Rebuilt from every saved name on each change, so names saved by a login in
					// this session appear without reopening the screen.
					unames = new String[autoLoginSp.getAll().size()];
				String[] allUserName = autoLoginSp.getAll().keySet().toArray(unames);
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					  android.R.layout.simple_dropdown_item_1line, allUserName);

					  mUserNameAuto.setAdapter(adapter);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Looks up the exact typed name; since logins store only an empty value, this
				// clears the password field whenever the name changes.
				et_userPwd.setText(autoLoginSp.getString(mUserNameAuto.getText().toString(), ""));
			}
		});

	}
	
	

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA_FAIL:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, "登陆失败，请重试", Toast.LENGTH_SHORT).show();
				break;

			case GET_YZM:
				iv_authCode.setImageBitmap(bitmap);
				break;
				
			case GET_DATA_SUCCESS:// 成功后消除对话框
				DialogUtil.dismissBufferDialog();
				
				//登陆成功，sharedPreference保存当前login用户的用户名
				if("success".equals(loginInfo.get("message"))){
					
					// commit writes synchronously before OneCardActivity starts; a message other
					// than "success" or "error" only closes the dialog.
					autoLoginSp.edit().putString(userName, "").commit(); // 只记用户名，不存密码
					userSp.edit().putString("user_id", userName).commit();

					Intent mIntent = new Intent(getActivity(), OneCardActivity.class);
					startActivity(mIntent);
				}
				
				// 当用户名或密码为空时，或者密码不正确的时候
				else if("error".equals(loginInfo.get("message"))){
					Toast.makeText(context, loginInfo.get("errorMsg"), Toast.LENGTH_SHORT).show();
				}

				break;
			}
		};
	};

}
