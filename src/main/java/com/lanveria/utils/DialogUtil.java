/*
 * Tracks a single static ProgressDialog: show replaces it and dismiss clears the shared reference.
 */
package com.lanveria.utils;

import android.app.ProgressDialog;
import android.content.Context;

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
		// Closing the old dialog first keeps only one on screen, even when a second request starts
		// before the first ends.
		dismissBufferDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(WAIT_MESSAGE);
		dialog.setIndeterminate(true);
		// back closes it, so a request that never answers cannot lock the screen
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		bufferDialog = dialog;
	}

	/** 关闭加载对话框 */
	public static void dismissBufferDialog() {
		ProgressDialog dialog = bufferDialog;
		// The field is cleared before dismissing, so a repeated or nested call finds null and does
		// nothing.
		bufferDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
