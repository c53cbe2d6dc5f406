/*
 * Plays video from a camera device through the FunclibCloudAgent singleton on this screen's GL
 * views. startIpcShow gives the agent four GL view ids, the context and a callback. Play requests
 * arrive either as extras in the launching intent or as local broadcasts; both are posted to the
 * handler with a one-second delay, and the handler calls showVideo, which logs in to the device
 * with credentials from AppContext and records it in curid. onPause destroys the agent and
 * releases the wake lock, and onResume takes a full wake lock and replays the device stored in
 * curid.
 */
package com.dalvatra.tzn.gctools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.impl.BaseActivity;

import ipc.android.sdk.impl.FunclibCloudAgent;

public class IpcWanActivity extends BaseActivity {
    private final static String TAG = "IpcWanView";
    IpcReceiver ipcReceiver;

    private FunclibCloudAgent fcc = FunclibCloudAgent.getInstance();
    private PowerManager.WakeLock mWakeLock;
    /**
     * Only onMessage acts: it passes the agent's text to showMessage so the text is displayed
     * through the handler.
     */
    private FunclibCloudAgent.IPlayVideoCallback playVideoCallback = new FunclibCloudAgent.IPlayVideoCallback() {
        @Override
        public void onSuccessed(String deviceid) {

        }

        @Override
        public void onMessage(String msg) {
            showMessage(msg);
        }

        @Override
        public void onLogined(String deviceid) {

        }
    };

    private TextView msginfo;
    private String curid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.ipc_wan_view);
        findViewById(R.id.llPlayCtrl).setVisibility(View.GONE);
        msginfo = (TextView) this.findViewById(R.id.txt_message);
        setTitle("我的视频");
        btnRight2.setText("刷新");
        startIpcShow();
        initReceiver();

        // The request waits one second, after startIpcShow has already initialised the agent.
        if (this.getIntent().hasExtra("action_play")) {
            String id = this.getIntent().getStringExtra("ipc_id");
            Message msg = new Message();
            msg.what = 0x100;
            msg.obj = id;
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    // 0x100: play a device, 0x1000: show a message, 0x1001: hide the message again
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x100) {
                showVideo(msg.obj.toString());
            } else if (msg.what == 0x1000) {
                // Any pending hide is cancelled first, so the dialog stays up for three seconds
                // after the latest message. Messages at 0 s and 2 s give a hide at 5 s.
                if (handler.hasMessages(0x1001)) {
                    handler.removeMessages(0x1001);
                }
                showLoadingDialog(msg.obj.toString());
                handler.sendEmptyMessageDelayed(0x1001, 3000);
            } else if (msg.what == 0x1001) {
                closeLoadingDialog();
            }
        }
    };

    private void showMessage() {
    }

    private void startIpcShow() {
        initGLView();
        fcc.setContext(this);
        fcc.initSDK();
        fcc.setPlayVideoCallback(playVideoCallback);
    }

    public void initGLView() {
        fcc
                .setGlViewRes(new int[]{R.id.glVideo1, R.id.glVideo2,
                        R.id.glVideo3, R.id.glVideo4});
    }

    private void showVideo(String id) {
        // Returns early when the id is already the current device, so repeated requests for one
        // device do not log in again.
        if (id.equals(curid)) {
            return;
        }
        fcc.login(id, 0, AppContext.ipcUser(this), AppContext.ipcPassword(this));
        curid = id;
    }

    /**
     * Routed through the handler, so the dialog is shown on the thread that created the activity
     * rather than the thread the agent calls back on.
     */
    private void showMessage(String msg) {
        Message m = new Message();
        m.what = 0x1000;
        m.obj = msg;
        handler.sendMessage(m);
    }

    private void initReceiver() {
        ipcReceiver = new IpcReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.dalvatra.ipc.android.PLAY_ACTION");
        // The receiver is registered with LocalBroadcastManager, so it only gets broadcasts sent
        // inside this app for this one action. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(ipcReceiver, intentFilter);
        Log.e(TAG, "initReceiver");
    }

    private void unReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ipcReceiver);
    }

    @Override
    public void onDestroy() {
        unReceiver();
        super.onDestroy();
        SystemClock.sleep(10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("MSG", "MainYuvShowUI@onConfigurationChanged is called...");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    @Override
    public void onPause() {
        // Stopping the agent here is why onResume has to log in again.
        fcc.destroy();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // onPause 的 destroy 停止了视频，回到本页时重新登录播放
        if (curid != null) {
            // curid is cleared first because showVideo skips an id equal to curid; without this
            // step the device would never restart.
            String id = curid;
            curid = null;
            showVideo(id);
        }
    }

    public static Context m_ctx = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public class IpcReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the action_play extra are ignored apart from the log line.
            if (intent.hasExtra("action_play")) {
                String id = intent.getStringExtra("ipc_id");
                Message msg = new Message();
                msg.what = 0x100;
                msg.obj = id;
                handler.sendMessageDelayed(msg, 1000);
            }
            Log.e(TAG, "IpcReceiver->onReceive()");
        }
    }
}
