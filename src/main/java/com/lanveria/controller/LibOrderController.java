/*
 * Submits a seat booking in the background and reports the server's XML reply to a listener.
 * Execute takes seat number, rrid and booking date in that order, and they are appended to the
 * query without encoding. JDOM parses the reply: the title is stored in a field and the text of
 * the second body element is returned, and onPostExecute then passes both to the listener. Any
 * failure yields null text, while the title may or may not be set depending on how far parsing
 * got.
 */
package com.lanveria.controller;

import android.os.AsyncTask;

import com.lanveria.utils.Constants;
import com.lanveria.utils.ServiceUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LibOrderController extends AsyncTask<String, Void, String> {

	private ExecuteListener listener;
	/**
	 * Written on the background thread in analysisXml and read in onPostExecute; AsyncTask runs
	 * these in that order, so the listener sees this run's value.
	 */
	private String title;

	public void setListener(ExecuteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onOrderPostExecute(result, title);
		}
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {

		String s = null;

		try {
			String seatno = params[0];
			String rrid = params[1];
			String txtBookDate = params[2];
			String path = "http://m.campus.example:8088/portal/seat/submit.htmlx" + "?seatno=" + seatno + "&rrid=" + rrid + "&bookdate=" + txtBookDate;
			String content = ServiceUtil.getInstance()
					.getStrResult(path, Constants.SESSION_ID_LOGIN);
			System.out.println("0000000content==" + content);
			if(content != null){
				ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes());
				s = analysisXml(inputStream);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private String analysisXml(ByteArrayInputStream inputStream) {
		SAXBuilder saxbuilder = new SAXBuilder();
		// external entities resolve to nothing
		saxbuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		String result = null;
		try {
			Document document = saxbuilder.build(inputStream);
			Element root = document.getRootElement();
			Element dataconnection = root.getChild("dataconnection");
			title = dataconnection.getChildText("title");
			// get(1) takes the second body child; with fewer than two, the exception is caught and
			// the result is null even though title may already be set.
			result = dataconnection.getChildren("body").get(1).getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 任务执行后，界面处理. */
	public interface ExecuteListener {
		public void onOrderPostExecute(String msg, String title);
	}

}
