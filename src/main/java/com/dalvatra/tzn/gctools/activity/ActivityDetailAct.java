/*
 * Shows the detail page of one activity in the inherited web view. The page is picked by the
 * integer intent extra "aac_id". The same id-to-URL step runs on first creation and again when a
 * new intent reaches the running instance.
 */
package com.dalvatra.tzn.gctools.activity;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.impl.WebViewActivity;

public class ActivityDetailAct extends WebViewActivity {
    /**
     * Extra key and one of its values; a launch whose "from" extra equals NOTIFICATION records a
     * "NotificationClick" analytics event through MobclickAgent.
     */
    public static final String FROM = "from";
    public static final String NOTIFICATION = "notification";
    public static final String OTHER = "other";

    private int aac_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity);
        Intent intent = getIntent();
        if (intent != null) {
            aac_id = intent.getIntExtra("aac_id", -1);
            String from = intent.getStringExtra(FROM);
            if (NOTIFICATION.equals(from)) {
                MobclickAgent.onEvent(this, "NotificationClick");

            }
        }
        if (aac_id < 0) {
            finish();
        }
        webLoadUrl(AppContext.serverUrl("http://203.0.113.76/app/index.php?route=?app=activity&act=detail&aac_id=") + aac_id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // The id is replaced only when the new intent is non-null; otherwise the previously
            // loaded id is used again.
            aac_id = intent.getIntExtra("aac_id", -1);
        }
        if (aac_id < 0) {
            finish();
        }
        webLoadUrl(AppContext.serverUrl("http://203.0.113.76/app/index.php?route=?app=activity&act=detail&aac_id=") + aac_id);
        super.onNewIntent(intent);
    }
}
