/*
 * Shows an intro pager of three full-bleed images and a final inflated page, then leaves for
 * MainActivity. Leaving is done by intentOrFinish, which is reached by tapping the final page's
 * button, swiping left on the final page, or the TURNING_NEXT handler running past the last page.
 * It writes the "help" preference flag, starts MainActivity and finishes, and the isFirst guard
 * makes it act only once.
 */
package com.lanveria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.lanveria.R;
import com.lanveria.adapter.ViewPageAdapter;
import com.lanveria.utils.MyLayout;

import java.util.LinkedList;

public class HelpActivity extends Activity {
	/**
	 * Each handled TURNING_NEXT schedules the next one 3000 ms later while tempScroll is false.
	 */
	private static final int TURNING_NEXT = 100;  //自动翻页消息
	private ViewPager vp_help;
	private ViewPageAdapter mAdapter;
	private LinkedList<View> imageViews;
	private MyLayout myLayout;
	private SharedPreferences shared;
	private boolean isFirst=true;
	private float startX;
	/**
	 * Counts page selections and is also used as the next page index for auto paging.
	 */
	private int num = 0;
	private boolean tempScroll=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		setupView();
		setListener();
	}
	private void setupView() {
		initViewPage();
		mAdapter = new ViewPageAdapter(imageViews);
		vp_help.setAdapter(mAdapter);
		vp_help.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// This also runs for setCurrentItem calls from the handler, so num can go up twice
				// per auto step.
				num++;
			}
		});
	}
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case TURNING_NEXT:
				// With four pages, num values up to 4 are passed to setCurrentItem; any larger
				// value leaves the guide.
				if (num<=imageViews.size()) {
					vp_help.setCurrentItem(num);
					if(!tempScroll) {
						num++;
						handler.sendEmptyMessageDelayed(TURNING_NEXT, 3000);
					}
				}else{
					intentOrFinish();
				}	
				break;

			default:
				break;
			}
		}
	};
	private void initViewPage() {
		int[] res={R.drawable.help1,R.drawable.help2,R.drawable.help3};
		imageViews = new LinkedList<View>();
		for (int i = 0; i < res.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(res[i]);
			iv.setScaleType(ScaleType.CENTER_CROP);
			imageViews.add(iv);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.help_last, null);
		ImageView iv=(ImageView) view.findViewById(R.id.right_now_iv);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFirst) {
					intentOrFinish();
				}
			}
		});
		imageViews.add(view);
	}
	private void setListener() {
        //对最后VIEW，设置触摸监听，完成打开APP的目的
		imageViews.get(imageViews.size()-1).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					if (startX > event.getX()) {
						intentOrFinish();
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	private void intentOrFinish() {
		// Several move events or clicks can arrive before finish takes effect; clearing isFirst
		// keeps MainActivity from starting twice.
		if(isFirst) {
			changeShared();
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			isFirst=false;
			finish();
		}
	}
	/**
	 * 第一次安装好之后,我们要改变sharedPreference中的枚举值，这样下次启动,就不会在执行这个activity中了
	 */
	void changeShared(){
		// Writes 1 under key "helpfalg" in the private "help" file; commit writes synchronously.
		shared=getSharedPreferences("help", MODE_PRIVATE);
		Editor editor=shared.edit();
		editor.putInt("helpfalg", 1);
		editor.commit();
	}
	private void initView() {
		vp_help=(ViewPager) findViewById(R.id.help_viewpage);
		myLayout=(MyLayout) findViewById(R.id.mylayout);
		myLayout.setChild_viewpager(vp_help);
	}
}
