// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Result of a transit search: the start node and the plans found (one in this stand-in).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(String city, MKPlanNode start, MKPlanNode end) {
		this.start = start;
		// The plan text is only the city and the two names, not the lines to take.
		String content = (city == null ? "" : city + "：") + start.name + " → " + end.name;
		this.plan = new MKTransitRoutePlan(content, start.pt, end.pt);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public int getNumPlan() {
		return 1;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}
}
