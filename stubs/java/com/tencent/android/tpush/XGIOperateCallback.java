// Stand-in for the XG push SDK: result callback of an operation such as registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	public void onSuccess(Object data, int flag);

	public void onFail(Object data, int errCode, String msg);
}
