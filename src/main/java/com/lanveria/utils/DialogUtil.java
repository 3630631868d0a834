package com.lanveria.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * The "loading" dialog shown while a request runs. There is only one at a time: showing it
 * again replaces the old one, and dismissing it when nothing shows does nothing.
 * Call both methods on the UI thread.
 */
@SuppressWarnings("deprecation")
public class DialogUtil {
	private static final String WAIT_MESSAGE = "请稍候...";
	private static ProgressDialog bufferDialog;

	/** 显示加载对话框 */
	public static void showBufferDialog(Context context) {
		dismissBufferDialog();
		if (context == null
				|| (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(WAIT_MESSAGE);
		dialog.setIndeterminate(true);
		// back closes it, so a request that never answers cannot lock the screen
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		try {
			dialog.show();
			bufferDialog = dialog;
		} catch (WindowManager.BadTokenException e) {
			// the activity window is gone (or the context has no window)
		}
	}

	/** 关闭加载对话框 */
	public static void dismissBufferDialog() {
		ProgressDialog dialog = bufferDialog;
		bufferDialog = null;
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// its window was already removed with the activity
		}
	}
}
