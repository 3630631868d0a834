/*
 * Shows a map centred on one of two fixed points chosen by the boolean "islocal" extra, and plans
 * routes between named places. Tapping road launches MapRoadActivity for a result;
 * onActivityResult passes its type, start and end to routeSearch, and MKSearch answers through the
 * MKSearchListener callbacks implemented here. Driving and walking results draw the first route of
 * the first plan at once, while transit results are listed in a popup where tapping a row draws
 * that plan. BMapManager is created before the layout and is started, stopped and destroyed
 * alongside the MapView in the lifecycle methods.
 */
package com.lanveria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanveria.R;

import java.util.ArrayList;
import java.util.List;

public class MapIndexActivity extends Activity implements OnClickListener,
		MKSearchListener {
	private BMapManager mBMapMan = null;
	public static String MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	private ImageView back;
	private Button message;
	private TextView title, road;
	private MapView mMapView = null;
	private PopupWindow menu;

	/**
	 * The _X constants are used as latitude and the _Y constants as longitude; initView copies one
	 * pair into latx and longy.
	 */
	private static double BRANCH_Y = 116.482836;
	private static double BRANCH_X = 39.920231;
	private static double LOCAL_Y = 116.324821;
	private static double LOCAL_X = 39.848533;
	private static final String LOCATION = "北京";

	private double latx, longy;
	/**
	 * Tags the MapRoadActivity request so onActivityResult acts only on its reply.
	 */
	private static int REQUEST_CODE = 100;

	/**
	 * Read from the launching intent with a default of false, and forwarded unchanged to
	 * MapRoadActivity.
	 */
	private boolean isLocal;
	/**
	 * This is static so the static MyGeneralListener can show toasts. It always refers to the most
	 * recently created instance, and is cleared when that instance is destroyed.
	 */
	private static Context context;

	/**
	 * MKSearch提供搜索、查询建议、geo检索等功能
	 */
	private MKSearch mMKSearch = null;
	/**
	 * Overlays of the latest drawn result; each new result creates a fresh one.
	 */
	private TransitOverlay transitOverlay = null;
	private RouteOverlay routeOverlay = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// 使用地图sdk前需先初始化BMapManager.
		mBMapMan = new BMapManager(getApplication());
		// MyGeneralListener shows its toasts through the static context, which is why context is
		// assigned before init.
		mBMapMan.init(MAP_KEY, new MyGeneralListener());

		setContentView(R.layout.activity_mapindex);
		initView();
		initMap();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.new_cate);
		back = (ImageView) findViewById(R.id.iv_logout);
		road = (TextView) findViewById(R.id.road);
		// The shared title bar's right menu image is hidden and its left image becomes a back
		// button that finishes this screen.
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		message = (Button) findViewById(R.id.message);
		title.setText("校园地图");
		back.setImageResource(R.drawable.back);

		road.setVisibility(View.VISIBLE);

		road.setOnClickListener(this);
		back.setOnClickListener(this);
		message.setOnClickListener(this);

		// Without the extra the branch coordinates are used; with it true, the local ones.
		isLocal = getIntent().getBooleanExtra("islocal", false);
		if (!isLocal) {
			latx = BRANCH_X;
			longy = BRANCH_Y;
		} else {
			latx = LOCAL_X;
			longy = LOCAL_Y;
		}
	}

	public void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);

		MapController mMapController = mMapView.getController();
		// GeoPoint takes integer microdegrees, so 39.920231 * 1E6 becomes 39920231, with the cast
		// truncating any remaining fraction.
		GeoPoint point = new GeoPoint((int) (latx * 1E6), (int) (longy * 1E6));
		mMapController.setCenter(point);
		// Route results later replace this zoom level through zoomToSpan.
		mMapController.setZoom(20);

		// The location overlay is fed the fixed centre point rather than a device fix, so the
		// marker sits on the chosen point with direction 5.0.
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		LocationData locData = new LocationData();
		locData.latitude = latx;
		locData.longitude = longy;
		locData.direction = 5.0f;
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		// 让自己出先在中心点上
		mMapView.getController().animateTo(
				new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));

		// MKSearch is initialised with this activity as listener, so each search started in
		// routeSearch answers through the onGet methods below; routeSearch needs initMap to have
		// run first.
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logout:
			finish();
			break;

		case R.id.road:
			// isLocal is forwarded with the request, and the reply returns to onActivityResult
			// under REQUEST_CODE.
			Intent intent = new Intent(context, MapRoadActivity.class);
			intent.putExtra("islocal", isLocal);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.message:
			// menu stays null until the first transit result builds it, so the message button does
			// nothing before then; afterwards it toggles the popup.
			if (null != menu) {
				if (menu.isShowing()) {
					menu.dismiss();

				} else {
					menu.showAtLocation(back,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * type 0 runs a transit search inside LOCATION, 1 runs a driving search and 2 a walking search,
	 * both with LOCATION as the city of start and end. Any other value starts no search. Start and
	 * end are matched by name only.
	 */
	void routeSearch(int type, String start, String end) {
		MKPlanNode stNode = new MKPlanNode();
		stNode.name = start;
		MKPlanNode enNode = new MKPlanNode();
		enNode.name = end;
		switch (type) {
		case 0:
			mMKSearch.transitSearch(LOCATION, stNode, enNode);

			break;
		case 1:
			mMKSearch.drivingSearch(LOCATION, stNode, LOCATION, enNode);
			break;
		case 2:
			mMKSearch.walkingSearch(LOCATION, stNode, LOCATION, enNode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				// A missing type extra defaults to 0, which routeSearch treats as a transit
				// search; results other than RESULT_OK are ignored.
				int method = data.getIntExtra("type", 0);
				String start = data.getStringExtra("start");
				String end = data.getStringExtra("end");
				routeSearch(method, start, end);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The address, bus line, POI, share URL and suggestion callbacks are required by
	 * MKSearchListener, but no search started here produces them, so they are left empty.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		// Error code 4, any other non-zero code and a null result all end with the same toast and
		// draw nothing.
		if (error == 4) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		// 出错
		if (error != 0 || res == null) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first route of the first plan is drawn; clearing the overlays first also
		// removes the location marker and any earlier route, so one result is on screen at a time.
		routeOverlay = new RouteOverlay(this, mMapView);
		// 此处仅展示一个方案作为示例
		routeOverlay.setData(res.getPlan(0).getRoute(0));
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(routeOverlay);
		mMapView.refresh();

		// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
		mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
				routeOverlay.getLonSpanE6());
		// 移动到规划的起点
		mMapView.getController().animateTo(res.getStart().pt);
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		// Failures toast as in the driving case; a usable result goes to showTransitRouteline,
		// which lets the user pick a plan instead of drawing one at once.
		if (error == 4) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (error != 0 || res == null) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}

		showTransitRouteline(res);

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		// Unlike the driving and transit callbacks, error 4 returns here without a toast; other
		// failures still show one.
		if (error == 4) {
			return;
		}
		// 出错
		if (error != 0 || res == null) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		// Drawn the same way as a driving result: the first route of the first plan, after
		// clearing earlier overlays.
		routeOverlay = new RouteOverlay(this, mMapView);
		// 此处仅展示一个方案作为示例
		routeOverlay.setData(res.getPlan(0).getRoute(0));
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(routeOverlay);
		mMapView.refresh();

		// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
		mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
				routeOverlay.getLonSpanE6());
		// 移动到规划的起点
		mMapView.getController().animateTo(res.getStart().pt);
	}

	/**
	 * Each list row is one plan, so the clicked row position is used directly as the plan index.
	 * The popup is rebuilt for every result, replacing the previous one.
	 */
	public void showTransitRouteline(final MKTransitRouteResult res) {
		if (null != res) {/* 弹出线路方案内容 */

			// One row per plan, using the plan's content text; three plans give rows 0 to 2, and
			// tapping row 1 draws res.getPlan(1).
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < res.getNumPlan(); i++) {
				list.add(res.getPlan(i).getContent());
			}
			// The message button appears once a popup exists, so its handler can reopen the list
			// after it is dismissed.
			message.setVisibility(View.VISIBLE);
			final View layout = getLayoutInflater().inflate(R.layout.line_pop,
					null);
			ListView lv = (ListView) layout
					.findViewById(R.id.line_pop_listview);
			lv.setAdapter(new ArrayAdapter<String>(context, R.layout.road_item,
					list));
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					transitOverlay = new TransitOverlay(MapIndexActivity.this,
							mMapView);
					// 显示所选的方案
					transitOverlay.setData(res.getPlan(position));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(transitOverlay);
					mMapView.refresh();
					// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
					mMapView.getController().zoomToSpan(
							transitOverlay.getLatSpanE6(),
							transitOverlay.getLonSpanE6());
					// 移动到规划的起点
					mMapView.getController().animateTo(res.getStart().pt);
				}
			});

			// 设为宽度-81,高度WRAP_CONTENT的PopWindow
			menu = new PopupWindow(layout, -81, LayoutParams.WRAP_CONTENT);
			// A focusable popup with a non-null background closes on an outside touch or Back.
			menu.setFocusable(true);
			// 设置为透明背景
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			menu.setBackgroundDrawable(dw);
			menu.update();
			// Shown centred, 100 pixels above the bottom edge, in the window that holds the back
			// image.
			menu.showAtLocation(back, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 100);
		} else {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the manager; mBMapMan is then nulled so the null checks
		// in onPause and onResume skip it.
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view is paused before the manager is stopped; onResume resumes the view and
		// restarts the manager, both before super.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	// 常用事件监听，用来处理网络错误
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a long toast through the static context; every other code is
			// ignored, and permission states are not handled.
			if (iError == 2) {
				Toast.makeText(context, "您的网络出错啦！", Toast.LENGTH_LONG).show();

			} else if (iError == 3) {
				Toast.makeText(context, "输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onGetPermissionState(int iError) {
		}

	}
}
