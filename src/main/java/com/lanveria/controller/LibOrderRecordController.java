/*
 * Loads one page of booking records in the background, using execute's two integers (pno, then
 * page) and the login session id. Each XML list element's body text is split on commas into a
 * RecordInfo. When the reply has no list elements, the root's body text is kept as a message
 * instead. The listener receives the records and that message together.
 */
package com.lanveria.controller;

import android.os.AsyncTask;

import com.lanveria.model.RecordInfo;
import com.lanveria.utils.Constants;
import com.lanveria.utils.ServiceUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LibOrderRecordController extends AsyncTask<Integer, Void, List<RecordInfo>> {

	private ExecuteListener listener;
	/**
	 * Created once and added to by analysisXml, which returns this same list instance.
	 */
	private List<RecordInfo> results;
	/**
	 * Set only when the reply has no list elements; otherwise it stays null.
	 */
	private String msg;

	public void setListener(ExecuteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(List<RecordInfo> result) {
		if (listener != null) {
			listener.onOrderPostExecute(result, msg);
		}
		super.onPostExecute(result);
	}

	@Override
	protected List<RecordInfo> doInBackground(Integer... params) {

		List<RecordInfo> s = null;

		try {
			int pno = params[0];
			// Both values are unboxed, so execute needs at least two non-null Integers.
			int page = params[1];
			String url = "http://m.campus.example:8088/portal/seat/jlcx.htmlx" + "?pno=" + pno + "&page=" + page;
			String content = ServiceUtil.getInstance().getStrResult(url, Constants.SESSION_ID_LOGIN);
			if (content != null) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
				results = analysisXml(inputStream);
			}
			// An AsyncTask runs only once, so when content is null, results is still null and the
			// listener receives null.
			s = results;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private List<RecordInfo> analysisXml(ByteArrayInputStream inputStream) {
		if (results == null) {
			results = new ArrayList<RecordInfo>();
		}
		SAXBuilder saxbuilder = new SAXBuilder();
		// external entities resolve to nothing
		saxbuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			Document document = saxbuilder.build(inputStream);
			Element root = document.getRootElement();
			List<Element> itemList = root.getChildren("list");
			if (itemList.size() == 0) {
				msg = root.getChildText("body");
			} else {
				for (int i = 0; i < itemList.size(); i++) {
					RecordInfo record = new RecordInfo();
					// Field 0 becomes the room, field 1 the seat number and field 3 the time,
					// while field 2 is unused. For example, "A,12,x,9:00" gives room A, seat 12
					// and time 9:00. A body with fewer than four fields throws, and the method
					// returns null.
					String[] str = itemList.get(i).getChildText("body").split(",");
					for (int j = 0; j < str.length; j++) {
						record.setRoom(str[0]);
						record.setcTime(str[3]);
						record.setSeatNo(str[1]);
					}
					results.add(record);
				}
			}

			return results;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed parse returns null, which doInBackground stores back into results.
		return null;
	}

	/** 任务执行后，界面处理. */
	public interface ExecuteListener {
		public void onOrderPostExecute(List<RecordInfo> results, String msg);
	}

}
