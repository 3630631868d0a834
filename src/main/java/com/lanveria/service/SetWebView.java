/*
 * Applies one shared WebView setup. The three public methods differ only in whether downloads are
 * saved through WebViewDownloadListener. The instance keeps no state, so one object serves every
 * screen.
 */
package com.lanveria.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanveria.listener.WebViewDownloadListener;

/**
 * Common WebView setup for the detail screens: JavaScript on, the "imagelisener" bridge that
 * opens tapped images in the image browser, and the app's WebViewClient. Callers load the content
 * themselves afterwards.
 */
public class SetWebView {
	private static SetWebView instance;

	public static SetWebView getInstance() {
		if (instance == null) {
			instance = new SetWebView();
		}
		return instance;
	}

	/** 正文含图片时使用 */
	public void configWebView(WebView webView, Activity act) {
		config(webView, act, true);
	}

	public void configWebViews(WebView webView, Activity act) {
		config(webView, act, true);
	}

	/** 不处理附件下载 */
	public void configWebViewNoDown(WebView webView, Activity act) {
		config(webView, act, false);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void config(WebView webView, Activity act, boolean download) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// Page scripts reach the bridge under the name "imagelisener", spelled as it stands, and
		// must use that exact name.
		webView.addJavascriptInterface(new JavascriptInterface(act, webView), "imagelisener");
		webView.setWebViewClient(new MyWebViewClient(act));
		// Only configWebViewNoDown passes false, which leaves the WebView without a download
		// listener from this setup.
		if (download) {
			webView.setDownloadListener(new WebViewDownloadListener(act));
		}
	}
}
