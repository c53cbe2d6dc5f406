// Stand-in for the XG push SDK: result of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	public String token;

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
