/*
 * Checks for a newer app build on a background thread and, when the reported version differs from
 * the installed one, offers a popup that downloads and installs the APK. Building the object
 * starts CheckVersionTask at once. Worker threads report back to mHandler with the message codes
 * below, so all UI work runs on the handler's thread. The popup's OK button creates mPb before it
 * starts DownloadApkTask, and the handler later dismisses that same dialog and launches the
 * installer. jsonVersion and apkFile are written by the workers and read by the handler after
 * their message arrives.
 */
package com.lanveria.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.service.CreatePopupWindow;
import com.lanveria.service.CuebServices;
import com.lanveria.service.DownloadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateInfo {
	private ProgressDialog mPb;
	private JSONObject jsonVersion;
	private PackageManager pm;
	private String version;
	private String downloadUrl;
	private File apkFile;
	private PopupWindow promp;
	private Context context;
	private FrameLayout news_content;
	private String update_content;
	/**
	 * The what codes posted from the worker threads to mHandler, one per case in handleMessage.
	 */
	public static final int SUCCESS_GET_VERSIONINFO = 0x1;
	public static final int ERROR_GET_VERSIONINFO = 0x2;
	public static final int SUCCESS_DOWNLOAD_APK = 0x3;
	public static final int ERROR_DOWNLOAD_APK = 0x4;
	public VersionUpdateInfo(Context context, FrameLayout news_content) {
		super();
		this.context = context;
		this.news_content = news_content;
		// The check starts at once. mHandler is a field initializer and runs before this body, so
		// the constructing thread must have a Looper.
		Thread mThread = new Thread(new CheckVersionTask());
		mThread.start();
	}
	/**
	 * 改变是否需要显示帮助标识
	 */
	void changeShared(){
		   // Sets helpfalg to 0 in the private help preferences. Called from the handler right
		   // before the installer opens.
		   SharedPreferences shared = context.getSharedPreferences("help", context.MODE_PRIVATE);
		   android.content.SharedPreferences.Editor editor = shared.edit();
		   editor.putInt("helpfalg", 0);
		   editor.commit();
	}
	/**
	 * The no-arg Handler binds to the constructing thread's Looper, so the Toasts, dialogs and
	 * popup below all run on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_VERSIONINFO:
				initVersion();
				if (version == null) {
					break; // 回复里没有版本号：同取不到版本信息
				}
				// Any textual difference offers the update, since this is not an ordering: a
				// server "1.2" against an installed "1.3" still shows the dialog.
				if (!version.equals(getVersion())) {
					showUpdateDialog();
				} else {
					Toast.makeText(context,"版本号为：" + version + "当前已经是最新版本已经是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			// A failed or empty check stays silent, with no Toast or dialog.
			case ERROR_GET_VERSIONINFO:

				break;
			case SUCCESS_DOWNLOAD_APK:
				changeShared();
				mPb.dismiss();
				installApk();
				break;
			case ERROR_DOWNLOAD_APK:
				// mPb is set here because only DownloadApkTask sends this code, and the OK button
				// creates mPb before starting that task.
				mPb.dismiss();
				Toast.makeText(context, R.string.download_apk_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	private void initVersion() {
		try {
			// getString throws on a missing key, so the first missing key skips the remaining
			// assignments.
			version = jsonVersion.getString("version");
			downloadUrl = jsonVersion.getString("downloadUrl");
			update_content = jsonVersion.getString("update_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure. version.equals(null) is then false, so the update dialog is
	 * shown.
	 */
	private String getVersion() {
		String versionName = null;
		try {

			pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 下载Apk任务线程
	 */
	private final class DownloadApkTask implements Runnable {

		@Override
		public void run() {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					System.out.println("-----downloadUrl---" + downloadUrl);
					// The progress dialog is passed in, so it must already be showing before this
					// thread starts. apkFile is kept for installApk.
					apkFile = DownloadManager.downloadApk(downloadUrl, mPb);
					Message msg = new Message();
					msg.what = SUCCESS_DOWNLOAD_APK;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = ERROR_DOWNLOAD_APK;
					mHandler.sendMessage(msg);
				}
			} else {
				// no external storage: close the progress dialog and report failure
				Message msg = new Message();
				msg.what = ERROR_DOWNLOAD_APK;
				mHandler.sendMessage(msg);
			}
		}
	}

	private final class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			try {
				// A null reply and an exception both end in ERROR_GET_VERSIONINFO. Only a non-null
				// JSONObject leads to the version comparison.
				jsonVersion = CuebServices.getInstance().getVersionInfo();
				if (jsonVersion != null) {
					Message mes = new Message();
					mes.what = SUCCESS_GET_VERSIONINFO;
					mHandler.sendMessage(mes);
				} else {
					Message mes = new Message();
					mes.what = ERROR_GET_VERSIONINFO;
					mHandler.sendMessage(mes);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message mes = new Message();
				mes.what = ERROR_GET_VERSIONINFO;
				mHandler.sendMessage(mes);
			}

		}

	}

	protected void showUpdateDialog() {
		// Builds the prompt over news_content first, then sets texts and listeners on
		// CreatePopupWindow's static views. The cancel button only dismisses it.
		promp = CreatePopupWindow.promptedPopup(context, news_content);
		System.out.println("-----");
		CreatePopupWindow.tv_title.setText(R.string.update_version);
		CreatePopupWindow.btn_cancel.setText(R.string.update_last);
		CreatePopupWindow.btn_ok.setText(R.string.update_now);
		CreatePopupWindow.tv_content.setText(update_content);
		CreatePopupWindow.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promp.dismiss();

			}
		});
		CreatePopupWindow.btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promp.dismiss();
				mPb = new ProgressDialog(context);
				// Non-cancelable, so it stays on screen until the handler dismisses it after the
				// download succeeds or fails.
				mPb.setCancelable(false);
				mPb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPb.setMessage(context.getResources().getString(
						R.string.download_apk));
				mPb.show();
				new Thread(new DownloadApkTask()).start();

			}
		});
	}

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		Intent intent = new Intent();
		// ACTION_VIEW with the APK MIME type hands the downloaded file to the system package
		// installer.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
