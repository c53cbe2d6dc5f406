// Stand-in for the attendance part of the app's backend: own requests (sign-in corrections, leaves, rest days) and their audits.
package com.dalvatra.tzn.gctools.server;

import com.dalvatra.tzn.gctools.server.LocalServer.Account;
import com.dalvatra.tzn.gctools.server.LocalServer.Refused;
import com.dalvatra.tzn.gctools.server.LocalServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dalvatra.tzn.gctools.server.LocalServer.fail;
import static com.dalvatra.tzn.gctools.server.LocalServer.me;
import static com.dalvatra.tzn.gctools.server.LocalServer.ok;
import static com.dalvatra.tzn.gctools.server.LocalServer.page;

/**
 * 考勤：kaoqin/my_apply/* 是自己的申请（暂存可改可删，提交后审核中），kaoqin/my_shenhe/* 是别人提交、
 * 等我审核的申请。一人审核即定：同意为通过，不同意为不通过。每次改动都换新的 updatetime。
 */
class KaoqinRoutes {

	/** 一类申请：记录（新的在前）和它的各个状态值 */
	private static class Kind {
		final List<JSONObject> rows = new ArrayList<JSONObject>();
		final String draft, pending, passed, rejected;

		Kind(String draft, String pending, String passed, String rejected) {
			this.draft = draft;
			this.pending = pending;
			this.passed = passed;
			this.rejected = rejected;
		}
	}

	private final Kind regs = new Kind("暂存", "审核中", "通过", "不通过");
	private final Kind leaves = new Kind("暂存", "审核中", "通过", "不通过");
	/** 调休的状态是代码：0 暂存，1 审核中，2 通过，3 不通过 */
	private final Kind recesses = new Kind("0", "1", "2", "3");
	private final Map<JSONObject, Account> owners = new IdentityHashMap<JSONObject, Account>();
	private final Map<JSONObject, Account> auditors = new IdentityHashMap<JSONObject, Account>();
	private int lastId;
	private long lastStamp;

	KaoqinRoutes(LocalServer s) {
		s.routes.put("kaoqin/my_apply/App_register_list.do", r -> mine(regs, r));
		s.routes.put("kaoqin/my_apply/App_register_save.do", this::regSave);
		s.routes.put("kaoqin/my_apply/App_register_remove.do", r -> remove(regs, r));
		s.routes.put("kaoqin/my_apply/App_leave_list.do", r -> mine(leaves, r));
		s.routes.put("kaoqin/my_apply/App_leave_save.do", this::leaveSave);
		s.routes.put("kaoqin/my_apply/App_leave_remove.do", r -> remove(leaves, r));
		s.routes.put("kaoqin/my_apply/App_recess_list.do", r -> mine(recesses, r));
		s.routes.put("kaoqin/my_apply/App_recess_saveUpdate.do", this::recessSave);
		s.routes.put("kaoqin/my_apply/App_recess_remove.do", r -> remove(recesses, r));
		s.routes.put("kaoqin/my_shenhe/App_register_auditing_list.do", r -> toAudit(regs, r));
		s.routes.put("kaoqin/my_shenhe/App_leave_auditing_list.do", r -> toAudit(leaves, r));
		s.routes.put("kaoqin/my_shenhe/App_recess_auditing_list.do", r -> toAudit(recesses, r));
		s.routes.put("platform/executeEngineApp.do", this::verify);
		s.routes.put("kaoqin/my_shenhe/App_register_auditing.do", r -> audit(regs, r.p("registerids"), r));
		s.routes.put("kaoqin/my_shenhe/App_leave_auditing.do", r -> audit(leaves, r.p("leaveids"), r));
		s.routes.put("kaoqin/my_shenhe/App_recess_auditing_save.do", r -> audit(recesses, r.p("id"), r));
		s.routes.put("kaoqin/my_shenhe/app_register_batch_auditing.do", r -> batch(regs, r));
		s.routes.put("kaoqin/my_shenhe/app_Leave_batch_auditing.do", r -> batch(leaves, r));
	}

	// ---- 我的申请 ----

	private List<JSONObject> of(Kind k, Account a) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : k.rows) {
			if (owners.get(o) == a) {
				list.add(o);
			}
		}
		return list;
	}

	private JSONObject mine(Kind k, Req r) throws Exception {
		List<JSONObject> list = of(k, me(r));
		JSONArray data = new JSONArray();
		for (JSONObject o : page(list, r.i("page", 1), r.i("rows", 10))) {
			data.put(o);
		}
		return ok("").put("data", data).put("totalCount", list.size());
	}

	/** 没有 id 时新建一条，有 id 时取自己的一条暂存 */
	private JSONObject draft(Kind k, Req r) throws Exception {
		Account a = me(r);
		if (r.p("id").isEmpty()) {
			JSONObject o = new JSONObject().put("id", String.valueOf(++lastId));
			k.rows.add(0, o);
			owners.put(o, a);
			return o;
		}
		JSONObject o = own(k, r);
		if (!k.draft.equals(o.getString("status"))) {
			throw new Refused("已提交的申请不能修改");
		}
		return o;
	}

	private JSONObject own(Kind k, Req r) throws Exception {
		for (JSONObject o : of(k, me(r))) {
			if (o.getString("id").equals(r.p("id"))) {
				return o;
			}
		}
		throw new Refused("没有这条申请");
	}

	/** status 为 1 是提交审核，否则暂存 */
	private JSONObject saved(Kind k, JSONObject o, Req r) throws JSONException {
		boolean submit = "1".equals(r.p("status"));
		o.put("status", submit ? k.pending : k.draft).put("updatetime", stamp());
		if (submit) {
			o.put("submittime", now());
		}
		return ok(submit ? "已提交审核" : "已暂存").put("totalCount", of(k, owners.get(o)).size());
	}

	private JSONObject regSave(Req r) throws Exception {
		JSONObject o = draft(regs, r).put("date", r.p("date")).put("time", r.p("time")).put("reason", r.p("reason"));
		return saved(regs, o, r);
	}

	private JSONObject leaveSave(Req r) throws Exception {
		if (r.p("endtime").compareTo(r.p("starttime")) < 0) {
			return fail("截止时间不能早于开始时间");
		}
		JSONObject o = draft(leaves, r).put("type", r.p("type")).put("starttime", r.p("starttime"))
				.put("endtime", r.p("endtime")).put("sumtime", r.p("sumtime")).put("reason", r.p("reason"));
		return saved(leaves, o, r);
	}

	private JSONObject recessSave(Req r) throws Exception {
		JSONObject o = draft(recesses, r).put("extraworkDate", r.p("extraworkDate")).put("extraworkTime", r.p("extraworkTime"))
				.put("restDate", r.p("restDate")).put("restTime", r.p("restTime")).put("remark", r.p("remark"))
				.put("applydate", now()).put("staffName", me(r).mobile);
		return saved(recesses, o, r);
	}

	private JSONObject remove(Kind k, Req r) throws Exception {
		JSONObject o = own(k, r);
		if (!k.draft.equals(o.getString("status"))) {
			return fail("已提交的申请不能删除");
		}
		k.rows.remove(o);
		owners.remove(o);
		return ok("删除成功").put("totalCount", of(k, me(r)).size());
	}

	// ---- 审核 ----

	/** 别人提交、还在审核中的申请；调休另列出我审过的（状态 2） */
	private JSONObject toAudit(Kind k, Req r) throws Exception {
		Account a = me(r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : k.rows) {
			if (owners.get(o) != a && (k.pending.equals(o.getString("status")) || k == recesses && auditors.get(o) == a)) {
				list.add(o);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject o : page(list, r.i("page", 1), r.i("rows", 10))) {
			data.put(row(k, o));
		}
		return ok("").put("data", data).put("totalCount", list.size());
	}

	/** 审核列表的一行：加上申请人（没有部门） */
	private JSONObject row(Kind k, JSONObject o) throws JSONException {
		JSONObject row = LocalServer.copy(o);
		if (k == recesses) {
			return row.put("status", k.pending.equals(o.getString("status")) ? "1" : "2");
		}
		row.put("staffname", owners.get(o).mobile).put("deptname", "");
		if (k == leaves) {
			row.put("startTime", o.get("starttime")).put("endTime", o.get("endtime")).put("sumTime", o.get("sumtime"));
		}
		return row;
	}

	/** data[0].num：1 可以审核，0 已审核，2 申请在列表载入后变过 */
	private JSONObject verify(Req r) throws Exception {
		Account a = me(r);
		String code = r.p("datasetcode");
		Kind k = code.equals("synverify_register") ? regs : code.equals("synverify-leave") ? leaves
				: code.equals("synverify_daoxiu") ? recesses : null;
		JSONArray data = new JSONArray();
		for (JSONObject o : k == null ? new ArrayList<JSONObject>() : k.rows) {
			if (o.getString("id").equals(r.p("id"))) {
				int num = !k.pending.equals(o.getString("status")) ? 0
						: owners.get(o) != a && o.getString("updatetime").equals(r.p("updatetime")) ? 1 : 2;
				data.put(new JSONObject().put("num", num));
			}
		}
		return ok("").put("data", data).put("totalCount", data.length());
	}

	private boolean decide(Kind k, JSONObject o, Account a, boolean agree, String opinion) throws JSONException {
		if (owners.get(o) == a || !k.pending.equals(o.getString("status"))) {
			return false;
		}
		if (k == recesses) {
			o.put("peroson", a.mobile).put("opinion", opinion).put("auditingdate", now());
		} else {
			o.put("oneperson", a.mobile).put("oneopinion", opinion).put("onetime", now());
		}
		o.put("status", agree ? k.passed : k.rejected).put("updatetime", stamp());
		auditors.put(o, a);
		return true;
	}

	/** 单条审核：status 0 同意，1 不同意 */
	private JSONObject audit(Kind k, String id, Req r) throws Exception {
		Account a = me(r);
		for (JSONObject o : k.rows) {
			if (o.getString("id").equals(id)) {
				if (!decide(k, o, a, "0".equals(r.p("status")), r.p("opinion"))) {
					return fail("已审核");
				}
				return ok("审核成功").put("data", JSONObject.NULL).put("totalCount", 1);
			}
		}
		return fail("没有这条申请");
	}

	/** 批审：staffId 与 updatetime 是一一对应的逗号分隔列表，只审时间戳没变的 */
	private JSONObject batch(Kind k, Req r) throws Exception {
		Account a = me(r);
		String[] ids = r.p("staffId").split(",");
		String[] stamps = r.p("updatetime").split(",");
		JSONArray data = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			for (JSONObject o : k.rows) {
				if (o.getString("id").equals(ids[i]) && i < stamps.length && o.optString("updatetime").equals(stamps[i])
						&& decide(k, o, a, "通过".equals(r.p("status")), r.p("opinion"))) {
					data.put(row(k, o));
				}
			}
		}
		return ok("已审核 " + data.length() + " 条").put("data", data).put("totalCount", data.length());
	}

	// ---- 时间 ----

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
	}

	/** 每次改动一个不同的 updatetime */
	private String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date(lastStamp));
	}
}
