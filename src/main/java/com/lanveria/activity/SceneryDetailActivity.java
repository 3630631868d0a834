/*
 * Full-screen picture viewer that gets a list of picture maps and a start index from the intent
 * extras and shows them in a multi-touch gallery, with an "n/total" label kept in step with the
 * selected picture. The extras must be read before the adapter is attached, because every adapter
 * method reads picList.
 */
package com.lanveria.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.utils.MulitPointTouchGallery;
import com.lanveria.utils.MulitPointTouchImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 景点介绍详细页
 */
public class SceneryDetailActivity extends BaseActivity {

	private ImageView head_detail_back;
	private MulitPointTouchGallery  web_grallery;
	private LinkedList<View> viewList = new LinkedList<View>();
	private TextView page;

	private List<?> picList;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_scenery);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		findViewById(R.id.new_cate).setVisibility(View.GONE);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		web_grallery = (MulitPointTouchGallery) this
				.findViewById(R.id.web_grallery);
		page = (TextView) this.findViewById(R.id.media_item_page);

		head_detail_back = (ImageView) findViewById(R.id.iv_logout);
		head_detail_back.setImageResource(R.drawable.back);
	}

	@Override
	protected void setupView() {
		// Must run before setAdapter, since getCount and getView read picList.
		getExtra();
		web_grallery.setVerticalFadingEdgeEnabled(false);
		web_grallery.setHorizontalFadingEdgeEnabled(false);
		web_grallery.setAdapter(new imageAdapter());
		// Opens on the picture that was tapped; the page label is filled by the item-selected
		// listener, not here.
		web_grallery.setSelection(position);
		head_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getExtra() {
		// Each element is later cast to HashMap<String, String> and read under the key "pic", so
		// the sender must put maps of that shape here.
		picList = getIntent().getExtras().getParcelableArrayList("picList");
		position = getIntent().getExtras().getInt("position");
	}

	@Override
	protected void setOnClickListener() {
		
		web_grallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowID) {
				// Gallery positions are zero-based, so the third of ten pictures shows "3/10".
				page.setText(new StringBuilder().append(position + 1)
						.append("/").append(picList.size()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Serves picList to the gallery; an item's id is its position.
	 */
	class imageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated for every position
			convertView = LayoutInflater.from(SceneryDetailActivity.this)
					.inflate(R.layout.item_gallery, null);
			MulitPointTouchImageView imgView = (MulitPointTouchImageView) convertView
					.findViewById(R.id.imgImageView);
			// The entry's "pic" value is the URL the image view loads; an entry without that key
			// passes null.
			imgView.setImgUrl(((HashMap<String, String>) picList.get(position))
					.get("pic"));
			return convertView;
		}

	}
}
