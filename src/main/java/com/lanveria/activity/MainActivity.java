/*
 * Hosts the main screen inside a SlidingMenu, with a left navigation menu and a right secondary
 * menu around a central content container. onCreate configures the menu, looks up the views, then
 * loads the news fragment. Each tap on a left-menu item reports a module tag through CuebServices,
 * swaps the fragment in R.id.sliding_body via showSelectTab, moves the highlight through
 * alertBackGround and closes the menu. layoutList and titles are parallel arrays that
 * alertBackGround indexes together. Back and Home open an exit popup whose confirm button kills
 * the process.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.Constants;
import com.lanveria.utils.SIMUtils;
import com.brivitro.simple.PushConstants;
import com.brivitro.simple.PushMethod;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;

import java.util.List;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi")
public class MainActivity extends SlidingActivity implements OnClickListener {
	private SlidingMenu sm;

	private Context context;

	private ImageView newsInfo, schoolProfile, admissions;

	private LinearLayout news_information, school_profile,
			admissions_information, myschool, feedback, school_map,
			school_scenery, hzjl;

	/**
	 * Left-menu items in the same order as titles; alertBackGround relies on index i of both
	 * arrays referring to the same entry.
	 */
	private LinearLayout[] layoutList;

	/**
	 * Exit popup currently shown, or null before the first Back or Home press; kept so a later
	 * press or onDestroy can dismiss it.
	 */
	private PopupWindow promp;

	private int[] titles;

	private FrameLayout news_content;

	List<NameValuePair> params;

	private TextView new_cate;

	private ImageView iv_logout, right_menu;

	private static final int MSG_ANIMATE = 1;
	
	private PushMethod pushMethod = PushMethod.getInstance();// 获取推送实例

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("SlidingMenu Demo");
		setContentView(R.layout.activity_main);
		// Assigned before findView because findView ends with sendStatistics, which passes context
		// to SIMUtils.
		context = this;
		setBehindContentView(R.layout.slidingmenu);// 设置左视图
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setShadowWidth(50);
		sm.setShadowDrawable(R.drawable.shadow);
		// The behind offset is a third of the display width, so a 1080-pixel-wide display gives
		// 360.
		sm.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() / 3);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.4f);
		sm.setBehindScrollScale(0);
		// TOUCHMODE_MARGIN limits drag-to-open to the screen edge; onClick sets it again after
		// each selection.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		findView();// 初始化界面
		sm.setSecondaryMenu(R.layout.right_menu);
		// Built after findView so RightMenuFragment receives the already looked-up news_content
		// container along with the menu.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_menu, new RightMenuFragment(context, sm, news_content)).commit();
		// Opens the news tab at start, matching the default highlight set in findView.
		showSelectTab("news_information");
	}

	@SuppressLint("ResourceAsColor")
	private void findView() {
		news_content = (FrameLayout) findViewById(R.id.sliding_body);
		iv_logout = (ImageView) findViewById(R.id.iv_logout);

		new_cate = (TextView) findViewById(R.id.new_cate);
		news_information = (LinearLayout) findViewById(R.id.news_information);
		school_profile = (LinearLayout) findViewById(R.id.school_profile);
		admissions_information = (LinearLayout) findViewById(R.id.admissions_information);
		school_scenery = (LinearLayout) findViewById(R.id.school_scenery);
		school_map = (LinearLayout) findViewById(R.id.school_map);
		myschool = (LinearLayout) findViewById(R.id.myschool);
		feedback = (LinearLayout) findViewById(R.id.feedback);
		hzjl = (LinearLayout) findViewById(R.id.hzjl);

		newsInfo = (ImageView) findViewById(R.id.newsInfo);
		schoolProfile = (ImageView) findViewById(R.id.schoolProfile);
		admissions = (ImageView) findViewById(R.id.admissions);

		news_content = (FrameLayout) findViewById(R.id.sliding_body);
		right_menu = (ImageView) findViewById(R.id.right_menuimg);

		// The highlight starts on the news item because onCreate opens the news tab first;
		// alertBackGround moves it later.
		news_information.setBackgroundColor(getResources().getColor(R.color.black));// 默认选中

		// Order here must match titles below; for example, index 4 and 5 pair school_scenery and
		// school_map with R.string.xyfg and R.string.xydt.
		layoutList = new LinearLayout[] { news_information, school_profile,
				admissions_information, hzjl, school_scenery, school_map,
				myschool, feedback };// 左视图子项
		titles = new int[] { R.string.news_information,
				R.string.school_profile, R.string.admissions_information,
				R.string.hzjl, R.string.xyfg,
				R.string.xydt, R.string.myschool, R.string.feedback };// 左视图文字

		news_information.setOnClickListener(this);
		school_profile.setOnClickListener(this);
		admissions_information.setOnClickListener(this);
		school_scenery.setOnClickListener(this);
		school_map.setOnClickListener(this);
		myschool.setOnClickListener(this);
		feedback.setOnClickListener(this);
		hzjl.setOnClickListener(this);

		// The right image opens the secondary (right) menu, while the left image toggles the left
		// menu.
		right_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecondaryMenu();

			}
		});
		iv_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		
		sendStatistics();
	}
	
	/**
	 * 发送推送
	 */
	public void sendStatistics() {
		// Sets the target URL on the shared PushMethod first, then submits a batch report with the
		// mobile type derived from the IMSI, the Android start constant and the news module tag.
		pushMethod.setUrl(Constants.SUBMIT_STATISTICS);
		CuebServices.getInstance().SubmitBatchPush(SIMUtils.getMobileTypeByIMSI(context), PushConstants.START_ANDROID,
				"module_compus_news");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each case sends its module tag, opens the matching tab and moves the highlight; the tab
		// keys are the literals showSelectTab compares against, so school_scenery maps to "0104"
		// and school_map to "xxdt".
		switch (v.getId()) {
		case R.id.school_profile:
			CuebServices.getInstance().SubmitRealTimePush("module_general_sit");
			showSelectTab("school_profile");
			alertBackGround(school_profile);
			break;
		case R.id.news_information:
			CuebServices.getInstance()
					.SubmitRealTimePush("module_compus_news");
			showSelectTab("news_information");
			alertBackGround(news_information);
			break;
		case R.id.admissions_information:
			CuebServices.getInstance().SubmitRealTimePush(
					"module_enroll_counsel");
			showSelectTab("admissions_information");
			alertBackGround(admissions_information);
			break;
		case R.id.hzjl:
			CuebServices.getInstance().SubmitRealTimePush("module_cooper_exch");
			showSelectTab("hzjl");
			alertBackGround(hzjl);
			break;
		case R.id.school_scenery:
			CuebServices.getInstance().SubmitRealTimePush(
					"module_compus_scenery");
			// Scenery is the only item that also records through PushMethod.
			pushMethod.pushInsertRecord("module_compus_scenery");
			showSelectTab("0104");
			alertBackGround(school_scenery);
			break;
		case R.id.school_map:
			CuebServices.getInstance().SubmitRealTimePush("module_map");
			showSelectTab("xxdt");
			alertBackGround(school_map);
			break;

		case R.id.myschool:
			CuebServices.getInstance().SubmitRealTimePush("module_my_compus");
			showSelectTab("login_portal");
			alertBackGround(myschool);
			break;
		// Feedback sends no tag and leaves the highlight and header on the previous item, since it
		// opens a separate activity.
		case R.id.feedback:
			showSelectTab("feedback");
			break;
		}
		// Restores margin touch mode and closes the menu after every click, feedback included.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		this.toggle();
	}

	@SuppressLint("ResourceAsColor")
	private void alertBackGround(LinearLayout linearLayout) {
		// Clears every item's background, then paints only the matching one black and sets the
		// header from titles at the same index; a layout not in layoutList leaves all items clear
		// and the header unchanged.
		for (int i = 0; i < layoutList.length; i++) {
			layoutList[i].setBackgroundColor(Color.TRANSPARENT);
			if (layoutList[i] == linearLayout) {
				layoutList[i].setBackgroundColor(getResources().getColor(R.color.black));
				new_cate.setText(titles[i]);
			}
		}
	}

	private void showSelectTab(String tab) {
		// One transaction per call; each fragment branch replaces the content of
		// R.id.sliding_body, so the previous fragment is dropped.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		if (tab == "news_information") {//新闻资讯
			fragmentTransaction.replace(R.id.sliding_body, new NewInfoFragment(
					context, sm));

		} else if (tab == "school_profile") {//学校概况
			fragmentTransaction.replace(R.id.sliding_body,
					new SchoolProfileFragment(context, sm));

		} else if (tab == "admissions_information") {//招生资讯
			fragmentTransaction.replace(R.id.sliding_body,
					new AdmissionsFragment(context, sm));

		} else if (tab == "login_portal") {//我的学校
			fragmentTransaction.replace(R.id.sliding_body,
					new LoginPortalFragment(context, sm));

		} else if (tab == "0300") {

			fragmentTransaction.replace(R.id.sliding_body,
					new JiuyezixunFragment(context, sm));

		} else if (tab == "hzjl") {//合作与交流
			fragmentTransaction.replace(R.id.sliding_body,
					new HzjlNoticeFragment(context, sm));

		} else if (tab == "one_card") {

			fragmentTransaction.replace(R.id.sliding_body, new LoginFragment(
					context, sm, "one_card"));

		} else if (tab == "0104") {
			fragmentTransaction.replace(R.id.sliding_body,
					new SchoolSceneryFrament(context, sm));

		} else if (tab == "xxdt") {
			fragmentTransaction.replace(R.id.sliding_body, new SchoolMapFragment(
					context, sm));
		} else if (tab == "feedback") {
			// Feedback starts FeedBackActivity instead of adding a fragment, so the commit below
			// has no operation in it; an unknown tab likewise leaves the current fragment in
			// place.
			Intent it = new Intent(this, FeedBackActivity.class);
			startActivity(it);

		}

		// 提交碎片。
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and Home both show the exit popup and return false instead of calling super, so
		// Back does not finish the activity; other keys keep default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			showExitAlert();
			return false;

		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-open exit popup before the activity's window goes away.
		if (promp != null) {
			promp.dismiss();
		}
		super.onDestroy();
	}

	private void showExitAlert() {
		// Dismisses any earlier popup so repeated Back presses replace it rather than stack new
		// ones.
		if (promp != null) {
			promp.dismiss();
		}
		promp = CreatePopupWindow.promptedPopup(this, news_content);
		// Listeners are attached through CreatePopupWindow's static button fields right after
		// promptedPopup returns; OK ends the whole process, not just this activity.
		CreatePopupWindow.btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				promp.dismiss();
			}
		});
		CreatePopupWindow.btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				promp.dismiss();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid); // 结束进程
			}
		});
	}
}
