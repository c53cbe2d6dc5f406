package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.UserDataManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Attendance tests: a logged-in user, other users acting through the server, list rows and screens opened. */
public abstract class KQCase extends AppCase {
	protected static final String ME = "13900000001";

	/** Registers and logs in, as a saved log-in of an earlier start. */
	protected User logIn(String mobile) {
		User user = new User();
		user.user_id = server.register(mobile, "secret1");
		user.mobile = mobile;
		user.real_name = mobile;
		user.sso_token = server.login(mobile, "secret1");
		new UserDataManager(RuntimeEnvironment.getApplication()).saveUser(user);
		AppContext.user = user;
		return user;
	}

	/** What another client (another user's phone) posts: form fields as key, value pairs. */
	protected JSONObject post(String mobile, String route, String... kv) throws Exception {
		if (server.login(mobile, "secret1") == null) {
			server.register(mobile, "secret1");
		}
		StringBuilder form = new StringBuilder("token=" + server.login(mobile, "secret1"));
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php?route=" + route).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Builds a list screen and lets its first load (one second after creation) arrive. */
	protected static <T extends Activity> T openList(Class<T> type) {
		T list = Robolectric.buildActivity(type).setup().get();
		shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list;
	}

	/** The texts of each adapter row of the screen's list, drawn by the screen's adapter. */
	protected static List<List<String>> rows(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			rows.add(Harness.texts(lv.getAdapter().getView(i, null, lv)));
		}
		return rows;
	}

	protected static void awaitRows(Activity a, int n) {
		Harness.await(() -> rows(a).size() == n);
	}

	/** Taps adapter row i (the list's header row comes first). */
	protected static void tapRow(Activity a, int i) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
	}

	/** Builds the screen the activity started last, checking its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The edit screen finished: the list gets its request's result back, as the system does. */
	protected static void backTo(Activity list, Activity edit) {
		Harness.await(edit::isFinishing);
		shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
	}

	/** Logs in on the log-in screen the app opened. */
	protected static void logInAt(LoginAct login) {
		login.editUserName.setText(ME);
		login.editPassWord.setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Confirms the dialog shown last (FreeDialog's 确定, or a picker's positive button). */
	protected static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			d.findViewById(R.id.dialog_left_btn).performClick();
		}
		Harness.await(() -> true);
	}
}
