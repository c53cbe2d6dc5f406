package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.View;

import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class KQRecessTest extends KQCase {

	@Test
	public void restDaysFollowTheWholeDayRuleAreSubmittedDecidedDraftedAndDeleted() throws Exception {
		logIn(ME);
		KQRecessActivity list = openList(KQRecessActivity.class);
		Harness.await(() -> Harness.texts(list.findViewById(R.id.loadingview)).contains("近期无需调休 \n按计划进行..."));
		list.findViewById(R.id.btnRight2).performClick();
		KQRecessEditActivity edit = opened(list, KQRecessEditActivity.class);
		assertTrue(edit.btn_ext_time_qt.isSelected() && edit.btn_rest_time_qt.isSelected());

		save(edit, "请选择加班日期");
		edit.editExtDate.performClick();
		date(2026, 11, 12);
		save(edit, "请选择调休日期");
		edit.editRestDate.performClick();
		date(2026, 11, 18);
		assertEquals("2026-12-18", edit.editRestDate.getText().toString());
		edit.btn_rest_time_sw.performClick();
		assertTrue(edit.btn_rest_time_sw.isSelected() && !edit.btn_rest_time_qt.isSelected());
		save(edit, "提示：\n调休时间如果为“全天” \n加班时间需要设置为“全天”");
		edit.btn_ext_time_xw.performClick();
		save(edit, "请输入调休原因");
		edit.editReason.setText("周六加班");
		edit.findViewById(R.id.btnStatus1).performClick();
		backTo(list, edit);
		awaitRows(list, 1);
		List<String> row = rows(list).get(0);
		assertEquals(List.of("审核中", "加班日期：2026-12-12.下午", "调休日期：2026-12-18.上午", "周六加班"), row.subList(1, 5));

		// Another user rejects it: the state and the opinion reach the list and the read-only screen.
		post("13900000002", "kaoqin/my_shenhe/App_recess_auditing_save.do", "id", "1", "status", "1", "opinion", "下周再休");
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		Harness.await(() -> rows(list).get(0).contains("不通过"));
		assertEquals("13900000002:下周再休", rows(list).get(0).get(5));
		tapRow(list, 0);
		edit = opened(list, KQRecessEditActivity.class);
		assertEquals(View.GONE, edit.findViewById(R.id.btnStatus1).getVisibility());
		assertEquals("13900000002:下周再休", edit.opinion.getText().toString());

		// A draft (全天 both) is listed as 暂存, opens for editing and is deleted.
		list.findViewById(R.id.btnRight2).performClick();
		edit = opened(list, KQRecessEditActivity.class);
		edit.editExtDate.performClick();
		date(2026, 11, 19);
		edit.editRestDate.performClick();
		date(2026, 11, 26);
		edit.editReason.setText("补休");
		edit.findViewById(R.id.btnStatus0).performClick();
		backTo(list, edit);
		awaitRows(list, 2);
		assertEquals("暂存", rows(list).get(0).get(1));
		tapRow(list, 0);
		edit = opened(list, KQRecessEditActivity.class);
		assertTrue(edit.btn_ext_time_qt.isSelected());
		edit.findViewById(R.id.btnRight2).performClick();
		confirm();
		backTo(list, edit);
		awaitRows(list, 1);
	}

	@Test
	public void savingTwiceLoggedOutSavesOnceAfterLoggingIn() throws Exception {
		server.register(ME, "secret1");
		KQRecessEditActivity edit = Robolectric.buildActivity(KQRecessEditActivity.class).setup().get();
		edit.editExtDate.performClick();
		date(2026, 11, 12);
		edit.editRestDate.performClick();
		date(2026, 11, 18);
		edit.editReason.setText("周六加班");
		edit.findViewById(R.id.btnStatus1).performClick();
		opened(edit, LoginAct.class).finish();// back from the log-in, and 提交 again
		edit.findViewById(R.id.btnStatus1).performClick();
		logInAt(opened(edit, LoginAct.class));
		Harness.await(edit::isFinishing);
		assertEquals(1, post(ME, "kaoqin/my_apply/App_recess_list.do").getJSONArray("data").length());
	}

	private static void save(KQRecessEditActivity edit, String message) {
		edit.findViewById(R.id.btnStatus0).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void date(int year, int month, int day) {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
		confirm();
	}
}
