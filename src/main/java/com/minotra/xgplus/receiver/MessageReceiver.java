/*
 * Receives the push SDK's result callbacks and turns each one into an app-wide broadcast whose
 * action says which operation ran and whether it succeeded, logging a readable status line under
 * LogTag. Registration, unregistration and tag set/delete all follow one pattern: error code 0
 * picks the OK action, and any other code picks the ERROR action. A clicked or cleared
 * notification's custom JSON may carry a "module" value, which is saved through AppContext.
 * Pass-through text messages end in a TEXT_MESSAGE broadcast. The three goto methods each start
 * one audit activity with an explicit intent.
 */
package com.minotra.xgplus.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.KQLeaveAuditActivity;
import com.dalvatra.tzn.gctools.KQRecessAuditActivity;
import com.dalvatra.tzn.gctools.KQRegAuditActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";
    private Intent intent = new Intent("com.minotra.xgplus.activity.UPDATE_LIST");

    private void show(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // Without a context or a result nothing happens; with both, the only effect is the
        // UPDATE_LIST broadcast.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        context.sendBroadcast(new Intent("com.minotra.xgplus.activity.UPDATE_LIST"));
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means success; any nonzero code is appended to the log text, for example
        // code 2 logs "失败：2".
        if (errorCode == 0) {
            text = "成功";
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_UNREGISTER_OK"));
        } else {
            text = "失败：" + errorCode;
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_UNREGISTER_ERROR"));
        }
        Log.d(LogTag, text);
    }

    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // tagName appears only in the log text; neither action carries extras, so receivers cannot
        // tell which tag a result belongs to.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_SET_TAG_OK"));
        } else {
            text = "\"" + tagName + "\"设置失败：" + errorCode;
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_SET_TAG_ERROR"));
        }
        Log.d(LogTag, text);
    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_DEL_TAG_OK"));
        } else {
            text = "\"" + tagName + "\"删除失败：" + errorCode;
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_DEL_TAG_ERROR"));
        }
        Log.d(LogTag, text);
    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = null;
        // Only action types 0 (clicked) and 2 (cleared) produce text; for any other type text
        // stays null.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "点击:" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "删除:" + message;
        }
        // The custom content is parsed whether the notification was clicked or cleared, so
        // clearing a notification also stores its module value.
        String custom = message.getCustomContent();
        if (custom != null && custom.length() != 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(custom);
                // isNull is true both for a missing key and for a JSON null, so only a present,
                // non-null "module" is stored; {"module":"leave"} saves "leave" under the key
                // "module". Malformed JSON is caught and printed, and the stored value is left
                // unchanged.
                if (!obj.isNull("module")) {
                    String value = obj.getString("module");
                    Log.d(LogTag, "get custom value:" + value);
                    AppContext.setValueWithKey(context, "module", value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }

    /**
     * Starts KQRegAuditActivity from the given context; gotoLeaveAudit and gotoRecessAudit below
     * do the same for their activities.
     */
    public void gotoRegAudit(Context context){
        Intent intent = new Intent(context, KQRegAuditActivity.class);
        context.startActivity(intent);
    }

    public void gotoLeaveAudit(Context context){
        Intent intent = new Intent(context, KQLeaveAuditActivity.class);
        context.startActivity(intent);
    }

    public void gotoRecessAudit(Context context){
        Intent intent = new Intent(context, KQRecessAuditActivity.class);
        context.startActivity(intent);
    }

    // 注册
    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Success broadcasts PUSH_REGISTER with no token or other extras attached.
        if (errorCode == 0) {
            text = message + "成功注册";
            message.getToken();
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_REGISTER"));
        } else {
            text = message + "注册失败：" + errorCode;
            context.sendBroadcast(new Intent("com.minotra.xgplus.PUSH_REGISTER_ERROR"));
        }
        Log.d(LogTag, text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = message.toString();
        // 获取自定义key-value
        String title = message.getTitle();
        message.getContent();
        String custom = message.getCustomContent();
        // The "key" value from the custom JSON is only logged; a parse error is printed, and the
        // broadcast below is still sent.
        if (custom != null && custom.length() != 0) {
            JSONObject obj;
            try {
                obj = new JSONObject(custom);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
        if (title != null && title.length() == 0) {
        }
        // The broadcast goes out for every pass-through message, and it carries none of the title,
        // content or custom values.
        Intent intent = new Intent("com.minotra.xgplus.TEXT_MESSAGE");
        context.sendBroadcast(intent);
    }
}
