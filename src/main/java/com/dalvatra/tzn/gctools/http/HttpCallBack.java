package com.dalvatra.tzn.gctools.http;

public interface HttpCallBack<M> {
	/**
	 * @param bean		返回的Java Bean
	 * @param objs		备用参数
	 */
	public void onSuccess(M bean,Object...objs);
	public void onFailure(Throwable error, String strMsg);
	public void onFinish();
}
