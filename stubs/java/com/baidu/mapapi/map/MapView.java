// Stand-in for the Baidu map SDK: a plain View that draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {
	private BaiduMap mMap = new BaiduMap();

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
	}

	public BaiduMap getMap() {
		return mMap;
	}
}
