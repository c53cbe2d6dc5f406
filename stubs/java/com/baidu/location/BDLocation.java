// Stand-in for the Baidu location SDK: one location result (simple fields).
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	public String time;
	public String city;
	public String addrStr;
	public int locType;
	public double latitude;
	public double longitude;
	public float radius;
	public float speed;
	public int satelliteNumber;
	public float direction;
	public int operators;

	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public float getDirection() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public int getOperators() {
		return operators;
	}
}
