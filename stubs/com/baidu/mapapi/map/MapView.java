// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// A plain placeholder view (solid background and the text "地图"), inflatable from a layout; it
// holds the overlay list and the controller.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean builtInZoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText("地图", getWidth() / 2f, getHeight() / 2f, textPaint);
	}

	/**
	 * This is only kept as a flag, and no zoom buttons appear, unlike in the SDK.
	 */
	public void setBuiltInZoomControls(boolean enabled) {
		builtInZoomControls = enabled;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * This is empty here, while the SDK's MapView pauses its map rendering, and onResume below is
	 * empty too.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}
}
