// Stand-in for the Baidu map SDK: the map controller of a MapView (settings only stored).
package com.baidu.mapapi.map;

public class BaiduMap {
	public boolean myLocationEnabled;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}
