/*
 * Drives the study-room seat screen: a login form, then a room list for a chosen booking date and
 * a tabbed view of the user's booking records filtered by status. Login runs on a background
 * thread and posts to mHandler, which parses the XML reply and, on "success", swaps the login form
 * for the room list and starts LibRoomController. The bottom menu switches between the room list
 * and the records area, whose four XListViews are fed page by page through
 * LibOrderRecordController and onOrderPostExecute. The status filter is held twice: model is the
 * popup position 0..3 used by onRefresh/onLoadMore, and pno is that position minus one (-1..2)
 * sent to the controller.
 */
package com.lanveria.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.LibRecordAdapter;
import com.lanveria.adapter.LibRecordAdapter.OnUpdateListener;
import com.lanveria.adapter.LibRoomAdapter;
import com.lanveria.adapter.MenuAdapter;
import com.lanveria.adapter.StartAdapter;
import com.lanveria.controller.LibOrderRecordController;
import com.lanveria.controller.LibRoomController;
import com.lanveria.model.MenuInfo;
import com.lanveria.model.RecordInfo;
import com.lanveria.model.RoomInfo;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.service.SaveData;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.ScreenUtil;
import com.lanveria.utils.ServiceUtil;
import com.lanveria.utils.SharedPreferenceUtils;
import com.lanveria.widget.listview.XListView;
import com.lanveria.widget.listview.XListView.IXListViewListener;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 自习室座位的预约和今日预约信息
 * 
 */

public class LibrarySeatLoadActivity extends BaseActivity implements LibRoomController.ExecuteListener, LibOrderRecordController.ExecuteListener, IXListViewListener {
	/**
	 * Message codes posted from the login thread to mHandler; LOGIN_SUCCESS only means a reply
	 * arrived, not that the credentials were accepted.
	 */
	protected static final int LOGIN_FAIL = 0;
	protected static final int LOGIN_SUCCESS = 1;
	private String newDate;
	private LibRoomAdapter mAdapter;
	private Button btn_date;
	private LinearLayout ll_login, ll_listview;
	private ListView listView;
	private View backBtn, loginBtn;
	private Button help_btn;
	public View parth;
	private View progressBar;
	private AutoCompleteTextView userNameView;
	private EditText passwordView;
	private LibOrderRecordController controller;
	private PopupWindow popWindow;
	private ListView lv_start;
	/**
	 * Index of the bottom-menu tab last chosen; it starts at 0, so tapping the first tab before
	 * any switch does nothing.
	 */
	private int selectButtonItem = 0;
	private GridView bottomMenu;
	private MenuAdapter adapter;
	private List<MenuInfo> list;
	private StartAdapter sAdapter;
	private LinearLayout ll_record;
	/**
	 * Status code sent to the record controller, always the status popup position minus one; the
	 * initial 1 matches position 2, "等待确认".
	 */
	private int pno = 1;
	/**
	 * Status labels in popup order; position p maps to pno p - 1, so "已取消" is -1 and "预约超时" is 2.
	 */
	private List<String> startList = new ArrayList<String>();
	private Drawable drawable = null;
	private boolean isLogin;
	private String result;
	private PopupWindow popup;
	private String body;
	private int day, month, year;
	private LibRecordAdapter cAdapter, oAdapter, wAdapter, tAdapter;
	/**
	 * One page counter per status list; refresh resets it to 1, which makes onOrderPostExecute
	 * clear that list before appending, and load-more increments it.
	 */
	private int cancelPage = 1, okPage = 1, timeOutPage = 1, waitPage = 1;
	/**
	 * xlv_temp always points at whichever of the four record lists is currently shown, so status
	 * switches and error prompts can hide it without checking which one it is.
	 */
	private XListView xlv_cancel, xlv_ok, xlv_wait, xlv_time, xlv_temp;
	private List<RecordInfo> cList, oList, wList, tList;
	private TextView tv_prompt;
	/**
	 * Popup position of the chosen status (0..3), used by onRefresh and onLoadMore; it starts at 2
	 * to agree with pno 1 and the visible xlv_wait.
	 */
	private int model = 2;
	private Button btn_pno;
	/**
	 * Number of days ahead that may be booked, set from the room-list reply and never below 1; it
	 * bounds the date check in showPopupWindow.
	 */
	private int deadline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_room_list);
		// Views must be looked up before installListener attaches handlers to them and before
		// fillBottomMenuData gives the bottom menu its adapter.
		installView();
		installListener();
		fillBottomMenuData();
		// The default booking date is formatLastDate(1); it is stored both here and in
		// SaveData.txtBookDate, which the date check in showPopupWindow reads.
		newDate = AppUtil.getInstance().formatLastDate(1);
		SaveData.getInstance();
		SaveData.txtBookDate = newDate;
	}

	/**
	 * 初始化日期时间
	 */
	private void initDateTime() {
		// Turns newDate ("yyyy-MM-dd") back into year, zero-based month and day for
		// DatePicker.init; Calendar.MONTH and DatePicker both count January as 0, so no adjustment
		// is needed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(newDate));
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			// On a parse failure year, month and day keep whatever they held before.
			e.printStackTrace();
		}
	}

	/**
	 * 解析返回结果中body节点的内容
	 * */
	protected void analysisXml(String content) {
		// Reads the login reply as XML and stores the text of the root's "body" child in the body
		// field; on any parse error body keeps its previous value.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
		SAXBuilder saxbuilder = new SAXBuilder();
		// 不加载外部实体
		saxbuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			Document document = saxbuilder.build(inputStream);
			// getChildText yields null when the root has no "body" child.
			body = document.getRootElement().getChildText("body");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread, so every view change after login happens here rather than in the
	 * worker thread that set result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_FAIL:
				Toast.makeText(LibrarySeatLoadActivity.this, R.string.login_error_label, Toast.LENGTH_SHORT).show();
				break;

			case LOGIN_SUCCESS:
				// result was written by the login thread before it posted this message, so it is
				// complete when read here.
				analysisXml(result);
				// Only a body of exactly "success" counts as a login; any other body text is shown
				// to the user as the error.
				if ("success".equals(body)) {
					SharedPreferenceUtils.addTotal(LibrarySeatLoadActivity.this, "study_room_visit_total");
					ll_login.setVisibility(View.GONE);
					ll_listview.setVisibility(View.VISIBLE);
					btn_date.setVisibility(View.VISIBLE);
					// Shows the date button and counts the visit, then starts loading the room
					// list, and only after that marks the session as logged in so that back
					// presses bring up the exit prompt.
					btn_date.setText(AppUtil.newTime());
					SharedPreferenceUtils.save(LibrarySeatLoadActivity.this, "ROOMUSERNAME", userNameView.getText().toString());
					// 密码不保存，清掉以前保存的
					SharedPreferenceUtils.save(LibrarySeatLoadActivity.this, "ROOMUSERPWD", "");
					fillListData();
					isLogin = true;
				} else {
					Toast.makeText(LibrarySeatLoadActivity.this, body, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 登入验证
	 */
	private void login() {
		// The network call cannot run on the main thread, so it runs on a plain Thread and reports
		// back only through mHandler messages.
		new Thread() {
			public void run() {
				try {
					// Both fields are URL-encoded as UTF-8 so that spaces, '&' or non-ASCII
					// characters cannot break the query string.
					String loginQueryString = "?usname=" + URLEncoder.encode(userNameView.getText().toString(), "UTF-8") + "&uspwd=" + URLEncoder.encode(passwordView.getText().toString(), "UTF-8");
					result = ServiceUtil.getInstance().getStringResults("http://m.campus.example:8088/app/seat/login.htmlx" + loginQueryString);
					// A null reply from ServiceUtil is treated the same as a thrown exception:
					// both post LOGIN_FAIL.
					if (result != null) {
						mHandler.sendEmptyMessage(LOGIN_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(LOGIN_FAIL);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(LOGIN_FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}

	void installView() {
		backBtn = findViewById(R.id.lib_room_list_back_btn);
		listView = (ListView) findViewById(R.id.lib_room_list_listview);
		progressBar = findViewById(R.id.lib_room_list_progressbar);
		loginBtn = findViewById(R.id.login_btn);
		help_btn = (Button) findViewById(R.id.help_btn);
		userNameView = (AutoCompleteTextView) findViewById(R.id.login_username);
		userNameView.setText(SharedPreferenceUtils.getString(LibrarySeatLoadActivity.this, "ROOMUSERNAME"));
		passwordView = (EditText) findViewById(R.id.login_password);
		passwordView.setText(SharedPreferenceUtils.getString(LibrarySeatLoadActivity.this, "ROOMUSERPWD"));
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		ll_listview = (LinearLayout) findViewById(R.id.ll_listview);
		btn_date = (Button) findViewById(R.id.btn_date);
		bottomMenu = (GridView) findViewById(R.id.information_bottom_menu);
		ll_record = (LinearLayout) findViewById(R.id.ll_record);
		xlv_cancel = (XListView) findViewById(R.id.xlv_cancel);
		xlv_ok = (XListView) findViewById(R.id.xlv_ok);
		xlv_wait = (XListView) findViewById(R.id.xlv_wait);
		xlv_time = (XListView) findViewById(R.id.xlv_time);
		btn_pno = (Button) findViewById(R.id.btn_pno);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		// The wait list starts as the visible one, matching pno 1 and model 2.
		xlv_temp = xlv_wait;
		parth = backBtn;
		startList.add("已取消");
		startList.add("已经确定");
		startList.add("等待确认");
		startList.add("预约超时");
		// pno + 1 turns the status code back into a label index; with pno 1 the button reads
		// startList.get(2).
		btn_pno.setText(startList.get(pno + 1));
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setupView() {
	}

	@Override
	protected void setOnClickListener() {
	}

	void installListener() {
		help_btn.setVisibility(View.VISIBLE);
		// The cancelled list starts with load-more switched off, and onRefresh never switches it
		// on again; the other three lists start with it on.
		xlv_cancel.setPullLoadEnable(false);
		xlv_cancel.setXListViewListener(this);
		xlv_ok.setPullLoadEnable(true);
		xlv_ok.setXListViewListener(this);
		xlv_wait.setPullLoadEnable(true);
		xlv_wait.setXListViewListener(this);
		xlv_time.setPullLoadEnable(true);
		xlv_time.setXListViewListener(this);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both fields must be non-empty before a request is sent; otherwise only a toast
				// is shown.
				if (!TextUtils.isEmpty(userNameView.getText().toString()) && !TextUtils.isEmpty(passwordView.getText().toString())) {
					login();
				} else {
					Toast.makeText(LibrarySeatLoadActivity.this, "用户名或密码错误 请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		});

		help_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibrarySeatLoadActivity.this, RoomHelpActivity.class);
				startActivity(intent);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before login, back just closes the screen; after login it asks for confirmation
				// first.
				if (isLogin) {
					ShowExitPopup();
				} else {
					finish();
				}
			}
		});

		btn_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's fields are re-read from newDate each time, so the dialog opens on
				// the last chosen date.
				initDateTime();
				showPopupWindow();
			}
		});

		bottomMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBottomMenuItemClick(position);
			}
		});

		btn_pno.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The status popup and its adapter are built once and reused; only its size,
				// position and listeners are set again on every tap.
				if (popWindow == null) {
					popWindow = new PopupWindow(LibrarySeatLoadActivity.this);
					View view = View.inflate(LibrarySeatLoadActivity.this, R.layout.receord_item, null);
					lv_start = (ListView) view.findViewById(R.id.lv_start);
					sAdapter = new StartAdapter(LibrarySeatLoadActivity.this, startList);
					lv_start.setAdapter(sAdapter);
					popWindow.setContentView(view);
					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
					popWindow.setBackgroundDrawable(cd);
					popWindow.setFocusable(true);
					popWindow.setTouchable(true);
					popWindow.setOutsideTouchable(true);
				}
				int[] xy = new int[2];
				v.getLocationOnScreen(xy);
				// Size is chosen by screen width in pixels: above 800 it is 344x600, above 480 it
				// is 244x300, otherwise 180x300; a 720-pixel screen gets 244x300.
				if (ScreenUtil.getInstance().getScreenWidth(LibrarySeatLoadActivity.this) > 800) {
					popWindow.update(0, 0, 344, 600);
				} else if (ScreenUtil.getInstance().getScreenWidth(LibrarySeatLoadActivity.this) > 480) {
					popWindow.update(0, 0, 244, 300);
				} else {
					popWindow.update(0, 0, 180, 300);
				}

				// Anchored to the top-right and placed just below the button, offset left by half
				// the button's x position on screen.
				popWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, -xy[0] / 2, xy[1] + v.getHeight());
				// The arrow points up while the popup is open, and the dismiss listener below
				// turns it back down.
				drawable = getResources().getDrawable(R.drawable.arrowup);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				btn_pno.setCompoundDrawables(null, null, drawable, null);

				popWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						drawable = getResources().getDrawable(R.drawable.arrowdown);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						btn_pno.setCompoundDrawables(null, null, drawable, null);
					}
				});

				// Set again on every tap, so the handler always works on the current lv_start and
				// sAdapter.
				lv_start.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// model takes the raw position right away, even when the same status is
						// picked again.
						model = position;
						// A reload, label change and dismiss happen only when the picked position
						// differs from the current one, because pno + 1 is the position now shown;
						// picking the same item keeps the popup open.
						if (pno + 1 != position) {
							sAdapter.setSelectItem(position);
							sAdapter.notifyDataSetChanged();
							// pno must be updated before onRefresh, which sends pno to the
							// controller.
							pno = position - 1;
							onRefresh();
							btn_pno.setText(startList.get(position));
							popWindow.dismiss();
						}

						// Hides the list that was shown and shows the one for the picked status;
						// re-picking the same status hides and re-shows that same list.
						switch (position) {
						case 0:
							xlv_temp.setVisibility(View.GONE);
							xlv_cancel.setVisibility(View.VISIBLE);
							xlv_temp = xlv_cancel;
							break;
						case 1:
							xlv_temp.setVisibility(View.GONE);
							xlv_ok.setVisibility(View.VISIBLE);
							xlv_temp = xlv_ok;
							break;
						case 2:
							xlv_temp.setVisibility(View.GONE);
							xlv_wait.setVisibility(View.VISIBLE);
							xlv_temp = xlv_wait;
							break;
						case 3:
							xlv_temp.setVisibility(View.GONE);
							xlv_time.setVisibility(View.VISIBLE);
							xlv_temp = xlv_time;
							break;

						}

					}
				});
			}
		});

	}

	void onBottomMenuItemClick(int position) {
		// Tapping the tab already chosen does nothing, so each tab's data is loaded only on a real
		// switch.
		if (selectButtonItem != position) {
			selectButtonItem = position;
			switch (position) {
			case 0:
				this.fillOrderListData();
				break;
			case 1:
				this.fillRecordListData();
				break;
			}
		}
	}

	public void ShowExitPopup() {
		// The confirmation popup is built once; its text and buttons are reached through
		// CreatePopupWindow's static fields, so the listeners are attached only on that first
		// build.
		if (popup == null) {
			popup = CreatePopupWindow.promptedPopup(this);
			CreatePopupWindow.tv_content.setText("您确定要退出‘自习室座位’");
			CreatePopupWindow.btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			CreatePopupWindow.btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popup.dismiss();
					finish();
				}
			});
		}
		// Centred on the whole window; listView serves only as the anchor token for
		// showAtLocation.
		popup.showAtLocation(listView, Gravity.CENTER, 0, 0);
	}

	private void fillRecordListData() {
		list.clear();
		list.add(new MenuInfo(R.drawable.bit_order1, R.string.order));
		list.add(new MenuInfo(R.drawable.bit_record, R.string.order_record));
		adapter.setSelect(1);
		adapter.notifyDataSetChanged();
		// Always asks for page 1 of the current status, whatever that status's page counter holds.
		controller = new LibOrderRecordController();
		controller.setListener(this);
		controller.execute(pno, 1);
		// isShown is true only while the room list is visible, so the views are swapped only when
		// coming from the order tab.
		if (listView.isShown()) {
			listView.setVisibility(View.GONE);
			ll_record.setVisibility(View.VISIBLE);
			btn_pno.setVisibility(View.VISIBLE);
			btn_date.setVisibility(View.GONE);
		}

	}

	private void fillOrderListData() {
		list.clear();
		list.add(new MenuInfo(R.drawable.bit_order, R.string.order));
		list.add(new MenuInfo(R.drawable.bit_record1, R.string.order_record));
		adapter.setSelect(0);
		adapter.notifyDataSetChanged();
		// The swap back runs only when the room list is hidden, so a repeat call leaves the views
		// alone.
		if (!listView.isShown()) {
			listView.setVisibility(View.VISIBLE);
			ll_record.setVisibility(View.GONE);
			btn_pno.setVisibility(View.GONE);
			btn_date.setVisibility(View.VISIBLE);

		}
	}

	void fillBottomMenuData() {
		list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo(R.drawable.bit_order, R.string.order));
		list.add(new MenuInfo(R.drawable.bit_record1, R.string.order_record));
		// The menu rebuilds its two items in place; fillOrderListData and fillRecordListData clear
		// this same list and swap the icons, so adapter must keep this list instance.
		adapter = new MenuAdapter(list, this, 3);
		bottomMenu.setAdapter(adapter);
	}

	/**
	 * 显示时间选择框
	 */
	protected void showPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_data, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		// A new date popup is made on every tap; it is sized to the full screen and closed only
		// through btn_cancel, after the chosen date passes the range check.
		final PopupWindow popup = new PopupWindow(view);
		popup.setAnimationStyle(R.style.mystyle);
		popup.showAtLocation(ll_listview, Gravity.BOTTOM, 0, 0);
		popup.update(0, 0, ScreenUtil.getInstance().getScreenWidth(LibrarySeatLoadActivity.this), ScreenUtil.getInstance().getScreenHeight(LibrarySeatLoadActivity.this));
		// Focus is switched off after showing, so the popup does not take key events such as back.
		popup.setFocusable(false);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored date must be strictly after formatLastDate(0) and strictly before
				// formatLastDate(deadline + 1); with deadline 1 that leaves only
				// formatLastDate(1). Date.valueOf needs the "yyyy-MM-dd" form.
				if (Date.valueOf(SaveData.getInstance().txtBookDate).before(Date.valueOf(AppUtil.getInstance().formatLastDate(deadline + 1))) && Date.valueOf(SaveData.getInstance().txtBookDate).after(Date.valueOf(AppUtil.getInstance().formatLastDate(0)))) {
					popup.dismiss();
				} else {
					System.out.println("-------------dealine-" + deadline);
					// The message gives a range when more than one day can be booked, and
					// otherwise says only tomorrow can be booked.
					if (deadline > 1) {
						Toast.makeText(LibrarySeatLoadActivity.this, "不在预约范围，只能预约" + AppUtil.getInstance().formatLastDate(1) + "－" + AppUtil.getInstance().formatLastDate(deadline) + "的日期。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LibrarySeatLoadActivity.this, "不在预约范围，只能预约明天。", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// The picker starts from the fields filled by initDateTime, and each change updates the
		// button text, newDate and SaveData.txtBookDate together.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so picking March 5 gives 2 and the button reads
				// "3月5日".
				btn_date.setText(new StringBuilder().append(monthOfYear + 1).append("月").append(dayOfMonth).append("日").toString());
				// The deprecated constructor counts years from 1900, so 2024 is passed as 124.
				java.util.Date date =

				new java.util.Date(year - 1900, monthOfYear, dayOfMonth);
				newDate = AppUtil.getInstance().formatDate(date);
				SaveData.getInstance();
				SaveData.txtBookDate = newDate;
			}
		});

	}

	/**
	 * 加载自习室列表
	 */
	void fillListData() {
		// The progress bar stays up until onPostExecute hides it.
		this.showProgressBar();
		LibRoomController controller = new LibRoomController();
		controller.setListener(this);
		controller.execute();
	}

	void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPostExecute(List<RoomInfo> results, int day) {
		hideProgressBar();
		System.out.println("---------day--" + day);

		// A null result leaves the old adapter and deadline unchanged; otherwise a day of 4 gives
		// deadline 4 and a day of 0 or less gives 1.
		if (results != null) {
			deadline = Math.max(day, 1); // 服务器未给 Day 时只能预约明天
			mAdapter = new LibRoomAdapter(results, this, deadline);
			listView.setAdapter(mAdapter);
		}

	}

	@Override
	public void onOrderPostExecute(List<RecordInfo> result, String msg) {
		if (result != null) {
			// pno selects the list and adapter: -1 cancelled, 0 confirmed, 1 waiting, 2 timed out.
			// It is read when the reply arrives, so a reply counts toward whichever status is
			// current at that moment.
			switch (pno) {
			case -1:
				if (cList == null) {
					cList = new ArrayList<RecordInfo>();
				}
				// On page 1 the old rows are dropped before the new ones are appended; later pages
				// only append.
				if (cancelPage == 1) {
					cList.clear();
				}
				for (RecordInfo info : result) {
					cList.add(info);
				}
				if (cAdapter == null) {
					cAdapter = new LibRecordAdapter(cList, this, pno);
					xlv_cancel.setAdapter(cAdapter);
				} else {
					cAdapter.notifyDataSetChanged();
				}
				// A page shorter than 20 rows is taken as the last one, so pull-to-load is
				// switched off for that list.
				if (result.size() < 20) {
					xlv_cancel.setPullLoadEnable(false);
				}
				break;
			case 0:
				if (oList == null) {
					oList = new ArrayList<RecordInfo>();
				}
				if (okPage == 1) {
					oList.clear();
				}
				for (RecordInfo info : result) {
					oList.add(info);
				}

				if (oAdapter == null) {
					oAdapter = new LibRecordAdapter(oList, this, pno);
					xlv_ok.setAdapter(oAdapter);
				} else {
					oAdapter.notifyDataSetChanged();
				}
				if (result.size() < 20) {
					xlv_ok.setPullLoadEnable(false);
				}
				break;
			case 1:
				if (wList == null) {
					wList = new ArrayList<RecordInfo>();
				}
				if (waitPage == 1) {
					wList.clear();
				}
				for (RecordInfo info : result) {
					wList.add(info);
				}
				if (wAdapter == null) {
					wAdapter = new LibRecordAdapter(wList, this, pno);
					xlv_wait.setAdapter(wAdapter);
				} else {
					wAdapter.notifyDataSetChanged();
				}
				if (result.size() < 20) {
					xlv_wait.setPullLoadEnable(false);
				}
				break;
			case 2:
				if (tList == null) {
					tList = new ArrayList<RecordInfo>();
				}
				if (timeOutPage == 1) {
					tList.clear();
				}
				for (RecordInfo info : result) {
					tList.add(info);
				}
				if (tAdapter == null) {
					tAdapter = new LibRecordAdapter(tList, this, pno);
					xlv_time.setAdapter(tAdapter);
				} else {
					tAdapter.notifyDataSetChanged();
				}
				if (result.size() < 20) {
					xlv_time.setPullLoadEnable(false);
				}
				break;

			}
			// A successful reply hides the error prompt again and shows the current list.
			if (tv_prompt.isShown()) {
				tv_prompt.setVisibility(View.GONE);
				xlv_temp.setVisibility(View.VISIBLE);
			}
			onLoad(pno);
		} else {
			// A null result hides the current list and shows a generic error in the prompt.
			if (!tv_prompt.isShown()) {
				tv_prompt.setVisibility(View.VISIBLE);
				xlv_temp.setVisibility(View.GONE);
			}
			tv_prompt.setText("获取数据异常");
		}
		// A non-null msg replaces the list with the prompt even when rows came back, and
		// overwrites the generic error text.
		if (msg != null) {
			if (!tv_prompt.isShown()) {
				tv_prompt.setVisibility(View.VISIBLE);
				xlv_temp.setVisibility(View.GONE);
			}
			tv_prompt.setText(msg);
		}
		// Re-registered after every reply; when a row's switch in the wait list is turned on, page
		// 1 of the current status is loaded again.
		if (wAdapter != null) {
			wAdapter.setOnSwitchListener(new OnUpdateListener() {

				@Override
				public void onSwitched(boolean isSwitchOn) {
					if (isSwitchOn) {
						controller = new LibOrderRecordController();
						controller.setListener(LibrarySeatLoadActivity.this);
						controller.execute(pno, 1);
					}
				}
			});
		}

	}

	/**
	 * 停止刷新和加载更多
	 * 
	 * @param pno
	 */
	private void onLoad(int pno) {
		// Ends the pull-refresh and load-more spinners on the list matching pno and stamps the
		// refresh time.
		switch (pno) {
		case -1:
			xlv_cancel.stopRefresh();
			xlv_cancel.stopLoadMore();
			xlv_cancel.setRefreshTime(AppUtil.NewTime());
			break;
		case 0:
			xlv_ok.stopRefresh();
			xlv_ok.stopLoadMore();
			xlv_ok.setRefreshTime(AppUtil.NewTime());
			break;
		case 1:
			xlv_wait.stopRefresh();
			xlv_wait.stopLoadMore();
			xlv_wait.setRefreshTime(AppUtil.NewTime());
			break;
		case 2:
			xlv_time.stopRefresh();
			xlv_time.stopLoadMore();
			xlv_time.setRefreshTime(AppUtil.NewTime());
			break;
		}

	}

	@Override
	public void onRefresh() {

		// Switches on model (popup position 0..3), while the request itself sends pno, which is
		// always model - 1.
		switch (model) {
		case 0:
			cancelPage = 1;
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, cancelPage);
			break;
		case 1:
			okPage = 1;
			// Refreshing re-enables load-more, which a short page may have switched off; the
			// cancelled case does not.
			xlv_ok.setPullLoadEnable(true);
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, okPage);
			break;
		case 2:
			waitPage = 1;
			xlv_wait.setPullLoadEnable(true);
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, waitPage);
			break;
		case 3:
			timeOutPage = 1;
			xlv_time.setPullLoadEnable(true);
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, timeOutPage);
			break;

		}

	}

	@Override
	public void onLoadMore() {
		// Increments the current status's page before the request, so page 2 is asked for after
		// the first page 1.
		switch (model) {
		case 0:
			cancelPage++;
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, cancelPage);
			break;
		case 1:
			okPage++;
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, okPage);
			break;
		case 2:
			waitPage++;
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, waitPage);
			break;
		case 3:
			timeOutPage++;
			controller = new LibOrderRecordController();
			controller.setListener(LibrarySeatLoadActivity.this);
			controller.execute(pno, timeOutPage);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the exit confirmation popup is held in a field; the date and status popups are not
		// dismissed here.
		if (popup != null) {
			popup.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once logged in, back and home bring up the exit prompt instead of closing, and a second
		// press while it is open does nothing more.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && isLogin) {
			if (popup == null || !popup.isShowing()) {
				ShowExitPopup();
			}
			// Returning here keeps the event away from super.onKeyDown.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
