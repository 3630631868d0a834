// Stand-in for the outside map SDK, written for this project from the app's own calls (MapIndexActivity).
// Only a parameter type of MKSearchListener; this stand-in never produces one.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
