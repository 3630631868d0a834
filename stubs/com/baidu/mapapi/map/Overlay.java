// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Common element type of MapView.getOverlays().
package com.baidu.mapapi.map;

public class Overlay {
}
