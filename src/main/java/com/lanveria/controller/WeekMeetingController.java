/*
 * Fetches week-meeting content in the background, takes the "content" string from the JSON data
 * object, decodes it with appUtil.decoder and passes it to the listener. Execute arguments are
 * ignored. The listener receives null when there is no reply, when the code is 1, or when parsing
 * fails.
 */
package com.lanveria.controller;

import android.os.AsyncTask;

import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekMeetingController extends AsyncTask<String, Integer, String> {
	
	public AppUtil appUtil = AppUtil.getInstance();
	private onWeekMeetingListener listener;
	

	@Override
	protected String doInBackground(String... params) {
		JSONObject result = CuebServices.getInstance().getWeekMeetingResult();
		return analysisResult(result);
	}

	/**解析json
	 */
	String analysisResult(JSONObject jsonObjectNews) {
		String content = null;
		if (jsonObjectNews == null) {
			content = null;
		} else {
			try {
				if (jsonObjectNews.getInt("code") == 1) {
					content = null;
				} else {
					// A missing "data" object or "content" key throws JSONException, and the catch
					// turns that into null.
					JSONObject json = jsonObjectNews.getJSONObject("data");
					if (json != null) {
						content = appUtil.decoder(json.getString("content"));
					}
				}
			} catch (JSONException e) {
				content = null;
				e.printStackTrace();
			}
		}
		return content;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		super.onPostExecute(result);
	}

	public void setListener(onWeekMeetingListener listener) {
		this.listener = listener;
	}
	
	public interface onWeekMeetingListener {
		public void onPostExecute(String result);
	}

}
