// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// One transit plan: a readable description plus its end points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKTransitRoutePlan {
	private final String content;
	private final GeoPoint start, end;

	MKTransitRoutePlan(String content, GeoPoint start, GeoPoint end) {
		this.content = content;
		this.start = start;
		this.end = end;
	}

	public String getContent() {
		return content;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
