/*
 * Shows a fixed remote help page in a web view, under a title bar whose back button closes the
 * activity.
 */
package com.lanveria.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveria.R;

public class RoomHelpActivity extends BaseActivity {

	private View backBtn;
	private View progressBar;
	private TextView tv_head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_content);
		backBtn = findViewById(R.id.html_content_back_btn);
		progressBar = findViewById(R.id.html_content_progressbar);

		tv_head_title = (TextView) findViewById(R.id.html_head_title);
		tv_head_title.setText("使用帮助");
		parth = tv_head_title;

		WebView contentView = (WebView) findViewById(R.id.html_content_view);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentView.loadUrl("http://m.cueb.edu.cn:8088/cueb/seat/helpbook.html");

	}

	/**
	 * All setup happens in onCreate, so these base class hooks stay empty.
	 */
	@Override
	protected void findView() {

	}

	@Override
	protected void setupView() {

	}

	@Override
	protected void setOnClickListener() {

	}

}
