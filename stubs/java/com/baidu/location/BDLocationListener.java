// Stand-in for the Baidu location SDK: receives the location client's fixes.
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}
