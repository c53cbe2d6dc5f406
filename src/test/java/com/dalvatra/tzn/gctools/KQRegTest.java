package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;

import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class KQRegTest extends KQCase {
	static final String SAVE = "kaoqin/my_apply/App_register_save.do";

	@Test
	public void myCorrectionsComeTenAPageAndMoreAtTheEnd() throws Exception {
		logIn(ME);
		for (int day = 1; day <= 12; day++) {
			post(ME, SAVE, "date", String.format("2026-11-%02d", day), "time", "上午上班", "reason", "r" + day, "status", "1");
		}
		KQRegActivity list = openList(KQRegActivity.class);
		awaitRows(list, 10);
		assertEquals(List.of("2026-11-12", "上午上班", "审核中", "r12"), rows(list).get(0));

		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		awaitRows(list, 12);
		assertEquals("r1", rows(list).get(11).get(3));
	}

	@Test
	public void aDraftIsSavedReopenedAndDeletedASubmittedOneShowsTheApproversOpinion() throws Exception {
		logIn(ME);
		KQRegActivity list = openList(KQRegActivity.class);
		Harness.await(() -> Harness.texts(list.findViewById(R.id.loadingview)).contains("都打卡了，太好了～ \n再也不用担心扣奖金了..."));

		KQRegEditActivity edit = apply(list, "2026-12-14", "忘带工卡");
		edit.findViewById(R.id.btnStatus0).performClick();
		backTo(list, edit);
		awaitRows(list, 1);
		assertEquals(List.of("2026-12-14", "下午下班", "暂存", "忘带工卡"), rows(list).get(0));

		// The draft opens again for editing, and is deleted.
		tapRow(list, 0);
		edit = opened(list, KQRegEditActivity.class);
		assertEquals("2026-12-14", edit.editDate.getText().toString());
		assertTrue(edit.btn_time_xw.isSelected() && edit.btn_time_xb.isSelected() && !edit.btn_time_sw.isSelected());
		assertEquals(View.GONE, edit.auditOpinionLayout.getVisibility());
		edit.findViewById(R.id.btnRight2).performClick();
		confirm();
		backTo(list, edit);
		awaitRows(list, 0);

		// Submitted, decided by another user: the list and the read-only screen show the opinion.
		edit = apply(list, "2026-12-15", "外出办事");
		edit.findViewById(R.id.btnStatus1).performClick();
		backTo(list, edit);
		awaitRows(list, 1);
		assertEquals("审核中", rows(list).get(0).get(2));
		post("13900000002", "kaoqin/my_shenhe/App_register_auditing.do", "registerids", "2", "status", "0", "opinion", "同意补卡");
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		Harness.await(() -> rows(list).get(0).contains("通过"));
		assertEquals("13900000002:同意补卡", rows(list).get(0).get(4));
		tapRow(list, 0);
		edit = opened(list, KQRegEditActivity.class);
		assertEquals(View.GONE, edit.findViewById(R.id.btnStatus0).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.btnStatus1).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.btnRight2).getVisibility());
		assertEquals(View.VISIBLE, edit.auditOpinionLayout.getVisibility());
		assertEquals("13900000002:同意补卡", edit.opinion.getText().toString());
	}

	@Test
	public void savingTwiceLoggedOutOpensLoginAndTheSaveRunsOnceAfterLoggingIn() throws Exception {
		server.register(ME, "secret1");
		KQRegEditActivity edit = Robolectric.buildActivity(KQRegEditActivity.class).setup().get();
		edit.editDate.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 1);
		confirm();
		edit.editReason.setText("r");
		edit.findViewById(R.id.btnStatus1).performClick();
		opened(edit, LoginAct.class).finish();// back from the log-in, and 提交 again
		edit.findViewById(R.id.btnStatus1).performClick();
		logInAt(opened(edit, LoginAct.class));
		Harness.await(edit::isFinishing);
		JSONArray mine = post(ME, "kaoqin/my_apply/App_register_list.do").getJSONArray("data");
		assertEquals(1, mine.length());
		assertEquals("审核中", mine.getJSONObject(0).getString("status"));
	}

	@Test
	public void aListLeftWhileLoggedOutDoesNotReloadAtALaterLogIn() throws Exception {
		server.register(ME, "secret1");
		ActivityController<KQRegActivity> list = Robolectric.buildActivity(KQRegActivity.class).setup();
		shadowOf(list.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
		LoginAct login = opened(list.get(), LoginAct.class);
		list.pause().stop().destroy();
		logInAt(login);
		Harness.await(login::isFinishing);
		assertEquals(View.GONE, list.get().findViewById(R.id.loadingview).getVisibility());
	}

	/** 申请 → the date picked, 下午/下班, the reason; each empty field stops the save with its message. */
	private static KQRegEditActivity apply(KQRegActivity list, String date, String reason) {
		list.findViewById(R.id.btnRight2).performClick();
		KQRegEditActivity edit = opened(list, KQRegEditActivity.class);
		edit.findViewById(R.id.btnStatus0).performClick();
		assertEquals("请选择未打卡日期", ShadowToast.getTextOfLatestToast());
		edit.editDate.performClick();
		String[] ymd = date.split("-");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
				Integer.parseInt(ymd[2]));
		confirm();
		assertEquals(date, edit.editDate.getText().toString());
		edit.findViewById(R.id.btnStatus1).performClick();
		assertEquals("请输入未打卡原因", ShadowToast.getTextOfLatestToast());
		edit.btn_time_xw.performClick();
		edit.btn_time_xb.performClick();
		edit.editReason.setText(reason);
		return edit;
	}
}
