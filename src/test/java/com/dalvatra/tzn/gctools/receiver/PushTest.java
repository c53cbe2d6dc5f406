package com.dalvatra.tzn.gctools.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.Main2Activity;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.MoreAct;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppCase {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theFirstScreenRegistersOnceAndAFailureLetsTheNextScreenTryAgain() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Main2Activity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BaseActivity.isInitPush);
		assertEquals(1, sent(XGPushBaseReceiver.ACTION_REGISTER));

		shadowOf(cm).setActiveNetworkInfo(network);
		Robolectric.buildActivity(MoreAct.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BaseActivity.isInitPush);
		Robolectric.buildActivity(MoreAct.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, sent(XGPushBaseReceiver.ACTION_REGISTER));
	}

	@Test
	public void pushResultsAreRebroadcastAndAClickedModuleOpensTab2() {
		String[][] results = {
				{ XGPushBaseReceiver.ACTION_REGISTER, "0", "com.minotra.xgplus.PUSH_REGISTER" },
				{ XGPushBaseReceiver.ACTION_REGISTER, "10004", "com.minotra.xgplus.PUSH_REGISTER_ERROR" },
				{ XGPushBaseReceiver.ACTION_UNREGISTER, "0", "com.minotra.xgplus.PUSH_UNREGISTER_OK" },
				{ XGPushBaseReceiver.ACTION_SET_TAG, "0", "com.minotra.xgplus.PUSH_SET_TAG_OK" },
				{ XGPushBaseReceiver.ACTION_SET_TAG, "2", "com.minotra.xgplus.PUSH_SET_TAG_ERROR" },
				{ XGPushBaseReceiver.ACTION_DELETE_TAG, "0", "com.minotra.xgplus.PUSH_DEL_TAG_OK" },
				{ XGPushBaseReceiver.ACTION_TEXT_MESSAGE, "0", "com.minotra.xgplus.TEXT_MESSAGE" },
				{ XGPushBaseReceiver.ACTION_SHOWED, "0", "com.minotra.xgplus.activity.UPDATE_LIST" } };
		for (String[] r : results) {
			int before = sent(r[2]);
			push(new Intent(r[0]).putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, Integer.parseInt(r[1]))
					.putExtra(XGPushBaseReceiver.EXTRA_TAG, "7").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "打卡提醒"));
			assertEquals(r[0] + " " + r[1], before + 1, sent(r[2]));
		}

		ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
		assertEquals(0, main.get().mTabHost.getCurrentTab());
		push(new Intent(XGPushBaseReceiver.ACTION_CLICKED).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"module\":\"K002\"}"));
		assertEquals("K002", AppContext.getValueWithKey(app, "module"));
		main.pause().resume();
		assertEquals(2, main.get().mTabHost.getCurrentTab());
	}

	@Test
	public void eachResumeReportsOneStartForItsStop() {
		Robolectric.buildActivity(MoreAct.class).setup().pause();
		List<String> reports = new ArrayList<String>();
		ShadowLog.getLogsForTag("XGPushManager").forEach(l -> reports.add(l.msg));
		reports.removeIf(m -> !m.endsWith(" MoreAct"));
		assertEquals(List.of("onActivityStarted MoreAct", "onActivityStoped MoreAct"), reports);
	}

	/** The push service's part: its broadcast to the app. */
	private void push(Intent intent) {
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int sent(String action) {
		List<Intent> all = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
		all.removeIf(i -> !action.equals(i.getAction()));
		return all.size();
	}
}
