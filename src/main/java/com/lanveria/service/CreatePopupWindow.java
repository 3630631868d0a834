/*
 * Builds the app's popup windows from inflated layouts and publishes each layout's child views
 * through public static fields. Callers read tv_page, tv_title, btn_ok, mUserNameAuto and the like
 * right after calling a factory, to fill in text and attach listeners. Every call rebinds those
 * fields, so they always point at the views of the popup built most recently; an older popup keeps
 * its views but can no longer be reached through them. pagePopup and the two-argument
 * promptedPopup show the window at once, while the one-argument promptedPopup and popupLoadJy
 * return it unshown for the caller to display.
 */
package com.lanveria.service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.utils.ScreenUtil;

public class CreatePopupWindow {

	/**
	 * Set by pagePopup to the text view inside the page popup; it stays null until pagePopup has
	 * run once.
	 */
	public static TextView tv_page;

	public static PopupWindow pagePopup(Context context, View v) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.popup_page, null);
		tv_page = (TextView) contentView.findViewById(R.id.tv_informatPage);
		PopupWindow pagePopup = new PopupWindow(contentView);
		// Shown at once, bottom-centred with no offset; v only supplies the window token, and its
		// own position on screen is ignored.
		pagePopup
				.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		return pagePopup;
	}

	public static TextView tv_title;
	public static TextView tv_content;
	public static Button btn_ok;
	public static Button btn_cancel;

	public static PopupWindow promptedPopup(Context context, View v) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater
				.inflate(R.layout.activity_prompted, null);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		btn_ok = (Button) contentView.findViewById(R.id.Btn_ok);
		btn_cancel = (Button) contentView.findViewById(R.id.Btn_cancel);
		PopupWindow promptedPopup = new PopupWindow(contentView);
		promptedPopup
				.showAtLocation(v, Gravity.CENTER, 0, 0);
		// Runs after showAtLocation, so the already visible popup is resized to the screen width
		// and height reported by ScreenUtil, placed at offset 0,0.
		promptedPopup.update(0, 0, ScreenUtil.getInstance()
				.getScreenWidth(context), ScreenUtil.getInstance()
				.getScreenHeight(context));
		return promptedPopup;
	}
	/**
	 * Binds the same views as the two-argument version, but never shows the popup; the caller must
	 * show it, and it gets a transparent ColorDrawable background.
	 */
	public static PopupWindow promptedPopup(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater
				.inflate(R.layout.activity_prompted, null);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		btn_ok = (Button) contentView.findViewById(R.id.Btn_ok);
		btn_cancel = (Button) contentView.findViewById(R.id.Btn_cancel);
		PopupWindow promptedPopup = new PopupWindow(context);
		promptedPopup.setContentView(contentView);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		promptedPopup.setBackgroundDrawable(cd);
		promptedPopup.update(0, 0, ScreenUtil.getInstance()
				.getScreenWidth(context), ScreenUtil.getInstance()
				.getScreenHeight(context));
		return promptedPopup;
	}
	/**
	 * Starts as "学生"; nothing in this class changes it.
	 */
	public static String type = "学生";
	public static AutoCompleteTextView mUserNameAuto;
	public static EditText et_userPwd;
	public static EditText et_authCode;
	public static ImageView iv_authCode;
	public static ImageView iv_loginBtn;

	public static EditText et_content;

	public static RadioGroup typeGroup;

	public static PopupWindow popupLoadJy(Context context, View v) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.activity_load, null);
		mUserNameAuto = (AutoCompleteTextView) contentView
				.findViewById(R.id.mUserNameAuto);
		et_userPwd = (EditText) contentView.findViewById(R.id.et_userPwd);
		et_authCode = (EditText) contentView.findViewById(R.id.et_authCode);
		iv_authCode = (ImageView) contentView.findViewById(R.id.iv_authCode);
		iv_loginBtn = (ImageView) contentView.findViewById(R.id.iv_loginBtn);
		typeGroup = (RadioGroup) contentView.findViewById(R.id.ataawGroup);

		PopupWindow promptedPopup = new PopupWindow(contentView);
		promptedPopup.update(0, 0, ScreenUtil.getInstance().getScreenWidth(
				context), ScreenUtil.getInstance().getScreenHeight(context));
		// A non-null background together with setOutsideTouchable(true) lets a touch outside the
		// popup dismiss it, and setFocusable(true) lets the name, password and code fields take
		// keyboard input.
		promptedPopup.setBackgroundDrawable(new BitmapDrawable());
		promptedPopup.setOutsideTouchable(true);
		promptedPopup.setFocusable(true);
		return promptedPopup;
	}
}
