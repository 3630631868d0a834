// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Holds one driving/walking route; its span is the distance between the route's end points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	/**
	 * Both arguments are ignored, and nothing is drawn on the map.
	 */
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return route == null ? 0 : Spans.lat(route.getStart(), route.getEnd());
	}

	public int getLonSpanE6() {
		return route == null ? 0 : Spans.lon(route.getStart(), route.getEnd());
	}
}
