/*
 * Sends the cancel request in the background with the login session id and passes the raw reply
 * string to the listener on the UI thread. Execute arguments are ignored, and any failure is
 * printed and delivered as null.
 */
package com.lanveria.controller;

import android.os.AsyncTask;

import com.lanveria.utils.Constants;
import com.lanveria.utils.ServiceUtil;

public class LibCancelOrderController extends AsyncTask<String, Void, String> {

	private ExecuteListener listener;

	public void setListener(ExecuteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onOrderPostExecute(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {

		String s = null;

		try {

			s = ServiceUtil.getInstance().getStrResult("http://m.campus.example:8088/portal/seat/qxcx.htmlx", Constants.SESSION_ID_LOGIN);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/** 任务执行后，界面处理. */
	public interface ExecuteListener {
		public void onOrderPostExecute(String msg);
	}


}
