/*
 * Covers logging in and out against the fake server. While no user is set, MineAct's tiles open
 * LoginAct, which checks its fields before asking the server. A successful login sets
 * AppContext.user, saves the user through UserDataManager and refreshes MineAct. Exit unregisters
 * the push token and clears the user; a session the server rejects clears the user too, and
 * logging in again reloads the waiting screen. openLogin reads the next started activity from the
 * application shadow, so it must follow the action that launches login.
 */
package com.dalvatra.tzn.gctools.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.Harness;
import com.dalvatra.tzn.gctools.KQRegActivity;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.util.UserDataManager;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppCase {
	static final String MOBILE = "13900000001";

	@Test
	public void aTileOfMineOpensLoginWhoseChecksAndServerDecideAndLoggingInRefreshesMine() throws Exception {
		server.register(MOBILE, "secret1");
		MineAct mine = Robolectric.buildActivity(MineAct.class).setup().get();
		assertEquals("请先登录", text(mine, R.id.nameView));

		mine.findViewById(R.id.goodsLayout).performClick();
		LoginAct login = openLogin();
		// Empty fields never reach the server: the phone number is checked first, then the
		// password.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		login.editUserName.setText(MOBILE);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login.editPassWord.setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password does reach the server, so the error toast arrives asynchronously and
		// the user stays unset.
		Harness.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppContext.user);

		login.editPassWord.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Harness.await(login::isFinishing);
		assertEquals(MOBILE, AppContext.user.mobile);
		// The stored user and the in-memory user must share an id, since the next start reads the
		// stored one.
		assertEquals(AppContext.user.user_id, new UserDataManager(login).getUser().user_id);
		// MineAct listens for the log-in and shows the logged-in header.
		assertEquals(MOBILE, text(mine, R.id.nameView));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btnExit).getVisibility());

		// The next start restores the saved user.
		restart();
		// restart rebuilds the app state, so this value can only come from the user saved at
		// login.
		assertEquals(MOBILE, AppContext.user.mobile);
		assertEquals(View.VISIBLE, Robolectric.buildActivity(MineAct.class).setup().get().findViewById(R.id.btnExit).getVisibility());
	}

	@Test
	public void exitUnregistersPushAndForgetsTheUser() {
		logIn();
		MineAct mine = Robolectric.buildActivity(MineAct.class).setup().get();
		String id = AppContext.user.user_id;
		// Waiting for the token first lets the test compare it with the one the server later
		// records as removed.
		Harness.await(() -> XGPushConfig.getToken(mine) != null);

		mine.findViewById(R.id.btnExit).performClick();
		Harness.await(() -> AppContext.user == null);
		// The server files removed tokens under "u" followed by the user id.
		assertEquals(XGPushConfig.getToken(mine), server.removedPushToken("u" + id));
		assertNull(new UserDataManager(mine).getUser());
		assertEquals("请先登录", text(mine, R.id.nameView));
		assertEquals(View.GONE, mine.findViewById(R.id.btnExit).getVisibility());
	}

	@Test
	public void anExpiredSessionLogsOutOpensLoginAndLoggingInReloads() {
		logIn();
		// A token the server does not accept makes the list's request fail with the expired-user
		// message instead of data.
		AppContext.user.sso_token = "stale";
		KQRegActivity list = Robolectric.buildActivity(KQRegActivity.class).setup().get();
		// Runs work the list schedules up to one second after it starts, which includes its first
		// load.
		shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Harness.await(() -> AppContext.user == null);
		assertEquals("当前用户已失效，请重新登陆", Harness.texts(list.findViewById(R.id.loadingview)).get(0));

		LoginAct login = openLogin();
		login.editUserName.setText(MOBILE);
		login.editPassWord.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		// The same list instance reloads after login without being rebuilt, so the success text
		// replaces the expired message.
		Harness.await(() -> Harness.texts(list.findViewById(R.id.loadingview)).contains("都打卡了，太好了～ \n再也不用担心扣奖金了..."));
		assertNotNull(AppContext.user);
	}

	/** Registers and logs in through the server, as a saved log-in of an earlier start. */
	private void logIn() {
		User user = new User();
		// register returns the new user's id and login returns the session token; both go into the
		// user exactly as a real login would store them.
		user.user_id = server.register(MOBILE, "secret1");
		user.mobile = MOBILE;
		user.real_name = MOBILE;
		user.sso_token = server.login(MOBILE, "secret1");
		new UserDataManager(RuntimeEnvironment.getApplication()).saveUser(user);
		AppContext.user = user;
	}

	static LoginAct openLogin() {
		// Reads the application's record of started activities, so it works whichever screen
		// launched login.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginAct.class, intent).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
