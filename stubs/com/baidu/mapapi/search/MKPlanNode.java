// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// A route end point: a place name and/or a position.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
