/*
 * Shows either a class timetable or a score report as HTML in a WebView, depending on the
 * "category" intent extra ("0401" or "0402"). setupView sets the labels, fills five academic-year
 * strings and a default term, then calls getData. getData fetches on a background thread, stores
 * the result in fields and posts a message code to mHandler, which switches between the WebView
 * and the error layout on the main thread. A popup with two lists changes the tempYear and
 * tempTerm indexes, and its confirm button passes the chosen year string back into getData.
 */
package com.lanveria.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.ScreenUtil;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教务系统里面的 (我的课表 成绩查询)
 */
public class EduSystemActivity extends BaseActivity{
	/**
	 * Message codes the worker thread in getData posts to mHandler; only these two are handled.
	 */
	protected static final int GET_INFO_FAIL = 1;
	protected static final int GET_INFO_SUCCESS = 2;
	private TextView head_text;
	private TextView tv_click;
	private TextView tv_sift;
	private TextView tv_markedWords;
	private ImageView cancel;
	private Button selected;
	private WebView wv_edu;
	private LinearLayout includ_err;

	/**
	 * Index into years; 0 is the newest academic year, and the list clicks in the popup change it.
	 */
	private int tempYear;
	/**
	 * Index into terms (0 or 1); requests send tempTerm+1, so the server gets term 1 or 2.
	 */
	private int tempTerm;
	/**
	 * Filled once by initContent with five year-range strings, newest first, and shared by the
	 * label, the popup list and the confirm request.
	 */
	private String[] years=new String[5];
	private String[] terms={"上学期","下学期"};
	private Dialog dialog;
	private DialogAdapter mAdapter;
	/**
	 * Written by the worker thread before it posts a message, so the handler sees jsonObject and
	 * content from the same run.
	 */
	private JSONObject jsonResult;
	private JSONObject jsonObject;
	private String category;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edusystem);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void findView() {
		head_text = (TextView) findViewById(R.id.head_text);
		tv_sift = (TextView) findViewById(R.id.tv_sift);
		tv_markedWords = (TextView) findViewById(R.id.tv_markedWords);
		tv_click = (TextView) findViewById(R.id.tv_click);
		cancel = (ImageView) findViewById(R.id.cancel);
		wv_edu = (WebView) findViewById(R.id.wv_edu);
		includ_err = (LinearLayout) findViewById(R.id.includ_err);
		selected=(Button) findViewById(R.id.selected);
	}

	@Override
	protected void setupView() {
		// category decides every branch below; any other value leaves the labels unset and sends
		// no request, so getData posts GET_INFO_FAIL unless an earlier result is still stored.
		category=getIntent().getExtras().getString("category");
		if (category.equals("0401")) {
			head_text.setText(R.string.wdkb);
			selected.setText(R.string.kbcx);
		} else if(category.equals("0402")) {
			head_text.setText(R.string.cjcx);
			selected.setText(R.string.xqxz);
		}
		initContent();
		// The first load sends an empty year string, so only the term index goes to the server
		// even though tv_sift shows a year.
		getData("");
		
	}
	/**
	 *   初始化dialog中的内容数据
	 */
	private void initContent() {
		// Calendar.MONTH is zero-based, so 1<month<9 covers March through September. For the
		// timetable that gives tempTerm 1 (下学期), otherwise 0; the score branch below flips it, so
		// in May (month 4) the timetable shows 下学期 and scores show 上学期.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		if(1<month&&month<9){
			tempTerm = 1;
		}else{
			tempTerm = 0;
		}
		tempYear=0;
		// For current year Y, years[0] is "Y-(Y+1)" and years[4] is "(Y-4)-(Y-3)".
		for (int i = 0; i < years.length; i++) {
			years[i] = (year - i) +"-"+ (year - i + 1);
		}
		
		if(category.equals("0401")) {
			tv_sift.setText(new StringBuilder()
			.append(years[tempYear]).append(terms[tempTerm]));
		}else if (category.equals("0402")) {
			if(1<month&&month<9){
				tempTerm = 0;
			}else{
				tempTerm = 1;
			}
			tv_sift.setText(new StringBuilder()
			.append(years[tempYear]).append(terms[tempTerm]));
			System.out.println("---+--"+years[tempYear]);
		}
	}
	/**
	 * Each call shows the buffer dialog and starts a new thread; the dialog is dismissed only by
	 * mHandler or onDestroy.
	 */
	private void getData(final String year) {
		DialogUtil.showBufferDialog(this);
		new Thread(){

			@Override
			public void run() {
				try {
					if(category.equals("0401")) {
						jsonResult=CuebServices.getInstance().getSchedulInfo(year, tempTerm+1);
					}else if (category.equals("0402")) {
						System.out.println("--year-------");
						jsonResult=CuebServices.getInstance().getScoreInfo(year, tempTerm+1);
					}
					System.out.println("===jsonResult=="+jsonResult);
					// Success needs a non-null result whose "code" is "0"; a missing "code",
					// "data" or "content" key throws JSONException, which also ends in
					// GET_INFO_FAIL.
					if(jsonResult!=null&&jsonResult.getString("code").equals("0")) {
						jsonObject=(JSONObject) jsonResult.get("data");
						content=jsonObject.getString("content");
						// content is stored before the message is sent because the handler reads
						// the field, not the message.
						mHandler.sendEmptyMessage(GET_INFO_SUCCESS);
					}else {
						mHandler.sendEmptyMessage(GET_INFO_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_INFO_FAIL);
				}
			}

		}.start();
	}

	@Override
	protected void setOnClickListener() {
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The retry text reloads with an empty year, whatever year was confirmed in the popup.
		tv_click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData("");
			}
		});
		selected.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	/**
	 *   显示dialog
	 */
	private void showDialog() {
		// A new dialog is built on every click, anchored top-right and shifted 120 px across and
		// 50 px down.
		dialog = new Dialog(EduSystemActivity.this,R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(EduSystemActivity.this).inflate(R.layout.dialog_sift, null);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		dialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		layoutParams.x = 120;// 设置x坐标
		layoutParams.y = 50;// 设置y坐标
		dialog.setContentView(view,layoutParams);
		dialog.show();
		// The size is set after show() and picked by screen width: 1080 or wider gives 800x1100,
		// 720–1079 gives 450x670, 540–719 gives 420x670, and anything narrower gives 350x670.
		if(ScreenUtil.getInstance().getScreenWidth(this)>=1080) {
			System.out.println("------");
			dialog.getWindow().setLayout(800, 1100);
		}else if(ScreenUtil.getInstance().getScreenWidth(this)>=720) {
			dialog.getWindow().setLayout(450, 670);
		}else if(ScreenUtil.getInstance().getScreenWidth(this)>=540) {
			dialog.getWindow().setLayout(420, 670);
		}else {
			dialog.getWindow().setLayout(350, 670);
		}
		initDialog(view);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
	}
	/**
	 *   初始化Dialog里面的内容
	 */
	private void initDialog(View view) {
		final ListView lv_month = (ListView) view.findViewById(R.id.lv_month);
		final ListView lv_year = (ListView) view.findViewById(R.id.lv_year);
		ImageView confirm=(ImageView) view.findViewById(R.id.iv_confirm);
		// mAdapter ends up holding the term adapter. The "年" suffix is never shown; getView only
		// uses it to tell the year list from the term list.
		mAdapter = new DialogAdapter(EduSystemActivity.this,years,"年");
		lv_year.setAdapter(mAdapter);
		mAdapter = new DialogAdapter(EduSystemActivity.this,terms,"");
		lv_month.setAdapter(mAdapter);
		lv_month.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The index changes on tap, before confirm, so closing the popup without
				// confirming still keeps the new term for later loads. Only the rows currently on
				// screen are cleared.
				tempTerm = position;
				for (int i = 0; i < lv_month.getChildCount(); i++) {
					lv_month.getChildAt(i).setBackgroundDrawable(null);
				}
				v.setBackgroundResource(R.drawable.selected_bg1);
			}
		});
		lv_year.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				tempYear =position;
				for (int i = 0; i < lv_year.getChildCount(); i++) {
					lv_year.getChildAt(i).setBackgroundDrawable(null);
				}
				v.setBackgroundResource(R.drawable.selected_bg1);
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("---years[tempYear]-----"+years[tempYear]);
				// Confirm sends the chosen year string and updates the label from the same
				// indexes.
				getData(years[tempYear]);
				tv_sift.setText(new StringBuilder()
				.append(years[tempYear]).append(terms[tempTerm]));
				dialog.dismiss();
				
			}
		});
	}	

	/**
	 *   关闭加载对话框
	 */
	@Override
	protected void onDestroy() {
		// Dismissed here so the shared buffer dialog does not stay up after the activity is gone.
		DialogUtil.dismissBufferDialog();
		super.onDestroy();
	}
	
    /**
     *   设置dialog中的数据适配器
     */
    public class DialogAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
    	private String[] datas;
    	private String suffix;
        public DialogAdapter(Context context,String[] datas,String suffix) {
        	mInflater=LayoutInflater.from(context);
        	this.datas=datas;
        	this.suffix=suffix;
		}
        
		@Override
		public int getCount() {
			return datas.length;
		}
		
		@Override
		public Object getItem(int position) {
			return datas[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A fresh row is inflated every time, ignoring convertView, and it is highlighted when
		    // its position matches tempYear (year list) or tempTerm (term list).
		    convertView = mInflater.inflate(R.layout.item_dialog, null);
		    ViewHolder holder = new ViewHolder();
		    holder.tv = (TextView) convertView.findViewById(R.id.tv_dialog);
		    holder.tv.setTextColor(Color.WHITE);
			holder.tv.setText(datas[position]);
			if("年".equals(suffix)) {
				if(tempYear==position) {
					convertView.setBackgroundResource(R.drawable.selected_bg1);
				}
			}else {
				if(tempTerm==position) {
					convertView.setBackgroundResource(R.drawable.selected_bg1);
				}
			}
			return convertView;
		}
    }
    
    static class ViewHolder {
        TextView tv;//dialog的item
        @SuppressWarnings("unused")
		TextView tv_line;//dialog的分割线
    }
    
    /**
     * Created in a field initializer, so it runs on the activity's main thread and is where the
     * views are changed after the worker thread finishes.
     */
    private Handler mHandler =new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case GET_INFO_FAIL:
				DialogUtil.dismissBufferDialog();
				tv_markedWords.setText(R.string.load_err);
				wv_edu.setVisibility(View.GONE);
				includ_err.setVisibility(View.VISIBLE);
				break;
			case GET_INFO_SUCCESS:
				DialogUtil.dismissBufferDialog();
				// Shows the WebView and hides the error layout only when a previous failure had
				// hidden it.
				if(!wv_edu.isShown()) {
					wv_edu.setVisibility(View.VISIBLE);
					includ_err.setVisibility(View.GONE);
				}
				// The decoded text is written back into content; the one-argument decode uses the
				// platform default charset.
				content=URLDecoder.decode(content);
	    		wv_edu.getSettings().setBuiltInZoomControls(true);  //开启网页缩放
	    		wv_edu.getSettings().setUseWideViewPort(true);  //是网页进行自适应
	    		wv_edu.getSettings().setLoadWithOverviewMode(true);
	    		// The HTML is loaded with no base URL, so it cannot resolve relative links.
	    		wv_edu.loadDataWithBaseURL(null, content, "text/html","utf-8", null);
				break;

			default:
				break;
			}
    	}
    };
}
