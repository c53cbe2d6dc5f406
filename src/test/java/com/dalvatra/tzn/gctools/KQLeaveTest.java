/*
 * Walks a leave request through its edit screen: each missing field is refused with its own toast,
 * an end before the start is refused, then the leave is saved as a draft, reopened and submitted.
 * A second user rejects it over the server, after which it opens read-only with the opinion. Last,
 * a draft posted through the server is reopened and deleted. The pickers are driven by searching
 * the last dialog's views, since they have no ids to look up.
 */
package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class KQLeaveTest extends KQCase {

	@Test
	public void aLeaveIsCheckedRefusedByTheServerSavedSubmittedDecidedAndADraftDeleted() throws Exception {
		logIn(ME);
		KQLeaveActivity list = openList(KQLeaveActivity.class);
		// No leaves yet, so the list shows its empty-list text instead of rows.
		Harness.await(() -> Harness.texts(list.findViewById(R.id.loadingview)).contains("最近没有请假！可以拿全额奖金了？！✌️"));
		list.findViewById(R.id.btnRight2).performClick();
		KQLeaveEditActivity edit = opened(list, KQLeaveEditActivity.class);

		// With nothing filled in, the first missing field in the order type, start, end, length,
		// reason is the one named.
		save(edit, "请选择请假类型");
		edit.editType.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The type menu offers two entries; child 1 is 病假.
		assertEquals(List.of("事假", "病假"), Harness.texts(menu.findViewById(R.id.menu_list)));
		((ViewGroup) menu.findViewById(R.id.menu_list)).getChildAt(1).performClick();
		assertEquals("病假", edit.editType.getText().toString());
		save(edit, "请选择开始时间");
		edit.editStarttime.performClick();
		// Month counts from 0: 11 gives December, so the field reads 2026-12-20 09:00.
		pick(2026, 11, 20, 9, 0);
		assertEquals("2026-12-20 09:00", edit.editStarttime.getText().toString());
		save(edit, "请选择截止时间");
		edit.editEndtime.performClick();
		// The end, the 19th at 18:00, lies before the start on purpose.
		pick(2026, 11, 19, 18, 0);
		save(edit, "请输入请假时间（单位为天或小时）");
		// A bare number has no unit and is refused like an empty field; 1天 passes.
		edit.editSumtime.setText("1.5");
		save(edit, "请输入请假时间（单位为天或小时）");
		edit.editSumtime.setText("1天");
		save(edit, "请输入请假原因");
		edit.editReason.setText("感冒");
		edit.findViewById(R.id.btnStatus0).performClick();
		// This refusal is awaited, unlike the field checks in save, which toast at once on the
		// click.
		Harness.await(() -> "截止时间不能早于开始时间".equals(ShadowToast.getTextOfLatestToast()));

		edit.editEndtime.performClick();
		pick(2026, 11, 20, 18, 0);
		edit.findViewById(R.id.btnStatus0).performClick();
		// The row appears only after the edit screen finishes and its result reaches the list.
		backTo(list, edit);
		awaitRows(list, 1);
		// btnStatus0 saved it as a draft, shown as 暂存.
		assertEquals(List.of("1天", "从 2026-12-20 09:00 开始", "暂存", "感冒"), rows(list).get(0));

		// The draft opens for editing and is submitted; another user rejects it and it opens read-only with the opinion.
		tapRow(list, 0);
		edit = opened(list, KQLeaveEditActivity.class);
		assertEquals("病假", edit.editType.getText().toString());
		assertEquals("2026-12-20 18:00", edit.editEndtime.getText().toString());
		// Reopened with its saved values, the draft is now submitted, turning its row to 审核中.
		edit.findViewById(R.id.btnStatus1).performClick();
		backTo(list, edit);
		Harness.await(() -> rows(list).get(0).contains("审核中"));
		// Leave 1 is the one just submitted; status "1" rejects it, and setRefreshing pulls the
		// change into the list.
		post("13900000002", "kaoqin/my_shenhe/App_leave_auditing.do", "leaveids", "1", "status", "1", "opinion", "不批");
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		Harness.await(() -> rows(list).get(0).contains("不通过"));
		tapRow(list, 0);
		edit = opened(list, KQLeaveEditActivity.class);
		assertEquals(View.GONE, edit.findViewById(R.id.btnStatus1).getVisibility());
		// The read-only screen hides the submit button and shows the opinion as auditor mobile,
		// colon, text.
		assertEquals("13900000002:不批", edit.opinion.getText().toString());

		// A draft saved earlier opens again and is deleted: it leaves the list.
		post(ME, "kaoqin/my_apply/App_leave_save.do", "type", "事假", "starttime", "2026-12-22 09:00", "endtime",
				"2026-12-22 18:00", "sumtime", "1天", "reason", "搬家", "status", "0");
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		awaitRows(list, 2);
		tapRow(list, 0);
		edit = opened(list, KQLeaveEditActivity.class);
		assertEquals("搬家", edit.editReason.getText().toString());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btnRight2).getVisibility());
		// Delete asks for confirmation first; confirm() presses its 确定.
		edit.findViewById(R.id.btnRight2).performClick();
		confirm();
		backTo(list, edit);
		awaitRows(list, 1);
	}

	/**
	 * Presses submit and expects the toast at once, from the field checks alone.
	 */
	private static void save(KQLeaveEditActivity edit, String message) {
		edit.findViewById(R.id.btnStatus1).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Sets the date-time picker shown last (month from 0) and taps 设置. */
	private static void pick(int year, int month, int day, int hour, int min) {
		// The pickers carry no ids, so they are found by class and the button by its text anywhere
		// under the dialog's window.
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(root, DatePicker.class).updateDate(year, month, day);
		TimePicker time = find(root, TimePicker.class);
		time.setHour(hour);
		time.setMinute(min);
		findText(root, "设置").performClick();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Matches only a Button whose whole text equals the given string; null when none does.
	 */
	private static View findText(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
