/*
 * Keeps one shared location helper that caches the last good fix (coordinates, city name and a
 * derived city code) and answers one-shot LocationListener callers from that cache, or queues them
 * until the next fix. The first request lazily creates the location client with fixed options and
 * registers the inner MyLocationListener. On every fix, that listener either passes the error code
 * to each queued caller or stores the fix and reports it, and in both cases empties the queue.
 * Overloads also let raw SDK listeners register directly, initBaiDuMap lazily builds a map, and
 * isOffsite compares the derived code with the app's current city.
 */
package com.dalvatra.tzn.gctools.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapView;
import com.leju.library.util.Logger;
import com.dalvatra.tzn.gctools.AppContext;

import java.util.ArrayList;

public class BaiduUtility {
	private static BaiduUtility instance;
	private Context mContext;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private MapView mapView=null;
	public BaiduMap mBaiduMap=null;
	/**
	 * In debug mode a nonzero pair is preset, so requestLocation(LocationListener) answers from
	 * the cache without starting the client.
	 */
	private double Longitude=0,Latitude=0;//缺省值，debug模式下在构造方法中设置
	public BaiduUtility(Context context) {
		if(AppContext.isDeBug){
			Longitude=116.453204;
			Latitude=39.898842;
		}
		cityCode="";
		mContext = context;
		mLocationListeners=new ArrayList<BaiduUtility.LocationListener>();
		// The constructor itself sets the shared instance, so getInstance builds an object only
		// while none exists.
		instance = this;
	}

	public static BaiduUtility getInstance(Context context) {
		return instance == null ? new BaiduUtility(context) : instance;
	}

	public double getLongitude() {
		return Longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	/**
	 * The client and the internal listener are created once; later calls only start the client if
	 * it is stopped, and with the 60-second scan span it keeps delivering fixes.
	 */
	public void requestLocation() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mMyLocationListener=new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);
			mLocationClient.setLocOption(getLocationOption());
		}
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	public String cityCode;
	private String cityName="";
	private ArrayList<LocationListener> mLocationListeners;
	/**
	 * 定位一次
	 * @param mListener
	 */
	synchronized public void requestLocation(LocationListener mListener){
		// The cache counts as filled only when both values are nonzero, the default being 0 for
		// each.
		if(Longitude !=0 && Latitude !=0 ){
			Logger.d("缓存坐标");
			mListener.onReceiveLocation(Latitude, Longitude);
			mListener.onReceiveLocation2(Latitude, Longitude,cityName);
		}else{
			// A queued listener is called once at the next fix and is then dropped when the queue
			// is cleared.
			mLocationListeners.add(mListener);
			requestLocation();
		}
	}
	synchronized public void unRegisterLocationListener(LocationListener mListener){
		if (mLocationListeners != null && !mLocationListeners.isEmpty()) {
			mLocationListeners.remove(mListener);
		}
	}

	public  void requestLocation(BDLocationListener mListener) {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mMyLocationListener=new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);
			mLocationClient.setLocOption(getLocationOption());
		}
		// A raw listener receives every fix alongside the internal one until it is removed with
		// the matching unregister method.
		mLocationClient.registerLocationListener(mListener);
		mLocationClient.requestLocation();
	}
	
	public void unRegisterLocationListener(BDLocationListener mListener){
		// The client must already exist, having been created by one of the requestLocation
		// overloads.
		mLocationClient.unRegisterLocationListener(mListener);
	}

	public static LocationClientOption getLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setOpenGps(true);
		// 60 * 1000 = 60000 ms between requests; the timeout is 10000 ms.
		option.setScanSpan(60 * 1000);// 设置发起定位请求的间隔
		option.setTimeOut(10000);
		option.setIsNeedAddress(true);// 需要地址信息
		option.setNeedDeviceDirect(false);// 不需要设备方向结果
		return option;
	}

	/**
	 * 初始化mBaiduMap
	 */
	public void initBaiDuMap(){
		// The map is created once; later calls keep the existing one.
		if (mBaiduMap == null) {
			mapView=new MapView(mContext, new BaiduMapOptions());
			mBaiduMap = mapView.getMap();
			mBaiduMap.setMyLocationEnabled(true);
		}
	}
	public class MyLocationListener implements BDLocationListener {
		public void onReceivePoi(BDLocation arg0) {

		}

		@Override
		public void onReceiveLocation(BDLocation mMapLocation) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(mMapLocation.getTime());
			sb.append("addr : ");
			sb.append(mMapLocation.getCity());
			sb.append("\nerror code : ");
			sb.append(mMapLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(mMapLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(mMapLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(mMapLocation.getRadius());
			// GPS fixes add speed, satellites and direction to the log text; network fixes add
			// address and operator.
			if (mMapLocation.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(mMapLocation.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(mMapLocation.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append(mMapLocation.getDirection());
			} else if (mMapLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(mMapLocation.getAddrStr());
				sb.append("\noperationers : ");
				sb.append(mMapLocation.getOperators());
			}

			// 定位失败的结果码
			if (mMapLocation.getLocType() == 62
					|| mMapLocation.getLocType() == 63
					|| mMapLocation.getLocType() == 0
					|| mMapLocation.getLocType() == 67
					|| mMapLocation.getLocType() == 167) {
				// Each queued listener gets the error code once, then the queue is emptied.
				if (mLocationListeners != null && !mLocationListeners.isEmpty()) {
					for(LocationListener listener:mLocationListeners){
						listener.onError(mMapLocation.getLocType());
					}
					mLocationListeners.clear();
				}
				// A failed fix is not stored: the last good coordinates and city stay.
				Logger.d("baidumap:" + sb.toString());
				return;
			}
			// A city name containing the first marker gives "sz" and one containing the second
			// gives "ts"; an empty or any other name gives "".
			String addr=mMapLocation.getCity();
			if(TextUtils.isEmpty(addr)){
				cityCode = "";
			}else if(addr.contains("宿州")){
				cityCode = "sz";
			}else if(addr.contains("唐山")){
				cityCode = "ts";
			}else{
				cityCode = "";
			}
			Longitude = mMapLocation.getLongitude();
			Latitude = mMapLocation.getLatitude();
			// cityName takes the city exactly as returned, and later cache hits hand it to
			// onReceiveLocation2.
			cityName = addr;
				if (mLocationListeners != null && !mLocationListeners.isEmpty()) {
					for(LocationListener listener:mLocationListeners){
						listener.onReceiveLocation(mMapLocation.getLatitude(),mMapLocation.getLongitude());
						listener.onReceiveLocation2(mMapLocation.getLatitude(),mMapLocation.getLongitude(),addr);
					}
					mLocationListeners.clear();
				}
			Logger.d("baidumap:" + sb.toString());
		}
	}
	/**
	 * Stopping leaves the cached coordinates, city and queue untouched.
	 */
	public void Stop(){
		if(mLocationClient!=null && mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}
	/**
	 * Each fix calls onReceiveLocation and then onReceiveLocation2 on the same listener; onError
	 * gets the location type code.
	 */
	public interface LocationListener{
		public void onReceiveLocation(double latitude,double longitude);
		public void onReceiveLocation2(double latitude,double longitude,String city);
		public void onError(int errorCode);
	}
	public static boolean isOffsite(){
		BaiduUtility mBaiduUtility=BaiduUtility.getInstance(AppContext.getInstance());
		// Returns true when the derived city code equals the app's current city code, so an
		// unknown city ("") matches only an empty current code.
		return mBaiduUtility.cityCode.equals(AppContext.mCurrCity.code);
	}
}
