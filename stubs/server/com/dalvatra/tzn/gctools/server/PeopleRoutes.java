// Stand-in for the app's backend, people part: customers per saler, friends per user, which contacts' mobiles are users.
package com.dalvatra.tzn.gctools.server;

import com.dalvatra.tzn.gctools.server.LocalServer.Account;
import com.dalvatra.tzn.gctools.server.LocalServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dalvatra.tzn.gctools.server.LocalServer.fail;
import static com.dalvatra.tzn.gctools.server.LocalServer.me;
import static com.dalvatra.tzn.gctools.server.LocalServer.ok;

/**
 * 客户（按经纪人手机号 saler）、好友（按用户，单向）、通讯录号码查询。
 * app.* 路由按会话认人；客户接口只带 saler。
 */
class PeopleRoutes {
	private final LocalServer s;
	/** saler 手机号 → 客户（FreeCustomer 的字段） */
	private final Map<String, List<JSONObject>> customers = new HashMap<String, List<JSONObject>>();
	private final Map<Account, LinkedHashSet<Account>> friends = new HashMap<Account, LinkedHashSet<Account>>();
	private int lastCustomerId;

	PeopleRoutes(LocalServer s) {
		this.s = s;
		s.routes.put("api/users/customers", this::customers);
		s.routes.put("api/users/addcustomer", this::addCustomer);
		s.routes.put("app.user.delfriends", this::delFriends);
		s.routes.put("app.user.friends", this::friends);
		s.routes.put("app.user.addfriends", this::addFriends);
		s.routes.put("app.user.contacts", this::contacts);
	}

	private List<JSONObject> customersOf(String saler) {
		List<JSONObject> list = customers.get(saler);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			customers.put(saler, list);
		}
		return list;
	}

	private LinkedHashSet<Account> friendsOf(Account a) {
		LinkedHashSet<Account> set = friends.get(a);
		if (set == null) {
			set = new LinkedHashSet<Account>();
			friends.put(a, set);
		}
		return set;
	}

	/** 按首字母排序（# 在 A 前），同字母按添加先后 */
	private JSONObject customers(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>(customersOf(r.p("saler")));
		list.sort(Comparator.comparing((JSONObject c) -> c.optString("first_letter")).thenComparingInt(c -> c.optInt("user_customers_id")));
		return ok("").put("data", new JSONArray(list)).put("totalnum", list.size());
	}

	/** 有 user_customers_id（非 0）时修改这个客户，否则新增 */
	private JSONObject addCustomer(Req r) throws Exception {
		if (s.account(r.p("saler")) == null) {
			return fail("本帐号手机号参数错误");
		}
		if (r.p("mobile").isEmpty() || r.p("real_name").isEmpty()) {
			return fail("客户手机号和名称不能为空");
		}
		List<JSONObject> list = customersOf(r.p("saler"));
		int id = r.i("user_customers_id", 0);
		JSONObject c = null;
		for (JSONObject o : list) {
			if (id != 0 ? o.getInt("user_customers_id") == id : o.getString("mobile").equals(r.p("mobile"))) {
				c = o;
			}
		}
		if (id != 0 && c == null) {
			return fail("没有这个客户");
		}
		if (id == 0 && c != null) {
			return fail("该客户已存在");
		}
		if (c == null) {
			c = new JSONObject().put("user_customers_id", ++lastCustomerId).put("mobile", r.p("mobile"));
			list.add(c);
		}
		String letter = r.p("first_letter").isEmpty() ? "Z" : r.p("first_letter").toUpperCase(Locale.ROOT);
		c.put("real_name", r.p("real_name")).put("first_letter", letter).put("portrait", r.p("portrait")).put("user_id", r.p("user_id"));
		return ok(id == 0 ? "添加成功" : "修改成功");
	}

	/** 删掉和这个手机号的好友关系，也删掉我（saler）名下这个手机号的客户 */
	private JSONObject delFriends(Req r) throws Exception {
		Account a = me(r);
		String mobile = r.p("friends_name");
		boolean friend = friendsOf(a).remove(s.account(mobile));
		boolean customer = customersOf(a.mobile).removeIf(c -> mobile.equals(c.optString("mobile")));
		return friend || customer ? ok("删除成功") : fail("没有这个好友");
	}

	/** FreeFriend：服务器只知道手机号，名字就是手机号，首字母是 # */
	private JSONObject friends(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (Account f : friendsOf(me(r))) {
			list.put(new JSONObject().put("real_name", f.mobile).put("portrait", "").put("user_id", f.id)
					.put("mobile", f.mobile).put("first_letter", "#"));
		}
		return ok("").put("list", list).put("totalnum", list.length());
	}

	private JSONObject addFriends(Req r) throws Exception {
		Account a = me(r);
		Account f = s.account(r.p("friends_name"));
		if (f == null) {
			return fail("该手机号尚未注册");
		}
		friendsOf(a).add(f);
		return ok("添加成功");
	}

	/** mobiles 逗号分隔；每个号码回 Friend：1 已是好友，2 已注册未加好友，3 未注册 */
	private JSONObject contacts(Req r) throws Exception {
		Account a = me(r);
		JSONArray list = new JSONArray();
		for (String mobile : r.p("mobiles").split(",")) {
			if (mobile.isEmpty()) {
				continue;
			}
			Account f = s.account(mobile);
			list.put(new JSONObject().put("friend_mobile", mobile).put("portrait", "")
					.put("user_id", f == null ? 0 : Integer.parseInt(f.id))
					.put("type", f == null ? 3 : friendsOf(a).contains(f) ? 1 : 2));
		}
		return ok("").put("list", list);
	}
}
