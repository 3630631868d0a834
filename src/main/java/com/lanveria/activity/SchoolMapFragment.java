/*
 * Screen with two labels placed over a map image; tapping one opens MapIndexActivity with the
 * extra "islocal" set to true or false. Each label's position is scaled from coordinates on an
 * 800-unit-high design onto the usable screen size. onCreate measures that size, and onCreateView
 * uses it for the margins. The constructor puts the sliding menu into full-screen touch mode while
 * this fragment is in use.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.utils.ScreenUtil;
import com.slidingmenu.lib.SlidingMenu;

public class SchoolMapFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private SlidingMenu menu;
	private View view;
	private Intent intent;
	@SuppressWarnings("unused")
	private int width, heigth;
	private TextView button01, button02;

	public SchoolMapFragment(Context context, SlidingMenu menu) {
		this.context = context;
		this.menu = menu;
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps these fields, including the constructor's context and menu,
		// across configuration changes.
		setRetainInstance(true);
		width = ScreenUtil.getInstance().getScreenWidth(context);
		heigth = ScreenUtil.getInstance().getScreenHeight(context);
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// Usable height is the screen height minus the status bar and a fixed 50 px; for example
		// 1280 - 50 - 50 = 1180.
		heigth = heigth - 50 - statusBarHeight;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_mapchooice, null);
		button01 = (TextView) view.findViewById(R.id.local_school);
		button02 = (TextView) view.findViewById(R.id.contant_school);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These are the sizes declared in the layout: pixel values, or the negative constants for
		// wrap or match.
		float btnW = button01.getLayoutParams().width;
		float btnH = button01.getLayoutParams().height;
		// Top margin places the button's top so that the button ends at design y 442 of 800,
		// scaled; with btnH 42 and heigth 1180, (400 / 800) * 1180 = 590.
		int b1h = (int) (((442 - btnH) / 800) * heigth);
		// Centres the first label at 11/30 of the width; with width 720 and btnW 100 the margin is
		// 264 - 50 = 214.
		int b1w = (int) (11 / 30.0f * width - btnW / 2.0f);
		lp.setMargins(b1w, b1h, 0, 0);
		button01.setLayoutParams(lp);

		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int b2h = (int) (((357 - btnH) / 800) * heigth);
		// Centres the second label at two thirds of the width; with width 720 and btnW 100 the
		// margin is 720 - 240 - 50 = 430.
		int b2w = (int) (width - Float.valueOf(width) / 3f - btnW / 2.0f);
		lps.setMargins(b2w, b2h, 0, 0);
		button02.setLayoutParams(lps);

		button01.setOnClickListener(this);
		button02.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both labels open the same activity; only the "islocal" flag tells the local school from
		// the other.
		switch (v.getId()) {
		case R.id.contant_school:
			intent = new Intent(context, MapIndexActivity.class);
			intent.putExtra("islocal", false);
			startActivity(intent);
			break;
		case R.id.local_school:
			intent = new Intent(context, MapIndexActivity.class);
			intent.putExtra("islocal", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
