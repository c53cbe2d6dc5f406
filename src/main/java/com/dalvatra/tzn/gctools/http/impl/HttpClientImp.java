/*
 * Holds the shared request state (URL, parameter set, callback) and sends it through FinalHttp as
 * POST or GET. All replies go to one AjaxCallBack. Empty bodies and network errors go straight to
 * the callback with a fixed message, and any other body goes to the subclass's success. Subclasses
 * must create mParams in creatParams before parameters can be added.
 */
package com.dalvatra.tzn.gctools.http.impl;

import android.text.TextUtils;
import android.util.Log;

import com.leju.library.http.AjaxCallBack;
import com.leju.library.http.AjaxParams;
import com.leju.library.http.FinalHttp;
import com.leju.library.http.HttpHandler;
import com.dalvatra.tzn.gctools.http.HttpCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class HttpClientImp<M> {
	String logTag;
	
	public void setLogTag(String string) {
		logTag = string;
	}

	/**
	 * 请求的服务器地址
	 */
	protected String urlServer;
	/**
	 * 请求的路径
	 */
	protected String urlPath;

	/**
	 * May be null; the empty-body and error paths below check for it.
	 */
	protected HttpCallBack<M> callBack = null;
	/** 请求参数对象 **/
	public AjaxParams mParams = null;
	
	FinalHttp mHttp = new FinalHttp();
	
	HttpHandler<?> handler = null;
	// 回调
	AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String content) {
			if (!TextUtils.isEmpty(logTag)) {
				Log.e(logTag, content);
			}
			// An empty body fails with a NullPointerException as cause and then calls onFinish; on
			// this path onFinish comes after onFailure.
			if (TextUtils.isEmpty(content)) {
				if (callBack != null) {
					callBack.onFailure(new NullPointerException("没有请求到数据"),
							"没有请求到数据");
					callBack.onFinish();
				}

			} else {
				success(content);
			}

		};

		@Override
		public void onFailure(Throwable error, String strMsg) {
			if (callBack != null) {
				callBack.onFailure(error, "网络异常，请检查网络连接。");
				callBack.onFinish();
			}
		}

	};
	
	/** 创建请求参数 **/
	protected abstract void creatParams();

	/* 
	 * 设置token参数 
	 */
	public void creatToken() {
		
	}
	
	/**
	 * 子类需要实现的回调方法
	 * @param content
	 */
	public abstract void success(String content);

	/** 发送Post请求 **/
	public void sendPostRequest() {
		// Runs before posting so a subclass can add a token parameter; here it does nothing.
		creatToken();
		// The handler is kept so stop can cancel this request; a later send replaces it.
		handler = mHttp.post(urlServer, mParams, ajaxCallBack);
		if (!TextUtils.isEmpty(logTag)) {
			Log.e(logTag, urlServer +"?"+ mParams.toString());
		}
	}
	
	public void setHttpCallBack(HttpCallBack<M>callBack){
		this.callBack = callBack;
	}
	
	/**
	 * 添加普通参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key,String value){
		// Before creatParams has run, parameters are silently dropped.
		if (mParams!=null) {
			mParams.put(key, value);
		}
	}
	/**
	 * 添加流类型的参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key,InputStream value){
		if (mParams!=null) {
			mParams.put(key, value);
		}
	}
	/**
	 * 添加文件类型的参数
	 * @param key
	 * @param value
	 */
	public void addParam(String key,File value){
		if (mParams!=null) {
			try {
				mParams.put(key, value);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 移除对应的参数
	 * @param key
	 */
	public void removeParam(String key){
		if (mParams!=null) {
			mParams.remove(key);
		}
	}

	/** 发送GET请求 **/
	public void sendGetRequest() {
		creatToken();
		handler = mHttp.get(urlServer, mParams, ajaxCallBack);
	}

	/** 中断请求 **/
	public void stop() {
		if (handler != null) {
			handler.stop();
		}
	}

	/** 设置服务器地址 **/
	public void setUrlServer(String urlServer) {
		this.urlServer = urlServer;
	}

	/** 在服务器地址后追加请求路径 **/
	public void setUrlPath(String urlPath) {
		if (urlPath!=null) {
			// Appends to the current urlServer, so it must follow setUrlServer; calling it twice
			// appends both paths.
			this.urlServer += urlPath;
		}
	}
}
