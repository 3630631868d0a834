/*
 * Shows one address-book entry received in the "AddressInfo" extra, with a tappable row for each
 * phone number. onCreate binds the views, reads the entry, then fills the text fields and calls
 * setConvertView once for bbtel and once for hmtel. setConvertView splits each slash-separated
 * field and inflates one row per number into tele_group. Each row gets its own callListener, which
 * dials that number with a 010 prefix.
 */
package com.lanveria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.model.AddressBookEntity;

public class AddressBookDetailActivity extends Activity implements View.OnClickListener{
	private TextView name;
	private TextView gw;
	private TextView dzyj;
	private TextView bh;
	private TextView tele;
	/** 电话组 */
	private LinearLayout tele_group;
	private TextView title;
	private ImageView back;
	
	private LinearLayout tele_call;
	private TextView typeName;
	
	private Context context;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adbook_detail);
		context = this;
		initView();
		getData();
		setData();
	}

	void initView(){
		title = (TextView) findViewById(R.id.new_cate);
		back = (ImageView) findViewById(R.id.iv_logout);
		title.setText(getResources().getString(R.string.address_book));
		back.setImageResource(R.drawable.back);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		name = (TextView) findViewById(R.id.adbook_detail_name);
		gw = (TextView) findViewById(R.id.adbook_detail_gw);
		dzyj = (TextView) findViewById(R.id.adbook_detail_dzyj);
		bh = (TextView) findViewById(R.id.adbook_detail_bh);
		tele_group = (LinearLayout) findViewById(R.id.adbook_tele_group);
		back.setOnClickListener(this);
	}
	
	/**
	 * Entry shown on this screen. When it is null, setData shows only the load-error toast and
	 * leaves every field empty.
	 */
	private AddressBookEntity entity;
	void getData(){
		// Bundle.get returns null when the key is absent, which setData reports as a load error.
		entity = (AddressBookEntity) getIntent().getExtras().get("AddressInfo");
	}
	
	void setData(){
		if(entity == null) {
			Toast.makeText(context, getResources().getString(R.string.load_err),Toast.LENGTH_SHORT).show();
		}else{
			name.setText(entity.getOffice()+"");
			bh.setText(entity.getDepart_name()+"");
			gw.setText(entity.getUnit_name()+"");
			dzyj.setText(entity.getOffice()+"");
			
			setConvertView(entity.getBbtel(),1);
			setConvertView(entity.getHmtel(),2);
		}
		
	}

	/**
	 * Adds one row per slash-separated piece to tele_group. For example, "1234/5678" with type 1
	 * adds two rows labelled bbtel, showing "010-1234" and "010-5678". An empty or blank number
	 * adds nothing.
	 */
	void setConvertView(String number,int type){
		String[] teles = number.split("/");
		if(TextUtils.isEmpty(number.trim())){
			return;
		}
		for(int i = 0;i<teles.length;i++){
			if(TextUtils.isEmpty(teles[i].trim())){
				// A blank piece ends the loop, so "1234//5678" shows only 1234.
				break;
			}
			//获取电话组中每一项
			View view =getLayoutInflater().inflate(R.layout.address_booke_call_item, null);
			
			// These fields are overwritten on every pass, so after the loop they refer to the last
			// row added.
			tele_call = (LinearLayout) view.findViewById(R.id.adbook_detail_tele_call);
			typeName = (TextView) view.findViewById(R.id.adbook_detail_type);
			// Type 1 labels the row as bbtel, and any other type labels it as hmtel.
			if(type==1){
				typeName.setText(R.string.bbtel);
			}else{
				typeName.setText(R.string.hmtel);
			}
			tele = (TextView) view.findViewById(R.id.adbook_detail_tele);
			tele.setText("010-" + teles[i]);
			
			tele_call.setOnClickListener(new callListener(this, teles[i]));
			
			tele_group.addView(view);
		}
	}	
	/**
	 * 拨打电话的监听器
	 */
	public class callListener implements View.OnClickListener{

		private Context context;
		private String number;
		
		/**
		 * Keeps the raw piece for this one row, so each row dials its own number.
		 */
		public callListener(Context context,String number){
			this.context = context;
			this.number = number;
		}
		@Override
		public void onClick(View view) {
			if(TextUtils.isEmpty(number)){
				Toast.makeText(context, "请核对电话号码！", 300).show();
			}else{
				// The number is shown as "010-" plus the piece but dialed as "tel:010" plus the
				// piece. ACTION_CALL dials at once, which Android allows only with the CALL_PHONE
				// permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ "010" + number));
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logout:
			finish();
			break;
		case R.id.adbook_detail_tele_call:
			if(TextUtils.isEmpty(entity.getBbtel())){
				Toast.makeText(context, "请核对电话号码！", 300).show();
			}else{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ "010" + entity.getBbtel()));
				startActivity(intent);
			}
			break;
		}
	}
}
