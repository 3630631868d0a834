/*
 * Runs one of two feedback requests in the background, chosen by the type given at construction:
 * "column" fetches the feedback column list, while any other value, including null, submits
 * feedback built from the execute arguments. A buffer dialog is shown before the work starts and
 * is dismissed after the listener has run. The JSON reply is flattened into a string map whose
 * keys depend on the type, and the listener receives that same type back, so one listener can
 * serve both modes.
 */
package com.lanveria.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.lanveria.service.CuebServices;
import com.lanveria.utils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackController extends AsyncTask<String, Integer, Map<String, String>> {
	
	private Context context;
	/**
	 * Fixed at construction and read by both doInBackground and analysisResult, so both steps
	 * always follow the same mode.
	 */
	private String type;
	public FeedBackListener listener;
	
	
	public FeedBackController(Context context, String type) {
		super();
		this.context = context;
		this.type = type;
	}

	@Override
	protected Map<String, String> doInBackground(String... params) {
		JSONObject result = null;
		if (type != null && type.equals("column")) {
			result = CuebServices.getInstance().getFeedBackColumnResult();
		} else {
			// All execute arguments are forwarded unchanged to the submit call.
			result = CuebServices.getInstance().getFeedBackResult(params);
		}
		return analysisResult(result, type);
	}
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the context must be able to host a
		// dialog.
		DialogUtil.showBufferDialog(context);
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		if (listener != null) {
			listener.onPostExecute(result, type);
		}
		// Dismissal happens whether or not a listener is set and whether or not the map is null.
		DialogUtil.dismissBufferDialog();
		super.onPostExecute(result);
	}
	
	Map<String, String> analysisResult(JSONObject result, String type) {
		Map<String, String> map = new HashMap<String, String>();
		if (result == null) {
			map = null;
		} else {
			if (type != null && type.equals("column")) { //如果是获取栏目信息
				try {
					String code = "";
					String column_ids = "";
					String column_names = "";
					code = result.getString("code");
					// getJSONArray throws if "datas" is missing or not an array; the catch then
					// turns the whole result into null.
					JSONArray array = result.getJSONArray("datas");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							// Values are joined with a leading comma, which replaceFirst drops.
							// For example, ids 3 and 7 give ",3,7" and then "3,7". An empty array
							// leaves both strings empty.
							column_ids = column_ids + "," + object.getString("id");
							column_names = column_names + "," + object.getString("name");
						}
						map.put("code", code);
						map.put("ids", column_ids.replaceFirst(",", ""));
						map.put("names", column_names.replaceFirst(",", ""));
					}
				} catch (JSONException e) {
					map = null;
					e.printStackTrace();
				}
			} else { //提交反馈信息
				try {
					String code = result.getString("code");
					// Both "code" and "message" are required; a reply with a code but no message
					// gives a null map, not a partial one.
					String msg = result.getString("message");
					map.put("code", code);
					map.put("message", msg);
				} catch (JSONException e) {
					map = null;
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	
	public void setListener(FeedBackListener listener) {
		this.listener = listener;
	}


	public interface FeedBackListener {
		public void onPostExecute(Map<String, String> map, String type);
	}
}
