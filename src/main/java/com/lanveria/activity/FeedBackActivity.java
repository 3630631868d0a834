/*
 * Sends a feedback form through FeedBackController, which this activity runs twice with different
 * type tags. setupView starts a "column" request that fills the question-type spinner, and the
 * submit button starts a request with a null type. Both replies come back through onPostExecute,
 * which uses the type to tell them apart. The "column" reply is kept in map so the submission can
 * send the type id that matches the spinner position, and submitting is refused until it arrives.
 */
package com.lanveria.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.controller.FeedBackController;
import com.lanveria.controller.FeedBackController.FeedBackListener;
import com.lanveria.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener,
		FeedBackListener {
	
	private EditText theme;
	private EditText name;
	private EditText phone ;
	private EditText content ;
	private EditText email ;
	private TextView submit;//提交按钮
	private Spinner spinner;
	private FeedBackController controller;
	private ArrayAdapter<String> adapter;
	private List<String> list;
	/**
	 * Reply of the "column" request: "names" and "ids" are comma-separated lists whose entries
	 * line up by index.
	 */
	private Map<String,String> map;
	/**
	 * Selected spinner index, used to pick the matching entry in map's "ids".
	 */
	private int position=0;
	private String theme_str;
	private String name_str;
	private String phone_str;
	private String email_str;
	private String content_str;
	/**
	 * Set in findView and used by the validation toasts.
	 */
	private Context context;
	private TextView title;
	private ImageView back_left ,right_menuimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
	}
	
	void initView(){
		title = (TextView) findViewById(R.id.new_cate);
		back_left=(ImageView)findViewById(R.id.iv_logout);
		title.setText(getResources().getString(R.string.feedback));
		theme = (EditText) findViewById(R.id.feedback_theme);
		name = (EditText) findViewById(R.id.feedback_name);
		phone = (EditText) findViewById(R.id.feedback_phoneNum);
		content = (EditText) findViewById(R.id.feedback_content);
		email = (EditText) findViewById(R.id.feedback_email);
		submit = (TextView) findViewById(R.id.feedback_submit);
		right_menuimg = (ImageView) findViewById(R.id.right_menuimg);
		right_menuimg.setVisibility(View.GONE);
		//问题类型
		spinner = (Spinner) findViewById(R.id.feedback_type);
		title.setText(R.string.feedback);
		back_left.setImageResource(R.drawable.back);
		back_left.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_submit:
				theme_str = theme.getText().toString();
				name_str = name.getText().toString();
				phone_str = phone.getText().toString();
				content_str = content.getText().toString();
				email_str = email.getText().toString();				
				// The toast only appears when both fields are empty; filling either one lets the
				// submission continue.
				if(TextUtils.isEmpty(theme_str)&&TextUtils.isEmpty(content_str)){
					Toast.makeText(this,"标题和内容为必填项！", Toast.LENGTH_SHORT).show();
				}else if(map == null){ // 问题类型还没有加载到
					Toast.makeText(this, R.string.load_err, Toast.LENGTH_SHORT).show();
				}else{
				// An empty email passes checkEmail, so email is optional; a malformed one shows a
				// toast and nothing is sent.
				if (checkEmail(email_str)) {
						AppUtil appUtil = AppUtil.getInstance();
						// A null type marks this as a submission, so onPostExecute treats the reply
						// as a message and finishes.
						controller = new FeedBackController(this, null);
						controller.setListener(this);
						// Arguments go in this order: theme, name, content, type id, email, phone.
						// Text fields go through AppUtil's encoder, but the id is sent as is, e.g.
						// ids "3,7,9" with position 1 sends "7".
						controller.execute(appUtil.encoder(theme_str),
								appUtil.encoder(name_str),
								appUtil.encoder(content_str),
								map.get("ids").split(",")[position],
								appUtil.encoder(email_str),
								appUtil.encoder(phone_str));
					  }
				}
					break;
			case R.id.iv_logout:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 邮箱格式验证
	 */
	public boolean checkEmail(String email) {
		// Starts true so empty input counts as valid.
		boolean flag = true;
		if (!TextUtils.isEmpty(email)) {
			// Accepts a local part of letters, digits, "_", "-" or ".", then "@", then either
			// dotted domain labels or a bracketed three-number prefix, and ends with a 2–4 letter
			// suffix or a 1–3 digit number with an optional "]".
			String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(email);
			if (m.matches()) {
				return true;
			}
			Toast.makeText(context, "您输入的邮箱有误！", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	public boolean checkPhone(String phone) {
		boolean flag = true;
		if (!TextUtils.isEmpty(phone)) {
			// Needs 11 characters: 1, then 3, 5 or 8, a second digit limited by its character
			// class (15 may not be followed by 4), then eight digits.
			String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(phone);
			if (m.matches()) {
				return true;
			}
			Toast.makeText(context, "电话号码有误！", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 网络异步处理方法
	 * 
	 * @param result
	 *            网络数据
	 * @param type
	 *            请求类型
	 */

	@Override
	public void onPostExecute(Map<String, String> result, String type) {
		// A null result from either request shows the load error; map stays null after a failed
		// "column" request, which keeps submit blocked.
		if (result == null) {
			Toast.makeText(this, getResources().getString(R.string.load_err), Toast.LENGTH_SHORT).show();
		} else {
			// list is the same object the spinner adapter holds, so refilling it in place and
			// calling notifyDataSetChanged updates the spinner.
			if (type != null && type.equals("column")) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				map = result;
				list.clear();
				for (String item : result.get("names").split(",")) {
					list.add(item);
				}
				adapter.notifyDataSetChanged();
			} else {
				// Any non-null reply that is not tagged "column" is treated as the submit reply:
				// its "message" is shown and the screen closes.
				Toast.makeText(FeedBackActivity.this, result.get("message"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void findView() {
		context = this;
		initView();
	}

	@Override
	protected void setupView() {
		if (list == null)
			list = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Loads the question types with no arguments; the reply fills map and the spinner.
		controller = new FeedBackController(this, "column");
		controller.setListener(this);
		controller.execute(new String[0]);
	}

	@Override
	protected void setOnClickListener() {
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only the index is kept; the id is looked up at submit time.
				FeedBackActivity.this.position = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}
}
