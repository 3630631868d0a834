/*
 * Portal login fragment shown inside a SlidingMenu, which after login shows a "my school" grid of
 * modules. onCreateView inflates the layout, finds the views, attaches the login listener and runs
 * setupView. setupView fills in the first remembered name and password from "ouatLoginFile" and,
 * if Constants.LOGINSTATE is already true, logs in again silently and clears the JY and EDU
 * sessions and LOADJWSTATE. UserLogin posts the result to mHandler. On success, mHandler stores
 * the credentials and user_id, sets LOGINSTATE and fills the grid through getMySchool. A grid tap
 * routes to a module activity, and LOADJWSTATE and Constants.type decide whether LoginJWActivity
 * comes first.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.Constants;
import com.lanveria.utils.DialogUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoginPortalFragment extends Fragment {
	private EditText et_userPwd;
	private String userName, pwd;
	private ImageView  iv_loginBtn;
	private SharedPreferences autoLoginSp,userSp;
	private AutoCompleteTextView mUserNameAuto;
	private JSONObject jsonObject;
	/**
	 * The values are swapped compared with LoginJWActivity, where success is 0; each handler only
	 * receives its own class's messages.
	 */
	protected static final int GET_DATA_SUCCESS = 1;
	protected static final int GET_DATA_FAIL = 0;
	private Context context;
	private SlidingMenu menu;
	private View view;
	private GridView myschool_gridview;
	private int[] imagesTeacher;
	private int[] imagesStu;
	private int[] namestu;
	private int[] nametea;
	/**
	 * Nothing here reassigns sort, so MyAdapter always uses the teacher arrays, which have 11
	 * entries.
	 */
	private String sort = "teacher";
	private int screenWidth;
	private LinearLayout ll_login;

	/**
	 * A constructor with arguments is why ValidFragment is suppressed; context and menu come only
	 * from here, and setRetainInstance(true) keeps this instance across configuration changes.
	 */
	public LoginPortalFragment(Context context, SlidingMenu menu) {
		this.menu = menu;
		this.context = context;
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Depends on the context passed to the constructor.
		userSp = context.getSharedPreferences("userSp",
				Activity.MODE_PRIVATE);
		

		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login_portal, null);
		findView();
		setOnClickListener();
		setupView();
		return view;
	}

	private void setupView() {
		// Assigns autoLoginSp before getAll reads it below.
		savePassword();
		
		Map<String, ?> map = autoLoginSp.getAll();
		if (map.size() > 0) {
			Set<? extends Entry<String, ?>> set = map.entrySet();
			if (set != null) {
				Iterator<? extends Entry<String, ?>> iter = set.iterator();
				if (iter.hasNext()) {
					Entry<String, ?> entry = iter.next();
					
					userName = entry.getKey();
					pwd = (String) entry.getValue();
					
					// setText triggers afterTextChanged, which also fills the password from the
					// stored value.
					mUserNameAuto.setText(userName);
					
					
				}
				
			}
			
		}
		// The silent re-login needs a remembered pair and a LOGINSTATE that an earlier success
		// set. The grid becomes visible at once, but its adapter is set only when mHandler gets
		// success.
		if ((userName != null && pwd != null)&&Constants.LOGINSTATE) {

			UserLogin(false);
			ll_login.setVisibility(View.GONE);
			myschool_gridview.setVisibility(View.VISIBLE);

			// Clearing these makes the edu tiles go through LoginJWActivity again.
			Constants.SESSION_ID_JY = null;
			Constants.SESSION_ID_EDU = null;
			Constants.LOADJWSTATE = false;
		}

	}

	private void findView() {
		mUserNameAuto = (AutoCompleteTextView) view.findViewById(R.id.mUserNameAuto);
		et_userPwd = (EditText) view.findViewById(R.id.et_userPwd);
		iv_loginBtn = (ImageView) view.findViewById(R.id.iv_loginBtn);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);

		myschool_gridview = (GridView) view.findViewById(R.id.myschool_gridview);

		imagesTeacher = new int[] { R.drawable.zhsw, R.drawable.kygg,
				R.drawable.jwtz, R.drawable.mzhy, R.drawable.wdkb,
				R.drawable.cjcx, R.drawable.ecard_notice, R.drawable.onecard,
				R.drawable.jyzx, R.drawable.zxs, R.drawable.txl };
		imagesStu = new int[] { R.drawable.zhsw, R.drawable.kygg,
				R.drawable.jwtz, R.drawable.wdkb,
				R.drawable.ecard_notice, R.drawable.onecard, R.drawable.jyzx,
				R.drawable.zxs }; 
		nametea = new int[] { R.string.ZHSW, R.string.KYGG, R.string.jwtz,
				R.string.meetting, R.string.wdkb, R.string.cjcx,
				R.string.one_card_notice, R.string.one_card, R.string.JYZX,
				R.string.zxs, R.string.address_book };
		namestu = new int[] { R.string.ZHSW, R.string.KYGG, R.string.JYZX,
				R.string.JYZX, R.string.wdkb,R.string.one_card,
				R.string.one_card_notice, R.string.zxs };
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1080 px wide display gives 1080 / 4 - 10 = 260, so MyAdapter sizes each
		// icon at 260 by 195.
		screenWidth = wm.getDefaultDisplay().getWidth() / 4 - 10;
		
		
	}

	private void setOnClickListener() {
		iv_loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserLogin(true);
			}
		});

	}

	/**
	 * The silent path passes false, so no buffer dialog is shown; mHandler dismisses it either
	 * way.
	 */
	private void UserLogin(final Boolean isDialog) {
		if (isDialog) {
			DialogUtil.showBufferDialog(context);
		}

		// Read on the UI thread before the worker starts; mHandler stores these same fields on
		// success.
		userName = mUserNameAuto.getText().toString().trim();
		pwd = et_userPwd.getText().toString().trim();
		// 门户接口
		new Thread() {

			@Override
			public void run() {
				try {
					jsonObject = CuebServices.getInstance().getLoginPortal(
							userName, pwd);
					System.out.println("---jsonObject-----" + jsonObject);
					// A null reply or any code other than 0 counts as failure; here the code is
					// read as an int.
					if (jsonObject != null && jsonObject.getInt("code") == 0) {
						mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GET_DATA_FAIL);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 记住密码
	 */
	private void savePassword() {

		autoLoginSp = context.getSharedPreferences("ouatLoginFile",
				Activity.MODE_PRIVATE);
		mUserNameAuto.setThreshold(1);
		et_userPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mUserNameAuto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String[] ss = new String[autoLoginSp.getAll().size()];
				String[] allUserName = autoLoginSp.getAll().keySet()
						.toArray(ss);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context,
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
				et_userPwd.setText(autoLoginSp.getString(mUserNameAuto
						.getText().toString(), ""));
			}
		});

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_DATA_SUCCESS:
				DialogUtil.dismissBufferDialog();
				
				// The user name is the key and the password the value; setupView and the text
				// watcher read these back.
				autoLoginSp.edit().putString(userName, pwd).commit();
				userSp.edit().putString("user_id", userName).commit();
				ll_login.setVisibility(View.GONE);
				// Lets a later setupView log in again silently.
				Constants.LOGINSTATE = true;
				
				myschool_gridview.setVisibility(View.VISIBLE);
				getMySchool();

				break;
			case GET_DATA_FAIL:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, "登陆失败，请重试", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

	
	/**
	 * 我的学校
	 */
	private void getMySchool() {

		MyAdapter myAdapter = new MyAdapter();
		myschool_gridview.setAdapter(myAdapter);
		myschool_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When SESSION_ID_LOGIN is null, a tap brings back the login form instead of
				// opening a module.
				if (Constants.SESSION_ID_LOGIN == null) {					
					ll_login.setVisibility(View.VISIBLE);
					myschool_gridview.setVisibility(View.GONE);
				} else {
					// Positions follow the teacher arrays, for example 5 is cjcx (score query) and
					// 10 is the address book.
					switch (position) {
					case 0:
						CuebServices.getInstance().SubmitRealTimePush("module_transaction");
						startIntent("0701", NoticeActivity.class);
						break;
					case 1:
						CuebServices.getInstance().SubmitRealTimePush("module_scientific_notice");
						startIntent("0702", NoticeActivity.class);
						break;
					case 2:
						CuebServices.getInstance().SubmitRealTimePush("module_edu_admin_notice");
						// LoginJWActivity sets LOADJWSTATE after a successful edu login; the
						// silent path in setupView clears it.
						if (!Constants.LOADJWSTATE) {
							startIntent("0400", LoginJWActivity.class);
						} else {
							startIntent("0400", NoticeActivity.class);
						}
						break;
					case 3:
						startIntent(null,
								WeekMeetingActivity.class);
						break;
					case 4:
						CuebServices.getInstance().SubmitRealTimePush("module_my_course");
						if (!Constants.LOADJWSTATE) {
							startIntent("0401", LoginJWActivity.class);
						} else {
							startIntent("0401", EduSystemActivity.class);
						}
						break;
					case 5:
						CuebServices.getInstance().SubmitRealTimePush("module_score_query");
						if (!Constants.LOADJWSTATE) {
							startIntent("0402", LoginJWActivity.class);
						} else {
							// Only type 1, which LoginJWActivity's 学生 button sets, may open
							// scores.
							if (Constants.type ==1) {
								startIntent("0402", EduSystemActivity.class);
							}else {
								Toast.makeText(context, "您不是学生身份", Toast.LENGTH_SHORT).show();
							}
							
						}
						break;
					case 6:
						CuebServices.getInstance().SubmitRealTimePush("module_ic_card_notice");
						startIntent("0500", NoticeActivity.class);
						break;
					case 7:
						CuebServices.getInstance().SubmitRealTimePush("module_ic_card");
						startIntent(null,CardLoginActivity.class);
						break;
					case 8:
						CuebServices.getInstance().SubmitRealTimePush("module_employment_counsel");
						// Always goes through LoginJWActivity, because its "0300" success never
						// sets LOADJWSTATE.
						startIntent("0300", LoginJWActivity.class);
						break;
					case 9:
						CuebServices.getInstance().SubmitRealTimePush("module_empty_cr");
						startIntent("0800", LibrarySeatLoadActivity.class);
						break;
					case 10:
						startIntent(null,AddressBookActivity.class);
						break;
					}
				}

			}
		});
	}

	/**
	 * Same as LoginJWActivity's helper, but it builds the intent from the fragment's stored
	 * context.
	 */
	void startIntent(String category, Class activity) {
		Intent intent = new Intent(context, activity);
		if (category != null) {
			intent.putExtra("category", category);
		}
		startActivity(intent);
	}

	class MyAdapter extends BaseAdapter {
		private ImageView img;
		private TextView name;

		@Override
		public int getCount() {
			// Returns 0 when sort is null; otherwise it returns the length of the matching icon
			// array.
			int i = 0;
			if (sort != null) {
				if (sort.equals("student")) {
					i = imagesStu.length;
				} else {
					i = imagesTeacher.length;
				}

			}

			return i;
		}

		@Override
		public Object getItem(int position) {
			// The grid's click listener uses only the position, so the item and its id are not
			// needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {

			// The icon size and the cleared background are set only when a view is inflated;
			// recycled views keep them.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gridview, null);
				img = (ImageView) convertView.findViewById(R.id.grid_item_img);
				// 设置主页gridview图标的高宽
				img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
						screenWidth * 3 / 4));
				name = (TextView) convertView.findViewById(R.id.grid_item_name);
				LinearLayout layout_bb = (LinearLayout) convertView
						.findViewById(R.id.layout_bb);
				// 清除其背景图片
				layout_bb.setBackgroundResource(0);
			}
			// Looked up again on every call because img and name are single fields shared by all
			// rows.
			img = (ImageView) convertView.findViewById(R.id.grid_item_img);
			name = (TextView) convertView.findViewById(R.id.grid_item_name);
			int image;

			int nametv;
			if (sort.equals("student")) {
				image = imagesStu[position];
				nametv = namestu[position];
			}

			else {
				image = imagesTeacher[position];
				nametv = nametea[position];
			}

			// The icon is set as the background, so it stretches to the size set when the view was
			// inflated.
			img.setBackgroundResource(image);
			name.setText(nametv);

			return convertView;
		}

	}

}
