// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Helper of this stand-in: span in microdegrees between two points (0 when one is unknown).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

final class Spans {
	private Spans() {
	}

	static int lat(GeoPoint a, GeoPoint b) {
		return a == null || b == null ? 0 : Math.abs(a.getLatitudeE6() - b.getLatitudeE6());
	}

	static int lon(GeoPoint a, GeoPoint b) {
		return a == null || b == null ? 0 : Math.abs(a.getLongitudeE6() - b.getLongitudeE6());
	}
}
