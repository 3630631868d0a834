/*
 * Receives WebView download requests and checks storage and the URL on the calling thread. It then
 * copies the response body to a file on a new thread and reports the outcome by toast. Toasts
 * always go through a main-looper Handler, because the worker thread must not touch the UI.
 */
package com.lanveria.listener;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a WebView download (an attachment or a browsed image) to the external storage root. The
 * download runs on its own thread and the result is toasted on the UI thread.
 */
public class WebViewDownloadListener implements DownloadListener {
	private Context context;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public WebViewDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent,
			final String contentDisposition, final String mimetype, long contentLength) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			toast("请插入SD卡");
			return;
		}
		if (url == null || url.length() == 0) {
			toast("下载失败");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// guessFileName accepts null contentDisposition and mimetype.
				File file = new File(Environment.getExternalStorageDirectory(),
						URLUtil.guessFileName(url, contentDisposition, mimetype));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} finally {
						// The streams are closed even when the copy fails halfway. The catch below
						// then deletes the partial file.
						fos.close();
						is.close();
						conn.disconnect();
					}
					toast("文件已保存到：" + file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					// This also runs when opening the connection fails before the file exists;
					// delete then just returns false.
					file.delete();
					toast("下载失败");
				}
			}
		}.start();
	}

	private void toast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
