/*
 * Tests the rest-day audit screen: a second user posts two submitted requests and one draft, the
 * logged-in user approves one and rejects the other, and the owner's own list records each
 * decision. Drafts never reach the audit list, and once both requests are decided they share the
 * same 已审核 label, while tapping one only toasts.
 */
package com.dalvatra.tzn.gctools;

import static org.junit.Assert.assertEquals;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class KQRecessAuditTest extends KQCase {
	static final String OWNER = "13900000002";

	@Test
	public void restDayRequestsAreApprovedAndRejectedAndListedAsAudited() throws Exception {
		for (int i = 1; i <= 2; i++) {
			// Status "1" submits; i gives overtime on the 1st and 2nd with rest on the 11th and
			// 12th.
			post(OWNER, "kaoqin/my_apply/App_recess_saveUpdate.do", "extraworkDate", "2026-12-0" + i, "extraworkTime", "全天",
					"restDate", "2026-12-1" + i, "restTime", "全天", "remark", "r" + i, "status", "1");
		}
		// A draft (status "0"), which the audit list leaves out, so two rows appear.
		post(OWNER, "kaoqin/my_apply/App_recess_saveUpdate.do", "extraworkDate", "2026-12-05", "extraworkTime", "上午",
				"restDate", "2026-12-15", "restTime", "下午", "remark", "草稿", "status", "0");
		logIn(ME);
		KQRecessAuditActivity list = openList(KQRecessAuditActivity.class);
		awaitRows(list, 2);
		// Row 0 is the request posted last, r2.
		assertEquals(List.of(OWNER, "审核中", "加班日期：2026-12-02.全天", "调休日期：2026-12-12.全天", "r2"), rows(list).get(0));

		KQRegAuditTest.decide(list, 0, "同意调休", R.id.btnStatus0);
		assertEquals("已审核", rows(list).get(0).get(1));
		assertEquals("审核中", rows(list).get(1).get(1));
		// The rejection shows only after a refresh, as the auditor's mobile and the opinion in row
		// 1.
		KQRegAuditTest.decide(list, 1, "不行", R.id.btnStatus1);
		((PullToRefreshListView) list.findViewById(R.id.list)).setRefreshing();
		Harness.await(() -> rows(list).size() == 2 && rows(list).get(1).contains(ME + ":不行"));
		assertEquals(List.of("已审核", "已审核"), List.of(rows(list).get(0).get(1), rows(list).get(1).get(1)));
		// An audited row opens nothing; the tap only toasts its state.
		tapRow(list, 0);
		Harness.await(() -> "已审核".equals(ShadowToast.getTextOfLatestToast()));

		JSONArray own = post(OWNER, "kaoqin/my_apply/App_recess_list.do").getJSONArray("data");
		// In the owner's list the approval reads status 2 and the rejection status 3, each with
		// the auditor under peroson and the opinion.
		assertEquals("2 " + ME + " 同意调休", own.getJSONObject(1).getString("status") + " " + own.getJSONObject(1).getString("peroson")
				+ " " + own.getJSONObject(1).getString("opinion"));
		assertEquals("3 " + ME + " 不行", own.getJSONObject(2).getString("status") + " " + own.getJSONObject(2).getString("peroson")
				+ " " + own.getJSONObject(2).getString("opinion"));
	}
}
