// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Offline search: it asks no service. Each route search answers its listener through a Handler on
// the calling thread's looper (main looper if none) with one plan from the given start to the given
// end. Names are carried through; a position not given becomes GeoPoint(0, 0). A start or end with
// neither a name nor a position is answered with error 4 and a null result.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final int ERROR_ROUTE_ADDR = 4;
	private MKSearchListener listener;
	private Handler handler;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		Looper looper = Looper.myLooper();
		this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		return true;
	}

	/**
	 * The city only prefixes the plan text, and no transit lines are looked up.
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKPlanNode s = copy(start), e = copy(end);
		final MKTransitRouteResult res = s == null || e == null ? null : new MKTransitRouteResult(city, s, e);
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(res, res == null ? ERROR_ROUTE_ADDR : 0);
			}
		});
	}

	/**
	 * Both city names are ignored here, where the SDK uses them to place nodes given only by name.
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKPlanNode s = copy(start), e = copy(end);
		final MKDrivingRouteResult res = s == null || e == null ? null : new MKDrivingRouteResult(s, e);
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(res, res == null ? ERROR_ROUTE_ADDR : 0);
			}
		});
	}

	/**
	 * The cities are ignored here, as in drivingSearch.
	 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKPlanNode s = copy(start), e = copy(end);
		final MKWalkingRouteResult res = s == null || e == null ? null : new MKWalkingRouteResult(s, e);
		return answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(res, res == null ? ERROR_ROUTE_ADDR : 0);
			}
		});
	}

	/** Returns 0 when the answer is queued, -1 when init() was not called. */
	private int answer(Runnable callback) {
		if (listener == null || handler == null) {
			return -1;
		}
		handler.post(callback);
		return 0;
	}

	/** A result node for the given one, or null when it has neither a name nor a position. */
	private static MKPlanNode copy(MKPlanNode node) {
		if (node == null || (TextUtils.isEmpty(node.name) && node.pt == null)) {
			return null;
		}
		MKPlanNode out = new MKPlanNode();
		out.name = node.name;
		out.pt = node.pt != null ? node.pt : new GeoPoint(0, 0);
		return out;
	}
}
