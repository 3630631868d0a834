/*
 * Fetches address-book records on a background thread for the string passed as the first execute
 * argument, turns the JSON reply into AddressBookEntity objects and hands the list to the
 * registered listener on the UI thread. The paging fields are never changed by the task itself:
 * the caller sets them before execute and they are passed to the listener unchanged alongside the
 * list. The listener receives null when there is no reply, when the reply reports code 1, or when
 * parsing fails.
 */
package com.lanveria.controller;

import android.os.AsyncTask;

import com.lanveria.model.AddressBookEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.NameAlphaUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookController extends AsyncTask<String, Integer, ArrayList<AddressBookEntity>> {
	
	public AppUtil appUtil = AppUtil.getInstance();
	/**
	 * Built fresh on each successful parse and returned as the result, so entries from a previous
	 * parse are replaced, not appended to.
	 */
	private ArrayList<AddressBookEntity> adList;
	private onAddressBookListener listener;
	public int listRows; //每页显示条数
	public int totalPage; //总页数
	public int nowPage; // 当前页数
	private NameAlphaUtil alphaUtil = NameAlphaUtil.getInstance();
	
	public int getListRows() {
		return listRows;
	}

	public void setListRows(int listRows) {
		this.listRows = listRows;
	}

	public int getTotalPage() {
		return totalPage;
	}
	
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	public int getNowPage() {
		return nowPage;
	}
	
	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	@Override
	protected ArrayList<AddressBookEntity> doInBackground(String... params) {
		// Only params[0] is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		JSONObject result = CuebServices.getInstance().getAddressBookResult(params[0]);
		return analysisResult(result);
	}

	/**解析json
	 */
	ArrayList<AddressBookEntity> analysisResult(JSONObject jsonObjectNews) {
		ArrayList<AddressBookEntity> list = null;
		if (jsonObjectNews == null) {
			list = null;
		} else {
			try {
				// Code 1 means failure and gives null; any other code is parsed as success, so
				// {"code":0,"data":[]} yields an empty list rather than null.
				if (jsonObjectNews.getInt("code") == 1) {
					return null;
				} else {
					adList = new ArrayList<AddressBookEntity>();
				    JSONArray jsonArrayList = (JSONArray) jsonObjectNews.get("data");
					if (jsonArrayList != null) {
						// Every element must carry all seven keys read below; one missing key
						// throws JSONException, and the whole result becomes null, dropping
						// entries already parsed.
						for (int j = 0; j < jsonArrayList.length(); j++) {
							JSONObject jsonList = (JSONObject) jsonArrayList.get(j);
							AddressBookEntity entity = new AddressBookEntity();
							entity.setDepart_id(jsonList.getInt("depart_id"));
							// Text fields pass through appUtil.decoder before storage, while the
							// two id fields are read directly as ints.
							entity.setDepart_name(appUtil.decoder(jsonList.getString("depart_name")));
							entity.setUnit_id(jsonList.getInt("unit_id"));
							entity.setUnit_name(appUtil.decoder(jsonList.getString("unit_name")));
							entity.setOffice(appUtil.decoder(jsonList.getString("office")));
							entity.setBbtel(appUtil.decoder(jsonList.getString("bbtel")));
							entity.setHmtel(appUtil.decoder(jsonList.getString("hmtel")));
							adList.add(entity);
						}
					}
				}
				list = adList;
			} catch (JSONException e) {
				list = null;
				e.printStackTrace();
			}
		}
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<AddressBookEntity> result) {
		// The listener is optional; without one the parsed list is simply dropped.
		if (listener != null) {
			listener.onPostExecute(this.getNowPage(), this.getTotalPage(), result);
		}
		super.onPostExecute(result);
	}

	public void setListener(onAddressBookListener listener) {
		this.listener = listener;
	}
	
	public interface onAddressBookListener {
		public void onPostExecute(int nowPage, int totalPage, ArrayList<AddressBookEntity> result);
	}

}
