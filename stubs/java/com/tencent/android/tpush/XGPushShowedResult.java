// Stand-in for the XG push SDK: a notification was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
