// Stand-in for the XG push SDK: the stored registration info.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushRegisterResult;

public class CacheManager {
	public static XGPushRegisterResult getRegisterInfo(Context context) {
		XGPushRegisterResult result = new XGPushRegisterResult();
		result.token = XGPushConfig.getToken(context);
		return result;
	}
}
