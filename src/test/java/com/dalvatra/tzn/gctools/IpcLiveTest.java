package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.audio.AudioPlayer;
import com.android.opengles.OpenglesRender;
import com.android.opengles.OpenglesView;
import com.dalvatra.tzn.gctools.adapter.IpcsAdapter;
import com.dalvatra.tzn.gctools.bean.Ipcs;
import com.dalvatra.tzn.gctools.bean.User;

import ipc.android.sdk.com.NetSDK_USER_VIDEOINFO;
import ipc.android.sdk.impl.FunclibAgent;
import ipc.android.sdk.impl.FunclibCloudAgent;
import ipc.android.sdk.impl.PlayCtrlAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live view. The SDK's per-device enable look-ups are a licence check that the server refuses, so
 * the app's own path ends in 登录失败; what lies behind the check starts at the login callback the
 * check would call, handed the device stand-in's own login id.
 */
public class IpcLiveTest extends AppCase {
	static final String YID = "70001";

	@Before
	public void cameras() {
		// one LAN camera, and one the cloud serves under YID with the account set for the cloud screen
		System.setProperty("ipc.cameras", "SN1,00:11:22:33:44:55,192.168.1.10,admin,pw1,;SN9,,,guard,pw9," + YID);
		AppContext.setValueWithKey(RuntimeEnvironment.getApplication(), AppContext.KEY_IPC_USER, "guard");
		AppContext.setValueWithKey(RuntimeEnvironment.getApplication(), AppContext.KEY_IPC_PASSWORD, "pw9");
	}

	@After
	public void noCameras() {
		System.clearProperty("ipc.cameras");
	}

	@Test
	public void lanLiveViewIsRefusedAndBehindTheCheckStreamsUntilTheTabIsLeft() throws Exception {
		IpcListTest.logIn(server, IpcListTest.MOBILE);
		Main2Activity main = openCameras();
		ReportActivity report = (ReportActivity) main.getLocalActivityManager().getActivity("report");
		((RadioButton) main.findViewById(R.id.radio_youhui)).performClick();
		IpcPlayActivity play = (IpcPlayActivity) main.getLocalActivityManager().getActivity("kaoqin");
		List<String> shown = messages(play);
		((RadioButton) main.findViewById(R.id.radio_near)).performClick();
		Harness.await(() -> IpcListTest.rows(report).contains("网络摄像机"));
		IpcListTest.click(report, 1);
		assertEquals(2, main.mTabHost.getCurrentTab());
		Harness.await(() -> shown.contains("登录失败"));
		assertEquals(List.of("正在登录...", "登录失败"), shown);

		// behind the check
		FunclibAgent fa = FunclibAgent.getInstance();
		int loginId = ReflectionHelpers.callInstanceMethod(fa, "LoginDev", ClassParameter.from(String.class, "192.168.1.10"),
				ClassParameter.from(int.class, 80), ClassParameter.from(String.class, "admin"), ClassParameter.from(String.class, "pw1"));
		assertTrue(loginId > 0);
		FunclibAgent.ILoginDevCallback check = ReflectionHelpers.getField(fa, "loginDevCallback");
		check.Status(loginId);
		Harness.await(() -> shown.contains("连接摄像头"));
		FunclibImpl.PlayerEntry slot = FunclibImpl.getInstance().m_play_entry_map.get(0);
		assertEquals(loginId, slot.m_login_id);
		assertTrue(slot.m_play_id > 0);
		// The SDK passes a stream packet on with length 0 while its serial is not enabled (the same
		// licence check): the decoder never opens and no frame reaches the view.
		Thread.sleep(1500);
		assertEquals(0, renderer(play).getFrameCount());

		// leaving the tab stops the stream and logs out: the login id no longer plays
		((RadioButton) main.findViewById(R.id.radio_near)).performClick();
		int handle = ReflectionHelpers.callInstanceMethod(fa, "RealPlay", ClassParameter.from(int.class, loginId),
				ClassParameter.from(NetSDK_USER_VIDEOINFO.class, new NetSDK_USER_VIDEOINFO()));
		assertEquals(0, handle);
	}

	@Test
	public void aSecondLanCameraPlaysThroughADecoderPortOfItsOwn() throws Exception {
		System.setProperty("ipc.cameras", "SN1,00:11:22:33:44:55,192.168.1.10,admin,pw1,;SN2,00:11:22:33:44:66,192.168.1.11,admin,pw2,");
		IpcListTest.logIn(server, IpcListTest.MOBILE);
		Main2Activity main = openCameras();
		ReportActivity report = (ReportActivity) main.getLocalActivityManager().getActivity("report");
		((RadioButton) main.findViewById(R.id.radio_youhui)).performClick();
		List<String> shown = messages(main.getLocalActivityManager().getActivity("kaoqin"));
		((RadioButton) main.findViewById(R.id.radio_near)).performClick();
		Harness.await(() -> IpcListTest.rows(report).lastIndexOf("网络摄像机") > IpcListTest.rows(report).indexOf("网络摄像机"));

		// behind the per-packet check: each stream packet reaches the app at the length the camera sent
		FunclibAgent fa = FunclibAgent.getInstance();
		FunclibAgent.IDirectConnectCB app = ReflectionHelpers.getField(fa, "m_directConnectCB");
		ReflectionHelpers.setField(fa, "m_directConnectCB", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { FunclibAgent.IDirectConnectCB.class }, (proxy, method, args) -> {
					if (method.getName().equals("RealData")) {
						args[3] = ((byte[]) args[2]).length;
					}
					return method.invoke(app, args);
				}));
		FunclibImpl.PlayerEntry slot = FunclibImpl.getInstance().m_play_entry_map.get(0);
		SparseArray<Integer> ports = ReflectionHelpers.getField(FunclibImpl.getInstance(), "m_port_id_map");
		for (int row = 1; row <= 2; row++) {
			int failures = row;
			((RadioButton) main.findViewById(R.id.radio_near)).performClick();
			IpcListTest.click(report, row);
			Harness.await(() -> Collections.frequency(shown, "登录失败") == failures);
			int loginId = ReflectionHelpers.callInstanceMethod(fa, "LoginDev", ClassParameter.from(String.class, "192.168.1.1" + (row - 1)),
					ClassParameter.from(int.class, 80), ClassParameter.from(String.class, "admin"), ClassParameter.from(String.class, "pw" + row));
			ReflectionHelpers.<FunclibAgent.ILoginDevCallback>getField(fa, "loginDevCallback").Status(loginId);
			// the stream's parameters open a decoder port for this stream
			Harness.await(() -> slot.m_play_id > 0 && Integer.valueOf(slot.m_play_id).equals(ports.get(slot.m_prot_id)));
		}
		((RadioButton) main.findViewById(R.id.radio_near)).performClick();
	}

	@Test
	public void cloudLiveViewIsRefusedAndBehindTheCheckFramesAndAudioPlayUntilPausedAndAgainOnResume() throws Exception {
		ActivityController<IpcWanActivity> c = Robolectric.buildActivity(IpcWanActivity.class, wanIntent("c2")).setup();
		IpcWanActivity wan = c.get();
		watchBehindTheCheck(wan);
		OpenglesRender view = renderer(wan);
		Harness.await(() -> view.getFrameCount() >= 3);
		assertEquals(352, view.getLastWidth());
		assertEquals(288, view.getLastHeight());
		assertEquals(352 * 288 * 3 / 2, view.getLastFrame().length);
		// the stream's audio reaches the player
		AudioPlayer player = ReflectionHelpers.<AudioPlayer[]>getField(FunclibCloudAgent.getInstance(), "mAudioPlayerAry")[0];
		Harness.await(() -> player.getBufferCount() >= 3);
		assertEquals(8000, player.parameter.sampleRate);
		assertEquals(1, player.parameter.channels);
		assertEquals(320, player.getLastBuffer().len);

		// pausing stops the watch and frees the decoder port
		int port = ReflectionHelpers.<Map<String, Integer>>getField(FunclibCloudAgent.getInstance(), "mIDOrPortMap").get(YID);
		c.pause();
		int frames = view.getFrameCount();
		Thread.sleep(300);
		assertTrue(view.getFrameCount() <= frames + 1 && view.getFrameCount() < 25);
		PlayCtrlAgent pc = PlayCtrlAgent.getInstance();
		assertEquals(port, pc.GetProtAgent());
		pc.FreeProtAgent(port);
		// audio that still arrives for the closed video is dropped
		FunclibAgent.IFunclibAgentCB media = ReflectionHelpers.getField(FunclibAgent.getInstance(), "mFunclibAgentCB");
		assertEquals(0, media.mediaRecvCB(YID.getBytes(), 1, new byte[160], 160, 0, 0));

		// back on the screen, the camera is logged in and plays again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		c.resume();
		watchBehindTheCheck(wan);
		int paused = view.getFrameCount();
		Harness.await(() -> view.getFrameCount() > paused);
		c.pause();
	}

	@Test
	public void theCloudScreenTakesNoPlayBroadcastFromOutsideAndBackLeavesIt() {
		IpcWanActivity wan = Robolectric.buildActivity(IpcWanActivity.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dalvatra.ipc.android.PLAY_ACTION").putExtra("ipc_id", "c2").putExtra("action_play", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ReflectionHelpers.getField(FunclibCloudAgent.getInstance(), "sn"));

		wan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		wan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(wan.isFinishing());
	}

	@Test
	public void theFirstFrameAfterALoginBecomesTheCameraRowsIcon() throws Exception {
		User user = IpcListTest.logIn(server, IpcListTest.MOBILE);
		IpcListTest.addCamera(server, user, "c2", "车库", YID);
		Main2Activity main = openCameras();
		ReportActivity report = (ReportActivity) main.getLocalActivityManager().getActivity("report");
		Harness.await(() -> IpcListTest.rows(report).contains("车库"));
		IpcListTest.click(report, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<IpcWanActivity> c = Robolectric.buildActivity(IpcWanActivity.class, intent).setup();
		watchBehindTheCheck(c.get());

		File snapshot = new File(Environment.getExternalStorageDirectory(), "dalvatra/c2.jpg");
		Harness.await(snapshot::exists);
		// the list redraws a second after the snapshot's broadcast
		Harness.await(() -> IpcListTest.tick() && snapshotWidth(report) == 352);
		c.pause();
		// the row's view, bound again to a camera without a snapshot, shows the placeholder
		IpcsAdapter adapter = new IpcsAdapter(report);
		adapter.update(new ArrayList<Ipcs>(List.of(new Ipcs("c3", "c3", "", "门口", ""))));
		adapter.getView(0, report.mListView.getRefreshableView().getChildAt(1), null);
		assertEquals(((BitmapDrawable) report.getResources().getDrawable(R.drawable.icon_pic_small)).getBitmap().getWidth(), snapshotWidth(report));
	}

	/**
	 * The refused look-up shows its failure; then the login-agent callback gets the stand-in's login
	 * result for the account the screen handed the SDK.
	 */
	static void watchBehindTheCheck(IpcWanActivity wan) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Harness.await(() -> "登录失败，错误代码：-1".equals(message(wan)));

		FunclibAgent fa = FunclibAgent.getInstance();
		SparseArray<?> logins = ReflectionHelpers.getStaticField(FunclibAgent.class, "IDD");
		Object login = null;
		for (int i = 0; i < logins.size(); i++) {
			if (logins.valueAt(i) != null && ReflectionHelpers.getField(wan, "curid").equals(ReflectionHelpers.getField(logins.valueAt(i), "loginId"))) {
				login = logins.valueAt(i);
			}
		}
		int status = ReflectionHelpers.callInstanceMethod(fa, "LoginAgent", ClassParameter.from(String.class, ReflectionHelpers.getField(login, "user")),
				ClassParameter.from(String.class, ReflectionHelpers.getField(login, "password")), ClassParameter.from(String.class, YID),
				ClassParameter.from(short.class, (short) 80));
		assertEquals(0, status);
		FunclibAgent.ILoginAgentCallback check = ReflectionHelpers.getField(fa, "loginAgentCallback");
		check.Status(0, status, YID);
		Harness.await(() -> "玩命装入视频...".equals(message(wan)));
	}

	/** the width of the picture the first row's icon shows */
	static int snapshotWidth(ReportActivity report) {
		ImageView icon = (ImageView) report.mListView.getRefreshableView().getChildAt(1).findViewById(R.id.icon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	/** Records each message the screen's loading view shows from now on. */
	static List<String> messages(Activity a) {
		List<String> shown = new CopyOnWriteArrayList<String>();
		((ViewGroup) a.findViewById(R.id.rootLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				TextView text = (TextView) child.findViewById(R.id.loading_text);
				if (text != null) {
					shown.add(text.getText().toString());
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return shown;
	}

	static Main2Activity openCameras() {
		Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_near)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return main;
	}

	static Intent wanIntent(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), IpcWanActivity.class).putExtra("ipc_id", id).putExtra("action_play", true);
	}

	/** the message the screen shows in its loading view */
	static String message(Activity a) {
		TextView text = (TextView) a.findViewById(R.id.loading_text);
		return text == null ? null : text.getText().toString();
	}

	static OpenglesRender renderer(Activity a) {
		return ((OpenglesView) a.findViewById(R.id.glVideo1)).getRenderer();
	}
}
