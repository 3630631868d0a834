// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
}
