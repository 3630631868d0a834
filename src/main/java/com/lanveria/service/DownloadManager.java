/*
 * Fetches a URL into update.apk at the external storage root, feeds a ProgressDialog with the byte
 * count, and returns the file. Each call overwrites the previous update.apk.
 */
package com.lanveria.service;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK to external storage. Runs on a worker thread; any failure is thrown to
 * the caller.
 */
public class DownloadManager {

	public static File downloadApk(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		int code = conn.getResponseCode();
		// Any status other than 200 fails before a file is opened, so an error page is never saved
		// as the APK.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("下载失败：" + code);
		}
		// An unknown length (-1) leaves the bar's max unchanged.
		if (conn.getContentLength() > 0) {
			pd.setMax(conn.getContentLength());
		}
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len, total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress is the running total in bytes; after three full 4096-byte reads it is
				// 12288.
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
