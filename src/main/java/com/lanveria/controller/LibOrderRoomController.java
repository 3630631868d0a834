/*
 * Fetches the seat layout for one room and date in the background and turns each objseat XML
 * element into a string map. Execute takes the room id, then the date. Both are kept in fields so
 * the SAX handler can copy them into every seat map, letting the listener act on a seat without
 * tracking which room it came from. Unlike the session-based controllers, this request goes
 * through HttpUtils.httpGet without a session id. Any failure delivers null to the listener.
 */
package com.lanveria.controller;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanveria.utils.HttpUtils;
import com.lanveria.utils.LightSAXParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LibOrderRoomController extends AsyncTask<String, Void, List<HashMap<String, String>>> {

	private ExecuteListener listener;
	private String roomId;
	private String txtBookDate;

	public void setListener(ExecuteListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<HashMap<String, String>> doInBackground(String... params) {
		List<HashMap<String, String>> list = null;
		roomId = params[0];
		txtBookDate = params[1];
		String path = "http://m.campus.example:8088/portal/seat/seat.htmlx" + "?rrid=" + roomId + "&txtBookDate=" + txtBookDate;
		try {
			// A null reply makes getBytes throw, and the catch turns that into a null list.
			String result = HttpUtils.httpGet(path);
			OrderListHandler handler = new OrderListHandler();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getBytes());
			LightSAXParser.parser(inputStream, handler);
			inputStream.close();
			list = handler.list;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return list;
	}

	/** 任务执行后，界面处理 */
	@Override
	protected void onPostExecute(List<HashMap<String, String>> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	/** 自定义回调接口. */
	public interface ExecuteListener {

		public void onPostExecute(List<HashMap<String, String>> result);

	}

	/**
	 * Builds one map per objseat element. The list is created in startDocument, so each parse
	 * starts from an empty list.
	 */
	class OrderListHandler extends DefaultHandler {
		private List<HashMap<String, String>> list;
		private HashMap seat;
		private String preTAG;

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			list = new ArrayList<HashMap<String, String>>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			preTAG = localName;
			if ("objseat".equalsIgnoreCase(preTAG)) {
				seat = new HashMap();
				String seatNo = "";
				// seatno defaults to the empty string when absent or empty, while StateNode is
				// stored as given and may be null.
				if (!TextUtils.isEmpty(attributes.getValue("seatno"))) {
					seatNo = attributes.getValue("seatno");
				}
				seat.put("seatno", seatNo);
				seat.put("StateNode", attributes.getValue("StateNode"));
				seat.put("rrid", roomId);
				seat.put("txtBookDate", txtBookDate);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// preTAG is cleared after every end tag, so a seat is added only when its end tag
			// directly follows its own start tag. An objseat element that contains child elements
			// is therefore not added.
			if ("objseat".equalsIgnoreCase(preTAG)) {
				list.add(seat);
			}
			preTAG = null;
		}
	}
}
