// Stand-in for the leju library's HTTP callback: every method is a no-op for subclasses to override; FinalHttp calls them on the main thread.
package com.leju.library.http;

public class AjaxCallBack<T> {

	/** 请求开始 */
	public void onStart() {
	}

	/** 下载进度：count 总字节数，current 已收到字节数 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
