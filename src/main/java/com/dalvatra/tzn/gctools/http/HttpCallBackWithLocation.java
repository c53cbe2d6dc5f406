/*
 * Adds a state hook to the success/failure callback, which location-based requests call once they
 * start sending.
 */
package com.dalvatra.tzn.gctools.http;

public interface HttpCallBackWithLocation<M> extends HttpCallBack<M> {
	public void onStateChage(int state);
}
