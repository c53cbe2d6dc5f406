/*
 * Delays a POST until a device location arrives, then adds lng and lat parameters and sends it.
 * sendPostRequest only asks the location utility for a fix. onReceiveLocation then completes the
 * request through the parent's send, and first tells a location-aware callback that the HTTP stage
 * has begun.
 */
package com.dalvatra.tzn.gctools.http;

import android.content.Context;

import com.dalvatra.tzn.gctools.util.BaiduUtility;

import java.lang.reflect.Method;

public class HttpClientByLoction<M> extends HttpClent<M> implements
		BaiduUtility.LocationListener {
	public static final int STATE_HTTP = 1;
	@Override
	public void onError(int serverCode) {
	}

	@Override
	public void onReceiveLocation(double Latitude, double Longitude) {
		addParam("lng", String.valueOf(Longitude));
		addParam("lat", String.valueOf(Latitude));
		if (callBack instanceof HttpCallBackWithLocation<?>) {
			Method onStatueChageMethed;
			try {
				onStatueChageMethed = HttpCallBackWithLocation.class.getMethod("onStateChage", int.class);
				onStatueChageMethed.invoke(callBack, STATE_HTTP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// super is required here, because this class's own sendPostRequest would only request
		// another location.
		super.sendPostRequest();
	}

	@Override
	public void onReceiveLocation2(double Latitude, double Longitude,
			String addStr) {

	}

	@Override
	public void sendPostRequest() {
		BaiduUtility.getInstance(mContext).requestLocation(this);
	}

	public HttpClientByLoction(Context context) {
		super(context);
	}

	public HttpClientByLoction(Context context, HttpCallBack<M> callBack,
			Class<?> genericClass, String urlPath) {
		super(context, callBack, genericClass, urlPath);
	}
}
