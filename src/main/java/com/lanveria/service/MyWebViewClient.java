/*
 * Leaves ordinary navigation to the WebView but opens each link ending in html or htmlx in a new
 * MainActivity. It reports load errors with a toast, and after every page load injects script that
 * wires the page's images to the image browser.
 */
package com.lanveria.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanveria.activity.MainActivity;

public class MyWebViewClient extends WebViewClient {

	private Context context;

	public MyWebViewClient(Context context) {

		this.context = context;

	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Only the end of the string counts. A link ending in "newsDetail.htmlx" goes to
		// MainActivity and returns true, so this WebView does not load it. One ending in
		// "htmlx?category=0300" returns false and loads here.
		if (url.endsWith("html") || url.endsWith("htmlx")) {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.setClass(context, MainActivity.class);
			context.startActivity(intent);

		} else {
			return false;
		}

		return true;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
	}

	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		Toast.makeText(context, "加载页面出错", Toast.LENGTH_SHORT).show();

	}

	public void onPageFinished(WebView view, String url) {

		if (!(url == null)) {

			addImageClickListener(view);

		}

		super.onPageFinished(view, url);

	}

	// Makes every image on the page open the image browser via the JS bridge
	private void addImageClickListener(WebView view) {
		view.loadUrl("javascript:("
				+ "function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "var arr = [] ;"
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{"
				+ "arr[i] += objs[i].src;"
				+ "    objs[i].onclick=function() "
				+ "     {"
				+ "          window.imagelisener.openImage(arr);"
				+ "      }  " + "}" + "})()");
	}

}
