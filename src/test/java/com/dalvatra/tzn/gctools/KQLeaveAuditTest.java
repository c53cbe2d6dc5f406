package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

public class KQLeaveAuditTest extends KQCase {
	static final String OWNER = "13900000002";

	@Test
	public void aLeaveIsDecidedAloneAndTheRestTogether() throws Exception {
		for (int day = 1; day <= 3; day++) {
			post(OWNER, "kaoqin/my_apply/App_leave_save.do", "type", "事假", "starttime", "2026-12-0" + day + " 09:00", "endtime",
					"2026-12-0" + day + " 18:00", "sumtime", "1天", "reason", "r" + day, "status", "1");
		}
		logIn(ME);
		KQLeaveAuditActivity list = openList(KQLeaveAuditActivity.class);
		awaitRows(list, 3);
		assertEquals(List.of(OWNER + "()", "1天 [2026-12-03 09:00~2026-12-03 18:00]", "审核中", "r3"), rows(list).get(0));

		Dialog panel = KQRegAuditTest.decide(list, 0, "准假", R.id.btnStatus0);
		assertEquals(List.of("请假审核", OWNER + "()", "请假天数: 1天", "从 2026-12-03 09:00 至 2026-12-03 18:00", "r3"),
				Harness.texts(panel.findViewById(R.id.title).getRootView()).subList(0, 5));
		assertEquals("同意", rows(list).get(0).get(2));

		list.findViewById(R.id.btnRight2).performClick();
		awaitRows(list, 2);
		list.toggleButton1.performClick();
		list.et_opinion.setText("人手不足");
		list.btn_batch.performClick();
		Harness.await(() -> Harness.texts(list.findViewById(R.id.loadingview)).contains("没有人请假 \n大家都很努力！"));
		assertEquals("批审", ((TextView) list.findViewById(R.id.btnRight2)).getText().toString());
		assertEquals(View.GONE, list.layout_batch.getVisibility());

		JSONArray own = post(OWNER, "kaoqin/my_apply/App_leave_list.do").getJSONArray("data");
		assertEquals("通过 " + ME + " 准假", KQRegAuditTest.line(own.getJSONObject(0)));
		assertEquals("不通过 " + ME + " 人手不足", KQRegAuditTest.line(own.getJSONObject(1)));
		assertEquals("不通过 " + ME + " 人手不足", KQRegAuditTest.line(own.getJSONObject(2)));
	}

	@Test
	public void anUntickedRowStaysShownUntickedAfterScrollingAwayAndBack() throws Exception {
		for (int day = 1; day <= 10; day++) {
			post(OWNER, "kaoqin/my_apply/App_leave_save.do", "type", "事假", "starttime", "2026-12-01 09:00", "endtime",
					"2026-12-01 18:00", "sumtime", "1天", "reason", "r" + day, "status", "1");
		}
		logIn(ME);
		KQLeaveAuditActivity list = openList(KQLeaveAuditActivity.class);
		awaitRows(list, 10);
		list.findViewById(R.id.btnRight2).performClick();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		Harness.await(() -> lv.getChildCount() > 1 && lv.getChildAt(1).findViewById(R.id.checkBox1).getVisibility() == View.VISIBLE);
		((CheckBox) lv.getChildAt(1).findViewById(R.id.checkBox1)).performClick();
		lv.setSelection(lv.getCount() - 1);
		Harness.await(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		lv.setSelection(0);
		Harness.await(() -> lv.getFirstVisiblePosition() == 0);
		for (int i = 1; i < lv.getChildCount(); i++) {
			CheckBox box = lv.getChildAt(i).findViewById(R.id.checkBox1);
			assertEquals(View.VISIBLE, box.getVisibility());
			assertEquals(i > 1, box.isChecked());
		}
	}
}
