/*
 * Builds the right-hand sliding menu with logout, update check and cache clearing entries. The
 * menu and content container come in through the constructor and the fragment is retained, so they
 * outlive configuration changes while the context is refreshed on each view creation. Logout and
 * cache clearing each ask for confirmation in a popup anchored to the content container; logout
 * clears the shared session fields in Constants, and clearing deletes two folders under the
 * storage root.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.model.VersionUpdateInfo;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.utils.Constants;
import com.lanveria.utils.FileUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;

public class RightMenuFragment extends Fragment implements OnClickListener {
	private TextView sys_exit, sys_update, sys_clear;
	private SlidingMenu menu;
	private View view;
	private FrameLayout news_content;
	private PopupWindow promp;
	private Context context;

	public RightMenuFragment(Context context, SlidingMenu menu,
			FrameLayout news_content) {
		this.menu = menu;
		this.context = context;
		this.news_content = news_content;
		// Full-screen touch mode lets the menu be dragged open from anywhere on the content.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes, so the menu and container
		// passed in keep their values; the context is taken again in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity(); // 保留的实例在屏幕转动后用新的 Activity
		// Views are looked up and bound on every creation, since a retained fragment still gets a
		// new view after rotation.
		view = inflater.inflate(R.layout.menu2, null);
		findView();
		setOnClickListener();
		return view;
	}

	private void setOnClickListener() {
		sys_exit.setOnClickListener(this);
		sys_update.setOnClickListener(this);
		sys_clear.setOnClickListener(this);
	}

	private void findView() {
		sys_exit = (TextView) view.findViewById(R.id.sys_exit);
		sys_update = (TextView) view.findViewById(R.id.sys_update);
		sys_clear = (TextView) view.findViewById(R.id.sys_clear);

	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.sys_exit:
			getExit();
			break;
		case R.id.sys_update:
			// The object is not kept; only what its constructor does matters here.
			new VersionUpdateInfo(context, news_content); // 版本更新
			break;
		case R.id.sys_clear:
			getClear();
			break;
		case R.id.sys_feedback:
			it = new Intent(getActivity(), FeedBackActivity.class);
			startActivity(it);
			// Opening feedback also closes the right menu.
			closeRight();
			break;
		}

	}

	private void getExit() {
		// The user counts as logged out only when the login session id is null and the login flag
		// is false together; otherwise the confirmation popup is shown.
		if ((Constants.SESSION_ID_LOGIN == null && !Constants.LOGINSTATE)) {
			Toast.makeText(context, "您尚未登陆！", Toast.LENGTH_SHORT).show();
		} else {
			promp = CreatePopupWindow.promptedPopup(context, news_content);
			CreatePopupWindow.tv_title.setText(R.string.logout);
			CreatePopupWindow.btn_cancel.setText(R.string.button_cancel);
			CreatePopupWindow.btn_ok.setText(R.string.button_confirm);
			CreatePopupWindow.tv_content.setText(R.string.exituser);
			CreatePopupWindow.btn_cancel
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							promp.dismiss();
						}
					});
			CreatePopupWindow.btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					promp.dismiss();
					// Confirming clears every session id and both state flags held in Constants.
					Constants.SESSION_ID_LOGIN = null;
					Constants.SESSION_ID_JY = null;
					Constants.SESSION_ID_EDU = null;
					Constants.SESSION_ID_ECARD = null;
					Constants.LOADJWSTATE = false;
					Constants.LOGINSTATE = false;

				}
			});
		}
	}

	void closeRight() {
		// The menu is toggled only when hosted by MainActivity; under any other host it stays as
		// it is.
		if (getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			activity.getSlidingMenu().toggle();
		}
	}

	private void getClear() {
		promp = CreatePopupWindow.promptedPopup(context, news_content);
		System.out.println("-----");
		CreatePopupWindow.tv_title.setText(R.string.clear_catch);
		CreatePopupWindow.tv_content.setText(R.string.clear_App);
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
				promp.dismiss();
				try {
					// Deletes the bitmap cache folder and the app's own folder under the storage
					// root; a failure is only printed, and the popup is already closed by then.
					FileUtils.deleteFolderFile(Constants.STORAGE_ROOT
							+ com.lanveria.bitmapcache.Constants.DEFAULT_FILE_CACHE, true);
					FileUtils.deleteFolderFile(Constants.STORAGE_ROOT
							+ "cueb", true);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
