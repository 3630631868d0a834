/*
 * Shows the weekly meeting text in a WebView. setupView configures the WebView and calls
 * sendRequest. sendRequest shows a toast when there is no network; otherwise it runs a
 * WeekMeetingController with this activity as listener. onPostExecute receives the result string
 * and loads it as styled HTML, or shows a toast when it is empty. The buffer dialog shown in
 * sendRequest is dismissed on every path.
 */
package com.lanveria.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.controller.WeekMeetingController;
import com.lanveria.service.SetWebView;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.NetUtil;

/**
 * 
 * @ClassName: WeekMeetingActivity
 * @Description: 每周会议
 */
public class WeekMeetingActivity extends BaseActivity implements
		WeekMeetingController.onWeekMeetingListener {

	private Context context;
	private ImageView back;
	private TextView tv_title;
	private WebView content;
	private WeekMeetingController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weekmeeting);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each call creates a new controller and sets the listener before execute, so the result comes
	 * back through onPostExecute.
	 */
	public void sendRequest() {
		DialogUtil.showBufferDialog(context);
		if (!NetUtil.isCheckNetAvailable(context)) {
			DialogUtil.dismissBufferDialog();
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			controller = new WeekMeetingController();
			controller.setListener(this);
			controller.execute();
		}
	}

	@Override
	public void onPostExecute(String result) {
		DialogUtil.dismissBufferDialog();
		// Both a null and an empty result count as a failed request.
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(context, "数据访问异常", Toast.LENGTH_SHORT).show();
		} else {
			String news_content = "<style>p{display: block;text-indent: 2em;line-height: 150%;font-weight:normal;}</style><p>"
					+ result + "</p>";
			// With a null base URL the page is loaded as about:blank, so relative links in the
			// content have nothing to resolve against.
			content.loadDataWithBaseURL(null, news_content, "text/html",
					"utf-8", null);
		}
	}

	@Override
	protected void findView() {
		// context has to be set here, before setupView calls sendRequest, which passes it to the
		// dialog and the network check.
		context = this;
		back = (ImageView) findViewById(R.id.iv_logout);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.new_cate);
		content = (WebView) findViewById(R.id.meeting_content);
	}

	@Override
	protected void setupView() {
		tv_title.setText("每周会议");
		back.setImageResource(R.drawable.back);
		content.setFocusable(false);
		content.setFocusableInTouchMode(false);
		SetWebView.getInstance().configWebViews(content, this);
		sendRequest();
	}

	@Override
	protected void setOnClickListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
