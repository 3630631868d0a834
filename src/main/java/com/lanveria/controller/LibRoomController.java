/*
 * Loads the room list in the background with the login session id and parses the XML reply into
 * RoomInfo objects, also reading a Day value from the root. The listener receives the list and
 * that day together. Execute arguments are ignored, and any failure delivers null.
 */
package com.lanveria.controller;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanveria.model.RoomInfo;
import com.lanveria.utils.Constants;
import com.lanveria.utils.ServiceUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LibRoomController extends AsyncTask<String, Void, List<RoomInfo>> {

	private ExecuteListener listener;
	private List<RoomInfo> results;
	/**
	 * Stays 0 when the Day element is missing or empty. A non-numeric value throws
	 * NumberFormatException, which is caught, and the whole result becomes null.
	 */
	private int day;

	public void setListener(ExecuteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(List<RoomInfo> result) {
		if (listener != null) {
			listener.onPostExecute(result, day);
		}
		super.onPostExecute(result);
	}

	@Override
	protected List<RoomInfo> doInBackground(String... params) {
		List<RoomInfo> s = null;
		try {
			String content = ServiceUtil.getInstance().getStrResult("http://m.campus.example:8088/portal/seat/yuyueList.htmlx", Constants.SESSION_ID_LOGIN);
			if (content != null) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
				results = analysisXml(inputStream);
			}
			// An AsyncTask runs only once, so when content is null, results is still null here and
			// the listener receives null.
			s = results;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private List<RoomInfo> analysisXml(ByteArrayInputStream inputStream) {
		if (results == null) {
			results = new ArrayList<RoomInfo>();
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
			String d = root.getChildText("Day");
			if (!TextUtils.isEmpty(d)) {
				day = Integer.parseInt(d);
			}
			List<Element> itemList = root.getChildren("item");
			Iterator<Element> it = itemList.iterator();
			while (it.hasNext()) {
				RoomInfo room = new RoomInfo();
				Element itement = it.next();
				// getChildText returns null for a missing child, so absent fields become null
				// instead of failing. The mapping is ID to id, body to content, img to image, ULIB
				// to libName, ROOM to name and YYID to noteId.
				room.setCome(itement.getChildText("come"));
				room.setId(itement.getChildText("ID"));
				room.setContent(itement.getChildText("body"));
				room.setImage(itement.getChildText("img"));
				room.setLibName(itement.getChildText("ULIB"));
				room.setName(itement.getChildText("ROOM"));
				room.setNoteId(itement.getChildText("YYID"));
				results.add(room);
			}
			return results;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 任务执行后，界面处理. */
	public interface ExecuteListener {
		public void onPostExecute(List<RoomInfo> results, int day);
	}
}
