// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Holds the key and listener and a started flag; it talks to no service.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private String key;
	private MKGeneralListener listener;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * Accepts any key and never calls the listener, whereas the SDK reports its key check through
	 * onGetPermissionState.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		listener = null;
	}
}
