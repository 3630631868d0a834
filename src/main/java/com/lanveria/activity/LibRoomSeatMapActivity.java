/*
 * Shows the reading room's seat map by loading the URL from the "img" extra into a WebView with
 * built-in zoom, and closes on the back button. onCreate calls findView before setupView because
 * setupView uses the views it finds.
 */
package com.lanveria.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanveria.R;

/**
 * 拿到URL加载选座页面
 */
public class LibRoomSeatMapActivity extends BaseActivity {

	private Button back_btn;
	private ProgressBar pb;
	private WebView lib_webView;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.lib_room_seatno);
		super.onCreate(savedInstanceState);
		findView();
		setupView();
	}

	@Override
	public void findView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		pb = (ProgressBar) findViewById(R.id.lib_room_progressbar);
		lib_webView = (WebView) findViewById(R.id.lib_webview);
		super.parth = back_btn;

	}

	@Override
	public void setupView() {
		// The room button in LibRoomOrderActivity passes the seat map URL under this key.
		String img = getIntent().getStringExtra("img");
		lib_webView.getSettings().setBuiltInZoomControls(true);  //设置图片可以缩放
 
		lib_webView.loadUrl(img);
		back_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
	}

	@Override
	protected void setOnClickListener() {
		
	}
}
