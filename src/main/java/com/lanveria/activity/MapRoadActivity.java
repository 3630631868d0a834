/*
 * Lets the user enter a start and a destination and pick how to travel, then returns both to the
 * calling activity as a result. The start field is prefilled with one of two campus names, chosen
 * by the "islocal" extra. Each of the three mode buttons finishes with RESULT_OK and the extras
 * "type", "start" and "end": type 1 is driving, 0 is transit and 2 is walking. The back icon
 * finishes without setting a result.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;

public class MapRoadActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private EditText 	cipe_car_start,
						cipe_car_end;
	private Button 	cipe_car_drive,
					cipe_car_transit,
					cipe_car_walk;
	private Intent intent;
	private ImageView back;
	private TextView title;
	private String start_tv,
					end_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_maproad);
		super.onCreate(savedInstanceState);
		context = this;
	}
	
	@Override
	protected void findView() {
		title =(TextView)findViewById(R.id.new_cate);
		back = (ImageView)findViewById(R.id.iv_logout);
		back.setImageResource(R.drawable.back);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		title.setText("公交路线");
		cipe_car_start = (EditText)findViewById(R.id.cipe_car_start);
		cipe_car_end = (EditText)findViewById(R.id.cipe_car_end);
		cipe_car_drive = (Button)findViewById(R.id.cipe_car_drive);
		cipe_car_transit = (Button)findViewById(R.id.cipe_car_transit);
		cipe_car_walk = (Button)findViewById(R.id.cipe_car_walk);
		
		back.setOnClickListener(this);
	}
	
	@Override
	protected void setupView() {
		// A missing "islocal" extra reads as false, so the second campus name is the default.
		boolean isLocal = getIntent().getBooleanExtra("islocal", false);
		if (isLocal) {
			cipe_car_start.setText("首都经济贸易大学西校区");
		}else {
			cipe_car_start.setText("首都经济贸易大学(红庙校区)");
		}
	}

	@Override
	protected void setOnClickListener() {
		cipe_car_drive.setOnClickListener(this);
		cipe_car_transit.setOnClickListener(this);
		cipe_car_walk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Going back does not need the route fields
		if (v.getId() == R.id.iv_logout) {
			finish();
			return;
		}
		// Trimming makes a field that holds only spaces count as empty in the check below.
		start_tv = cipe_car_start.getText().toString().trim();
		end_tv = cipe_car_end.getText().toString().trim();
		
		// If either field is empty, the activity only shows a toast and stays open, and no result
		// is set.
		if (TextUtils.isEmpty(start_tv)||TextUtils.isEmpty(end_tv)) {
			Toast.makeText(context, "请输入出发地或目的地", Toast.LENGTH_SHORT).show();
		}else {
			switch (v.getId()) {
			case R.id.cipe_car_drive:
				startIntent(1);
				break;
			case R.id.cipe_car_transit:
				startIntent(0);
				break;
			case R.id.cipe_car_walk:
				startIntent(2);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Stores the result on the intent field and then finishes, so the caller's result handler gets
	 * the chosen mode and both trimmed strings.
	 */
	void startIntent(int tag){
		intent = new Intent();
		intent.putExtra("type", tag);
		intent.putExtra("start", start_tv);
		intent.putExtra("end", end_tv);
		setResult(RESULT_OK, intent);
		finish();
	}
}
