package com.dalvatra.tzn.gctools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.bean.Ipcs;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.server.LocalServer;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.UserDataManager;

import ipc.android.sdk.impl.FunclibCompatAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The camera list (Main2Activity's tab 1): list, LAN search, edit and upload, remove, play. */
public class IpcListTest extends AppCase {
	static final String MOBILE = "13900000008";
	/** the LAN camera the device stand-in plays, and the id the app gives it */
	static final String LAN_ID = FunclibCompatAgent.d5("SN1" + "00:11:22:33:44:55");

	Main2Activity main;
	User user;

	@Before
	public void lanCameras() {
		System.setProperty("ipc.cameras", "SN1,00:11:22:33:44:55,192.168.1.10,admin,pw1,");
	}

	@After
	public void noCameras() {
		System.clearProperty("ipc.cameras");
	}

	@Test
	public void loggedInTheListShowsMyCamerasFromTheServer() throws Exception {
		logIn();
		addCamera(user, "c1", "门口", "");
		addCamera(user, "c2", "车库", "70001");
		User other = logIn("13900000009");
		addCamera(other, "c3", "别人的", "");
		AppContext.user = user;

		ReportActivity report = openCameras();
		Harness.await(() -> rows(report).contains("车库"));
		assertEquals(List.of("下拉刷新", "门口", "车库"), rowTexts(report));
	}

	@Test
	public void loggedOutTheListAsksToLogInBlocksSearchAndLoggingInLoadsIt() throws Exception {
		user = logIn();
		addCamera(user, "c1", "门口", "");
		AppContext.user = null;
		new UserDataManager(RuntimeEnvironment.getApplication()).deleteUser();

		ReportActivity report = openCameras();
		Harness.await(() -> "请登录后再使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("请登录后再使用"), Harness.texts(report.mLoadingView));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("请先登录再使用", ShadowToast.getTextOfLatestToast());
		assertEquals("搜索", title(report, R.id.btnRight2));

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), intent.getComponent().getClassName());
		LoginAct login = Robolectric.buildActivity(LoginAct.class, intent).setup().get();
		login.editUserName.setText(MOBILE);
		login.editPassWord.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Harness.await(() -> rows(report).contains("门口"));
	}

	@Test
	public void searchShowsLanCamerasOnlineAndStops() throws Exception {
		System.setProperty("ipc.cameras", "SN1,00:11:22:33:44:55,192.168.1.10,admin,pw1,;SN2,66:77:88:99:AA:BB,192.168.1.11,admin,pw2,");
		logIn();
		addCamera(user, LAN_ID, "门口", "");
		addCamera(user, "c2", "车库", "70001");
		ReportActivity report = openCameras();
		Harness.await(() -> rows(report).contains("车库"));
		// the first answer starts the search 2 s later; the stand-in answers with both cameras
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("停止", title(report, R.id.btnRight2));
		assertEquals(List.of("下拉刷新", "门口", "车库", "网络摄像机", "百万高清网络摄像机"), rowTexts(report));
		assertTrue(ipc(report, 1).isOnline);
		assertFalse(ipc(report, 2).isOnline);
		assertTrue(ipc(report, 3).isOnline && ipc(report, 3).isNew);
		assertEquals(FunclibCompatAgent.d5("SN2" + "66:77:88:99:AA:BB"), ipc(report, 3).id);

		// 30 s later it stops by itself; 搜索 then starts it again and 停止 ends it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("搜索", title(report, R.id.btnRight2));
		report.findViewById(R.id.btnRight2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("停止", title(report, R.id.btnRight2));
		report.findViewById(R.id.btnRight2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("搜索", title(report, R.id.btnRight2));
	}

	@Test
	public void editingAFoundCameraUploadsItAndALaterLoadReturnsIt() throws Exception {
		logIn();
		ReportActivity report = openCameras();
		Harness.await(() -> Harness.texts(report.mLoadingView).contains("真可怜～还没拥有心意的百万高清摄像机～～️"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(List.of("下拉刷新", "网络摄像机", "百万高清网络摄像机"), rowTexts(report));

		report.findViewById(R.id.btnLeft).performClick();
		click(report, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络摄像机", edit(R.id.editIpcName).getText().toString());
		edit(R.id.editIpcName).setText("后门");
		edit(R.id.editIpcDisplay).setText("院子");
		edit(R.id.editIpcYid).setText("70002");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_saveipcdata).performClick();
		Harness.await(() -> tick() && "同步 后门完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ipc(report, 1).isNew);
		assertEquals(List.of("下拉刷新", "后门", "院子"), rowTexts(report));

		restart();
		ReportActivity later = openCameras();
		Harness.await(() -> rows(later).contains("后门"));
		assertEquals(LAN_ID, ipc(later, 1).id);
		assertEquals("70002", ipc(later, 1).yid);
	}

	@Test
	public void removeDeletesTheCameraOnTheServerAndFromTheList() throws Exception {
		logIn();
		addCamera(user, "c1", "门口", "");
		addCamera(user, "c2", "车库", "70001");
		ReportActivity report = openCameras();
		Harness.await(() -> rows(report).contains("车库"));

		report.findViewById(R.id.btnLeft).performClick();
		click(report, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_removeipc).performClick();
		Harness.await(() -> !rows(report).contains("门口"));
		assertEquals(List.of("下拉刷新", "车库"), rowTexts(report));

		restart();
		ReportActivity later = openCameras();
		Harness.await(() -> rows(later).contains("车库"));
		assertFalse(rows(later).contains("门口"));
	}

	@Test
	public void tappingPlaysOnlineCamerasInTab2AndOfflineOnesThroughTheCloud() throws Exception {
		logIn();
		addCamera(user, "c2", "车库", "70001");
		addCamera(user, "c3", "仓库", "");
		ReportActivity report = openCameras();
		Harness.await(() -> rows(report).contains("仓库"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ipc(report, 3).isOnline);

		List<Intent> sent = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(report).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter("com.dalvatra.ipc.android.PLAY_ACTION"));
		click(report, 3);
		assertEquals(2, main.mTabHost.getCurrentTab());
		Intent play = sent.get(0);
		assertEquals("com.dalvatra.ipc.android.PLAY_ACTION", play.getAction());
		assertEquals(LAN_ID, play.getStringExtra("ipc_id"));
		assertTrue(play.getBooleanExtra("action_play", false));

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(report, 2);// offline without a yid: nothing
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(report, 1);
		Intent wan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IpcWanActivity.class.getName(), wan.getComponent().getClassName());
		assertEquals("c2", wan.getStringExtra("ipc_id"));
		assertTrue(wan.getBooleanExtra("action_play", false));
	}

	/** Main2Activity with its camera tab open, after the list's first request went out. */
	ReportActivity openCameras() {
		main = Robolectric.buildActivity(Main2Activity.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_near)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return (ReportActivity) main.getLocalActivityManager().getActivity("report");
	}

	static List<String> rowTexts(ReportActivity report) {
		return Harness.texts(report.mListView);
	}

	/** the row texts 100 ms later (the list redraws 300 ms after an answer) */
	static List<String> rows(ReportActivity report) {
		tick();
		return rowTexts(report);
	}

	/** lets 100 ms pass on the main looper */
	static boolean tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return true;
	}

	static Ipcs ipc(ReportActivity report, int position) {
		return (Ipcs) report.mListView.getRefreshableView().getItemAtPosition(position);
	}

	/** a tap on the row at this list position (0 is the pull header) */
	static void click(ReportActivity report, int position) {
		ListView list = report.mListView.getRefreshableView();
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(ReportActivity report, int id) {
		return ((TextView) report.findViewById(id)).getText().toString();
	}

	static EditText edit(int id) {
		return (EditText) ShadowDialog.getLatestDialog().findViewById(id);
	}

	User logIn() {
		user = logIn(server, MOBILE);
		return user;
	}

	User logIn(String mobile) {
		return logIn(server, mobile);
	}

	void addCamera(User u, String id, String name, String yid) throws Exception {
		addCamera(server, u, id, name, yid);
	}

	/** Registers and logs in through the server, as a saved log-in of an earlier start. */
	static User logIn(LocalServer server, String mobile) {
		User u = new User();
		u.user_id = server.register(mobile, "secret1");
		u.mobile = mobile;
		u.real_name = mobile;
		u.sso_token = server.login(mobile, "secret1");
		new UserDataManager(RuntimeEnvironment.getApplication()).saveUser(u);
		AppContext.user = u;
		return u;
	}

	/** What the app on another phone of the user's does: api/ipcs/add. */
	static void addCamera(LocalServer server, User u, String id, String name, String yid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php?route=api/ipcs/add").openConnection();
		c.setDoOutput(true);
		String form = "uid=" + u.user_id + "&token=" + u.sso_token + "&id=" + id + "&sn=" + id + "&yid=" + yid
				+ "&name=" + URLEncoder.encode(name, "UTF-8") + "&display=";
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(UTF_8));
		}
		assertEquals("1", new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getString("success"));
	}
}
