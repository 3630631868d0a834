// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
