// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// One driving or walking plan; this stand-in gives every plan a single route.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		return index == 0 ? route : null;
	}
}
