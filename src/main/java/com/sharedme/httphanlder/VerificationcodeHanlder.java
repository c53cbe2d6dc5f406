/*
 * Asks for an SMS code by posting the mobile number to api/users/sendcode through HttpClent, with
 * this object as the client's callback. The client's success or failure becomes one onResult(ok,
 * message) call on the supplied listener.
 */
package com.sharedme.httphanlder;

import android.content.Context;

import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;

/**
 * 获取短信验证码，结果在主线程回调
 */
public class VerificationcodeHanlder implements HttpCallBack<Object> {
	private Context mContext;
	private OnCallBack callBack;

	public VerificationcodeHanlder(Context context, OnCallBack callBack) {
		mContext = context;
		this.callBack = callBack;
	}

	public void sendPostRequest(String mobile) {
		HttpClent<Object> clent = new HttpClent<Object>(mContext);
		clent.setHttpCallBack(this);
		clent.setMode(0);
		clent.setUrlPath("api/users/sendcode");
		clent.addParam("mobile", mobile);
		clent.sendPostRequest();
	}

	@Override
	public void onSuccess(Object m, Object... objects) {
		// A null reply body becomes a null message rather than the string "null".
		callBack.onResult(true, m == null ? null : m.toString());
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		callBack.onResult(false, failureInfo);
	}

	@Override
	public void onFinish() {
	}

	public interface OnCallBack {
		void onResult(boolean ok, String msg);
	}
}
