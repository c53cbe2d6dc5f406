package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class KQRegAuditTest extends KQCase {
	static final String OWNER = "13900000002";

	@Test
	public void aSubmittedRequestIsCheckedAndApprovedOrRejectedAndItsOwnerSeesIt() throws Exception {
		submit("2026-12-01", "忘带工卡");
		submit("2026-12-02", "外出");
		post(OWNER, "kaoqin/my_apply/App_register_save.do", "date", "2026-12-03", "time", "上午上班", "reason", "草稿", "status", "0");
		logIn(ME);
		KQRegAuditActivity list = openList(KQRegAuditActivity.class);
		awaitRows(list, 2);
		assertEquals(List.of(OWNER, "2026-12-02.上午上班", "审核中", "外出"), rows(list).get(0));

		Dialog panel = decide(list, 1, "情况属实", R.id.btnStatus0);
		assertEquals(OWNER + "() - 2026-12-01.上午上班", ((TextView) panel.findViewById(R.id.description)).getText().toString());
		assertEquals("忘带工卡", ((TextView) panel.findViewById(R.id.tip)).getText().toString());
		decide(list, 0, "不符合规定", R.id.btnStatus1);
		assertEquals("不同意", rows(list).get(0).get(2));
		assertEquals("同意", rows(list).get(1).get(2));

		JSONArray own = post(OWNER, "kaoqin/my_apply/App_register_list.do").getJSONArray("data");
		assertEquals("暂存", own.getJSONObject(0).getString("status"));
		assertEquals("不通过 " + ME + " 不符合规定", line(own.getJSONObject(1)));
		assertEquals("通过 " + ME + " 情况属实", line(own.getJSONObject(2)));

		tapRow(list, 1);
		Harness.await(() -> "已审核".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tickedRowsAreDecidedTogetherAndTheScreenLeavesBatchMode() throws Exception {
		for (int day = 1; day <= 3; day++) {
			submit("2026-12-0" + day, "r" + day);
		}
		logIn(ME);
		KQRegAuditActivity list = openList(KQRegAuditActivity.class);
		awaitRows(list, 3);
		list.findViewById(R.id.btnRight2).performClick();
		assertEquals("取消", ((TextView) list.findViewById(R.id.btnRight2)).getText().toString());
		assertEquals(View.VISIBLE, list.layout_batch.getVisibility());
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		Harness.await(() -> lv.getChildCount() == 4 && lv.getChildAt(1).findViewById(R.id.checkBox1).getVisibility() == View.VISIBLE);

		list.btn_batch.performClick();
		assertEquals("审批意见不能为空", ShadowToast.getTextOfLatestToast());
		((CheckBox) lv.getChildAt(1).findViewById(R.id.checkBox1)).performClick();// r3 stays
		list.et_opinion.setText("批量同意");
		list.btn_batch.performClick();
		awaitRows(list, 1);
		assertEquals("r3", rows(list).get(0).get(3));
		assertEquals("批审", ((TextView) list.findViewById(R.id.btnRight2)).getText().toString());
		assertEquals(View.GONE, list.layout_batch.getVisibility());

		JSONArray own = post(OWNER, "kaoqin/my_apply/App_register_list.do").getJSONArray("data");
		assertEquals("审核中", own.getJSONObject(0).getString("status"));
		assertEquals("通过 " + ME + " 批量同意", line(own.getJSONObject(1)));
		assertEquals("通过 " + ME + " 批量同意", line(own.getJSONObject(2)));
	}

	@Test
	public void aRowScrolledIntoARecycledViewIsTheOneItsCheckboxUnticks() throws Exception {
		for (int day = 1; day <= 10; day++) {
			submit(String.format("2026-12-%02d", day), "r" + day);
		}
		logIn(ME);
		KQRegAuditActivity list = openList(KQRegAuditActivity.class);
		awaitRows(list, 10);
		list.findViewById(R.id.btnRight2).performClick();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		Harness.await(() -> lv.getChildCount() > 1 && lv.getChildAt(1).findViewById(R.id.checkBox1).getVisibility() == View.VISIBLE);
		lv.setSelection(lv.getCount() - 1);
		Harness.await(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		View last = lv.getChildAt(lv.getChildCount() - 1);
		assertEquals("r1", Harness.texts(last).get(3));
		((CheckBox) last.findViewById(R.id.checkBox1)).performClick();
		list.et_opinion.setText("批量同意");
		list.btn_batch.performClick();
		awaitRows(list, 1);
		assertEquals("r1", rows(list).get(0).get(3));
	}

	@Test
	public void batchReviewComesBackWhenRequestsArriveAfterAnEmptyList() throws Exception {
		logIn(ME);
		KQRegAuditActivity list = openList(KQRegAuditActivity.class);
		Harness.await(() -> Harness.texts(list.findViewById(R.id.loadingview)).contains("不错哦～～～ \n都打卡了！"));
		submit("2026-12-01", "r1");
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		awaitRows(list, 1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnRight2).getVisibility());
	}

	private void submit(String date, String reason) throws Exception {
		post(OWNER, "kaoqin/my_apply/App_register_save.do", "date", date, "time", "上午上班", "reason", reason, "status", "1");
	}

	/** Taps row i: after the server's check the panel opens; the opinion and the button decide. */
	static Dialog decide(android.app.Activity list, int i, String opinion, int button) {
		int shown = ShadowDialog.getShownDialogs().size();
		tapRow(list, i);
		Harness.await(() -> ShadowDialog.getShownDialogs().size() > shown && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.editReason) != null);
		Dialog panel = ShadowDialog.getLatestDialog();
		((EditText) panel.findViewById(R.id.editReason)).setText(opinion);
		panel.findViewById(button).performClick();
		Harness.await(() -> !panel.isShowing());
		return panel;
	}

	static String line(JSONObject o) throws Exception {
		return o.getString("status") + " " + o.getString("oneperson") + " " + o.getString("oneopinion");
	}
}
