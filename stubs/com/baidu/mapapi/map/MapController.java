// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Keeps the centre, zoom level and last span; the placeholder map draws none of them.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	GeoPoint center;
	private int zoom;
	private int latSpanE6, lonSpanE6;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			mapView.invalidate();
		}
	}

	public void setZoom(int level) {
		zoom = level;
		mapView.invalidate();
	}

	/**
	 * Moves the centre at once, where the SDK pans the map there smoothly.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
		mapView.invalidate();
	}
}
