package com.dalvatra.tzn.gctools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dalvatra.tzn.gctools.impl.BaseActivity;

/**
 * 局域网视频：Main2Activity 的第 3 个标签页，播放 ReportActivity 在局域网里找到的摄像头
 */
public class IpcPlayActivity extends BaseActivity {
    private IpcReceiver ipcReceiver;

    private FunclibImpl fi = FunclibImpl.getInstance();
    private FunclibImpl.IPlayVideoCallback playVideoCallback = new FunclibImpl.IPlayVideoCallback() {
        @Override
        public void onMessage(String msg) {
            showMessage(msg);
        }

        @Override
        public void onLogined(String msg) {

        }

        @Override
        public void onSuccessed(String msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_ipc_lan_view);
        setTitle("局域网视频");
        btnLeft.setVisibility(View.GONE);

        // 先给出播放视图，再 setContext（setContext 里按这些 id 建立播放通道）
        fi.setGlViewRes(new int[]{R.id.glVideo1, R.id.glVideo2,
                R.id.glVideo3, R.id.glVideo4});
        fi.setContext(this);
        fi.setPlayVideoCallback(playVideoCallback);

        ipcReceiver = new IpcReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(ipcReceiver, new IntentFilter("com.dalvatra.ipc.android.PLAY_ACTION"));
    }

    // 0x1000: show a message, 0x1001: hide it again
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x1000) {
                handler.removeMessages(0x1001);
                showLoadingDialog(msg.obj.toString());
                handler.sendEmptyMessageDelayed(0x1001, 3000);
            } else if (msg.what == 0x1001) {
                closeLoadingDialog();
            }
        }
    };

    private void showMessage(String msg) {
        Message m = new Message();
        m.what = 0x1000;
        m.obj = msg;
        handler.sendMessage(m);
    }

    @Override
    public void onPause() {
        fi.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ipcReceiver);
        super.onDestroy();
    }

    public class IpcReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("action_play")) {
                fi.showVideo(intent.getStringExtra("ipc_id"), 0);
            }
        }
    }
}
