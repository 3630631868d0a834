/*
 * Grid of school scenery pictures. When its view is created, it fetches category "0104" as JSON on
 * a worker thread and parses it into newsImg. It signals mHandler with success only when parsing
 * works and the code is "0". On success the handler turns the image entities into a list of maps
 * keyed "spic" and "pic" and sets a GridViewAdapter over it. Tapping a cell opens
 * SceneryDetailActivity with the whole list and the tapped index. newsImg is written by the worker
 * thread and read on the handler's thread after the message.
 */
package com.lanveria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.GridViewAdapter;
import com.lanveria.model.ImgsEntity;
import com.lanveria.model.NewsImgEntity;
import com.lanveria.service.CuebServices;
import com.lanveria.utils.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 校园风光
 * 
 * @ClassName: SchoolSceneryFrament
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class SchoolSceneryFrament extends Fragment {

	private Context context;
	private SlidingMenu menu;
	private View view;

	private GridView mGridView;
	private GridViewAdapter mGridViewAdapter;
	private NewsImgEntity newsImg;

	protected static final int GET_SCHOOL_SUCCESS = 1;
	protected static final int GET_SCHOOL_FAIL = 0;
	private ArrayList<HashMap<String, String>> picList;

	public SchoolSceneryFrament(Context context, SlidingMenu menu) {
		this.context = context;
		this.menu = menu;
		// Lets the sliding menu respond to drags anywhere on the screen while this fragment is
		// shown.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_schoolscenery, null);
		findView();
		setupView();
		return view;
	}

	private void findView() {
		mGridView = (GridView) view.findViewById(R.id.sight_index_gridView);
	}

	private void setupView() {
		// The grid has no items until the success message sets its adapter, so the click listener
		// only runs once picList is built.
		getSchoolScenery();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, SceneryDetailActivity.class);
				Bundle bundle = new Bundle();
				// HashMap is not Parcelable, so the raw cast gets the list past the generic bound
				// of putParcelableArrayList; the detail activity reads it back with
				// getParcelableArrayList.
				bundle.putParcelableArrayList("picList", (ArrayList) picList);
				// Grid cells and picList share the same order, so this index opens the detail view
				// on the tapped picture.
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
	}

	private void getSchoolScenery() {
		DialogUtil.showBufferDialog(context);
		new Thread() {
			public void run() {
				String result = CuebServices.getInstance().getStringResult(
						"0104");
				if (result != null) {
					Gson gson = new Gson();
					try {
						newsImg = gson.fromJson(result, NewsImgEntity.class);
					} catch (JsonParseException e) {
						newsImg = null; // not JSON
					}
					// Success requires both a parse result and the code "0"; any other code, text
					// that is not JSON, or a null result sends GET_SCHOOL_FAIL.
					if (newsImg != null && "0".equals(newsImg.getCode())) {
						mHandler.sendEmptyMessage(GET_SCHOOL_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(GET_SCHOOL_FAIL);
					}
				} else {
					mHandler.sendEmptyMessage(GET_SCHOOL_FAIL);
				}
			}
		}.start();
	}

	// Builds one map per image entity, in the same order, so three entities give three maps; the
	// detail view reads only "pic".
	private void getPicList() {
		picList = new ArrayList<HashMap<String, String>>();
		ImgsEntity[] newImgs = newsImg.getData();
		for (int i = 0; i < newsImg.getData().length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			ImgsEntity img = newImgs[i];
			map.put("spic", img.getSpic());
			map.put("pic", img.getPic());
			picList.add(map);
		}
	}

	private void setSchoolSceneryView() {
		getPicList();
		if (picList != null) {
			mGridViewAdapter = new GridViewAdapter(context, picList);
			mGridView.setAdapter(mGridViewAdapter);
		} else {
			Toast.makeText(context, "暂无数据", 300).show();
		}
	}

	// A Handler built without arguments runs on the looper of the thread that creates it, and this
	// is where the views are updated.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SCHOOL_FAIL:
				DialogUtil.dismissBufferDialog();
				Toast.makeText(context, "亲 ！请求失败！", 300).show();
				break;
			case GET_SCHOOL_SUCCESS:
				DialogUtil.dismissBufferDialog();
				// No break follows, so control falls through to default, which only breaks.
				setSchoolSceneryView();
			default:
				break;
			}
		};
	};

}
