// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Holds one transit plan; its span is the distance between the plan's end points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	/**
	 * Both arguments are ignored, and nothing is drawn on the map.
	 */
	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public int getLatSpanE6() {
		return plan == null ? 0 : Spans.lat(plan.getStart(), plan.getEnd());
	}

	public int getLonSpanE6() {
		return plan == null ? 0 : Spans.lon(plan.getStart(), plan.getEnd());
	}
}
