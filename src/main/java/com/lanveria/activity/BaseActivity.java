/*
 * Base class for the screens in this package. onCreate calls findView, setOnClickListener and
 * setupView in that order, so subclasses set their layout before super.onCreate and can rely on
 * views being found before listeners and logic run. Subclasses fill the public error-layout fields
 * and switch them in their network checks.
 */
package com.lanveria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseActivity extends Activity {
	/** err_img*/
	public LinearLayout includ_err;
	/** 重新加载*/
	public TextView tv_click;
	/** 
	 * err_img 内容*/
	public TextView tv_markedWords;
	public View parth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setOnClickListener();
		setupView();
	}

	/**
	 * 定义对象，并将布局中的id对应
	 */
	protected abstract void findView();

	/**
	 * 为id添加点击事件
	 */
	protected abstract void setOnClickListener();

	/**
	 * 主要逻辑代码的编写
	 */
	protected abstract void setupView();

}
