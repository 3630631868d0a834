/*
 * Lets the user choose a date range and either the consume or the recharge type, then opens the
 * details screen with them. Both dates are shown as text in their fields. One DatePicker edits
 * whichever field isStart selects and writes each change back into it. The query button checks the
 * range length with checkTime and the order of the dates before passing begin, end, type code and
 * page "1" to BalanceEnquiryDtailsActivity.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.utils.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 查询条件页面
 *
 */
public class BalanceEnquiryActivity extends BaseActivity implements View.OnClickListener {

	
	//查询按钮
	private ImageView iv_queryBtn;
	//返回按钮
	private ImageView iv_cancel;
	//标题
	private TextView tv_title;
	//开始和结束日期
	private TextView tv_StartTime,tv_EndTime;
	private LinearLayout ll_StartTime,ll_EndTime;
	//消费 / 充值
	private RadioButton consume,recharge;
	private DatePicker datePicker;
	private boolean isStart = true;
	/**
	 * Sent as findType: CONSUME when the consume button is checked, otherwise RECHARGE.
	 */
	protected final static String CONSUME="1210";
	protected final static String RECHARGE="1130";
	boolean picker = true;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			int year = msg.arg1;
			int month = msg.arg2;
			int day = (Integer) msg.obj;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout is set first, then views are looked up, filled and wired; initContent and
		// setOnClickListener need the views findView assigns.
		setContentView(R.layout.activity_balance_enquiry);
		super.onCreate(savedInstanceState);
		findView();
		initContent();
		setOnClickListener();
	}

	/**
	 * The start date comes from formatFrontDate and the end date is today. The picker opens on the
	 * start date because isStart starts true.
	 */
	private  void initContent(){
		tv_title.setText("\u67e5\u8be2\u6761\u4ef6");
		tv_StartTime.setText(AppUtil.getInstance().formatFrontDate());
		tv_EndTime.setText(AppUtil.getInstance().formatDate(new Date()));
		String mStrDate=tv_StartTime.getText().toString();
		initDateTime(mStrDate,tv_StartTime);
		
	}
	

	
	/**
	 * 用给定日期初始化日期选择器
	 */
	private void initDateTime(String mStrDate,TextView tv_time) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(mStrDate));
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (March gives 2), which is the form DatePicker.init
			// expects.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			initDatePicker(year, month, day,tv_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ID
	 */
	protected void findView() {
		tv_title=(TextView) findViewById(R.id.new_cate);
		iv_cancel=(ImageView) findViewById(R.id.iv_logout);
		iv_cancel.setImageResource(R.drawable.back);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		iv_queryBtn=(ImageView) findViewById(R.id.iv_queryBtn);
		tv_StartTime=(TextView) findViewById(R.id.tv_StartTime);
		tv_EndTime=(TextView) findViewById(R.id.tv_EndTime);
		ll_StartTime=(LinearLayout) findViewById(R.id.ll_StartTime);
		ll_EndTime=(LinearLayout) findViewById(R.id.ll_EndTime);
		consume=(RadioButton) findViewById(R.id.balance_consume);
		recharge=(RadioButton) findViewById(R.id.balance_recharge);
		datePicker=(DatePicker) findViewById(R.id.datepicker);
		// Consume is the default type, so a query without any choice sends CONSUME.
		consume.setChecked(true);
	}

	@Override
	protected void setupView() {	
	}

	@Override
	protected void setOnClickListener() {
		iv_cancel.setOnClickListener(this);
		iv_queryBtn.setOnClickListener(this);
		ll_StartTime.setOnClickListener(this);
		ll_EndTime.setOnClickListener(this);
		consume.setOnClickListener(this);
		recharge.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择开始日期
		case R.id.ll_StartTime:
			// isStart decides which field the picker writes to. The picker is re-initialised with
			// that field's current date.
			isStart = true;
			initDateTime(tv_StartTime.getText().toString(),tv_StartTime);
			ll_EndTime.setBackgroundResource(R.color.transparent);
			ll_StartTime.setBackgroundResource(R.color.text_select_bg);
			break;
		//选择结束日期
		case R.id.ll_EndTime:
			isStart = false;
			initDateTime(tv_EndTime.getText().toString(),tv_EndTime);
			ll_StartTime.setBackgroundResource(R.color.transparent);
			ll_EndTime.setBackgroundResource(R.color.text_select_bg);
			break;
		case R.id.balance_consume:
			consume.setChecked(true);
			
			break;
		case R.id.balance_recharge:
			recharge.setChecked(true);
			break;
		case R.id.iv_queryBtn:{
			String dateBegin=tv_StartTime.getText().toString();
			String dateEnd=tv_EndTime.getText().toString();
			
			// checkTime returns true for ranges over 31 days, and the query stops with a toast.
			if(checkTime(dateBegin,dateEnd)){
				Toast.makeText(this, "\u4eb2 \uff0c\u8bf7\u786e\u8ba4\u65f6\u95f4\u6bb5\u4e3a\u4e00\u4e2a\u6708", Toast.LENGTH_SHORT).show();
				return;
			}
			java.sql.Date beginDate= java.sql.Date.valueOf(dateBegin);
			java.sql.Date endDate= java.sql.Date.valueOf(dateEnd);
			// Equal begin and end dates pass; only a begin date after the end date is rejected.
			if(beginDate.after(endDate)){
				Toast.makeText(this, R.string.Start_date_must_beless_than_end_date, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this,BalanceEnquiryDtailsActivity.class);
			intent.putExtra("dateBegin", dateBegin);
			intent.putExtra("dateEnd", dateEnd);
			intent.putExtra("findType", consume.isChecked()?CONSUME:RECHARGE);
			intent.putExtra("page","1");
			startActivity(intent);
			break;
		}
		case R.id.iv_logout:
			finish();
			break;
		default:
			break;
		}

	}

	private void initDatePicker(int year, int month, int day,final TextView tv_time) {
		// Each init replaces the previous listener; the listener checks isStart when the date
		// changes, not tv_time, to decide which field to update.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			// This constructor takes the year minus 1900 and a zero-based month, the same form the
			// picker reports in monthOfYear.
			Date date = new Date(year-1900,monthOfYear,dayOfMonth);
			if(isStart){
				tv_StartTime.setText(AppUtil.getInstance().formatDate(date));
			}else{
				tv_EndTime.setText(AppUtil.getInstance().formatDate(date));
			}
			}
		});
	}
	
	// 时间段超过31天时返回 true
	boolean checkTime(String dateBegin, String dateEnd) {
		// The day count is truncated: a 32-day gap returns true and a 31-day gap false. A begin
		// after the end gives a negative count and false, and text that fails to parse also
		// returns false.
		boolean flag=false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date now=df.parse(dateEnd);
			Date date=df.parse(dateBegin);
			long days=(now.getTime()-date.getTime())/(24*60*60*1000);
			if(days>31)flag = true;
				
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;	
		}
}
