// Stand-in for the app's backend, shop part: goods search, goods detail, taking and dropping coupons/cards, activity stores, ads, a user's cards, coupons and browse records.
package com.dalvatra.tzn.gctools.server;

import com.dalvatra.tzn.gctools.server.LocalServer.Account;
import com.dalvatra.tzn.gctools.server.LocalServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dalvatra.tzn.gctools.server.LocalServer.each;
import static com.dalvatra.tzn.gctools.server.LocalServer.fail;
import static com.dalvatra.tzn.gctools.server.LocalServer.me;
import static com.dalvatra.tzn.gctools.server.LocalServer.ok;
import static com.dalvatra.tzn.gctools.server.LocalServer.page;

/**
 * 商品、活动商家、广告，以及每个用户领取的优惠券/会员卡和浏览记录（新的在前）。
 * 按钮状态：1 可领取，2 未开始，3 已结束，4 可重新领取（领过又删了），5 已领取。
 */
public class ShopRoutes {
	private final LocalServer s;
	/** 用户领取的商品 id，新的在前 */
	private final Map<Account, List<Integer>> taken = new HashMap<Account, List<Integer>>();
	/** 用户领过又删掉的商品 id */
	private final Map<Account, Set<Integer>> dropped = new HashMap<Account, Set<Integer>>();
	private final Map<Account, List<Integer>> goodsViews = new HashMap<Account, List<Integer>>();
	private final Map<Account, List<Integer>> storeViews = new HashMap<Account, List<Integer>>();

	ShopRoutes(LocalServer server) {
		s = server;
		s.routes.put("app.goodssearch.datalist", this::search);
		s.routes.put("api/home/business", this::goodsDetail);
		s.routes.put("app.goods.record", this::record);
		s.routes.put("app.activity.storelist", this::activityStores);
		s.routes.put("api/users/ads", this::ads);
		s.routes.put("app.user.mycard", this::myCards);
		s.routes.put("app.user.mycoupons", this::myCoupons);
		s.routes.put("app.user.lastviews", this::lastViews);
	}

	/** 运营改了某商品的有效期截止日（yyyy-MM-dd） */
	public void setExpireEnd(int goodsId, String date) throws JSONException {
		synchronized (s) {
			goods(goodsId).put("expire_end", date);
		}
	}

	// ---- 状态 ----

	private static <T> T of(Map<Account, T> map, Account a, T empty) {
		if (!map.containsKey(a)) {
			map.put(a, empty);
		}
		return map.get(a);
	}

	/** 记一次浏览：移到最前 */
	void viewed(Account a, boolean store, int id) {
		if (a != null) {
			List<Integer> list = of(store ? storeViews : goodsViews, a, new ArrayList<Integer>());
			list.remove(Integer.valueOf(id));
			list.add(0, id);
		}
	}

	JSONObject goods(int goodsId) {
		for (JSONObject g : each(s.catalogue, "goods")) {
			if (g.optInt("goods_id") == goodsId) {
				return g;
			}
		}
		return null;
	}

	private int button(JSONObject g, Account a) throws JSONException {
		String today = LocalDate.now().toString();
		if (g.getString("expire_end").compareTo(today) < 0) {
			return 3;
		}
		if (g.getString("expire_start").compareTo(today) > 0) {
			return 2;
		}
		if (a != null && of(taken, a, new ArrayList<Integer>()).contains(g.getInt("goods_id"))) {
			return 5;
		}
		if (a != null && of(dropped, a, new HashSet<Integer>()).contains(g.getInt("goods_id"))) {
			return 4;
		}
		return 1;
	}

	/** Goods 加上该用户的按钮状态 */
	private JSONObject goodsFor(JSONObject g, Req r) throws JSONException {
		return s.goods(g, s.store(g.getInt("store_id")), r).put("button", button(g, r.user));
	}

	/** 大类：12-21 属美食 11，22-27 属休闲娱乐 1，28-31 属生活服务 2 */
	private static int topCate(int cate) {
		return cate >= 12 && cate <= 21 ? 11 : cate >= 22 && cate <= 27 ? 1 : cate >= 28 && cate <= 31 ? 2 : 0;
	}

	private static double metres(String distance) {
		if (distance.isEmpty()) {
			return Double.MAX_VALUE;
		}
		return distance.endsWith("km") ? Double.parseDouble(distance.replace("km", "")) * 1000
				: Double.parseDouble(distance.replace("m", ""));
	}

	/** 一页商品：goods_list, totalpage, curpage, totalnum */
	private JSONObject goodsPage(List<JSONObject> list, Req r) throws JSONException {
		int size = Math.max(1, r.i("pagesize", 10));
		int cur = Math.max(1, r.i("curpage", 1));
		JSONArray page = new JSONArray();
		for (JSONObject g : page(list, cur, size)) {
			page.put(goodsFor(g, r));
		}
		return ok("").put("goods_list", page).put("totalpage", (list.size() + size - 1) / size).put("curpage", cur)
				.put("totalnum", list.size());
	}

	// ---- 路由 ----

	/** 商品搜索：cate（空为全部，大类或小类，-1 更多），distance_range（米）或 area，sort 1 默认 2 人气 3 距离 4 评分 */
	private JSONObject search(Req r) throws Exception {
		String cate = r.p("cate");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : each(s.catalogue, "goods")) {
			JSONObject store = s.store(g.getInt("store_id"));
			int c = store.getInt("cate");
			if (!cate.isEmpty() && !cate.equals(String.valueOf(c)) && !cate.equals(String.valueOf(topCate(c)))) {
				continue;
			}
			if (!r.p("distance_range").isEmpty()
					&& metres(LocalServer.distance(store, r.d("lat"), r.d("lng"))) > r.i("distance_range", 0)) {
				continue;
			}
			if (r.params.containsKey("area") && !r.p("area").equals(String.valueOf(store.optInt("area")))) {
				continue;
			}
			list.add(g);
		}
		final Req req = r;
		Comparator<JSONObject> order;
		switch (r.i("sort", 1)) {
		case 2:
			order = Comparator.comparingInt((JSONObject g) -> -g.optInt("sales"));
			break;
		case 3:
			order = Comparator.comparingDouble((JSONObject g) -> metres(
					LocalServer.distance(s.store(g.optInt("store_id")), req.d("lat"), req.d("lng"))));
			break;
		case 4:
			order = Comparator.comparingDouble((JSONObject g) -> -s.store(g.optInt("store_id")).optDouble("store_score"));
			break;
		default:
			order = Comparator.comparingInt((JSONObject g) -> g.optInt("goods_id"));
		}
		list.sort(order);
		return goodsPage(list, r);
	}

	/** 商品详情：goodsinfo（带按钮状态）和 storeinfo；登录用户记一次浏览 */
	private JSONObject goodsDetail(Req r) throws Exception {
		JSONObject g = goods(r.i("goods_id", 0));
		if (g == null) {
			return fail("此优惠不存在");
		}
		viewed(r.user, false, g.getInt("goods_id"));
		return ok("").put("goodsinfo", goodsFor(g, r)).put("storeinfo", s.business(s.store(g.getInt("store_id")), r));
	}

	/** 带 type 为领取（回 button），不带 type 为删除（回 message） */
	private JSONObject record(Req r) throws Exception {
		Account a = me(r);
		JSONObject g = goods(r.i("goods_id", 0));
		if (g == null) {
			return fail("此优惠不存在");
		}
		Integer id = g.getInt("goods_id");
		List<Integer> mine = of(taken, a, new ArrayList<Integer>());
		if (r.params.containsKey("type")) {
			int button = button(g, a);
			if (button == 1 || button == 4) {
				if (button == 1) {
					g.put("sales", g.getInt("sales") + 1);
				}
				mine.add(0, id);
				of(dropped, a, new HashSet<Integer>()).remove(id);
				button = 5;
			}
			return ok("").put("button", button);
		}
		if (!mine.remove(id)) {
			return fail("您没有领取过这张" + (g.getInt("type") == 1 ? "优惠券" : "会员卡"));
		}
		of(dropped, a, new HashSet<Integer>()).add(id);
		return ok("删除成功");
	}

	/** 活动的参与商家，根节点即 Result_BusinessList；没有这个活动时为空 */
	private JSONObject activityStores(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : each(s.catalogue, "activities")) {
			if (a.getInt("aac_id") == r.i("aac_id", -1)) {
				JSONArray ids = a.getJSONArray("stores");
				for (int i = 0; i < ids.length(); i++) {
					list.add(s.store(ids.getInt(i)));
				}
			}
		}
		int size = Math.max(1, r.i("pagesize", 10));
		int cur = Math.max(1, r.i("curpage", 1));
		JSONArray page = new JSONArray();
		for (JSONObject store : page(list, cur, size)) {
			page.put(s.business(store, r));
		}
		return ok("").put("store_list", page).put("curpage", cur).put("totalnum", list.size())
				.put("totalpage", (list.size() + size - 1) / size);
	}

	/** 广告：mobile 是广告编号（活动 aac_id）或发布者手机号 */
	private JSONObject ads(Req r) throws Exception {
		JSONObject found = null;
		for (JSONObject ad : each(s.catalogue, "ads")) {
			if (found == null && String.valueOf(ad.getInt("ads_id")).equals(r.p("mobile"))) {
				found = ad;
			}
		}
		for (JSONObject ad : each(s.catalogue, "ads")) {
			if (found == null && ad.getString("mobile").equals(r.p("mobile"))) {
				found = ad;
			}
		}
		if (found == null) {
			return fail("暂无广告信息");
		}
		StringBuilder imgs = new StringBuilder();
		JSONArray pics = found.getJSONArray("imgs");
		for (int i = 0; i < pics.length(); i++) {
			imgs.append(i == 0 ? "" : "|").append(s.pic(pics.getString(i)));
		}
		return ok("").put("data", LocalServer.copy(found).put("imgs", imgs.toString()).put("logo", s.pic(found.getString("logo"))));
	}

	/** 用户领取的某类商品（1 优惠券 2 会员卡），新的在前 */
	private List<JSONObject> takenOf(Account a, int type) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Integer id : of(taken, a, new ArrayList<Integer>())) {
			if (goods(id).getInt("type") == type) {
				list.add(goods(id));
			}
		}
		return list;
	}

	private JSONObject myCards(Req r) throws Exception {
		return goodsPage(takenOf(me(r), 2), r);
	}

	/** expired 1 只要已过期的（截止日早于今天），0 只要未过期的 */
	private JSONObject myCoupons(Req r) throws Exception {
		String today = LocalDate.now().toString();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : takenOf(me(r), 1)) {
			if ((g.getString("expire_end").compareTo(today) < 0) == "1".equals(r.p("expired"))) {
				list.add(g);
			}
		}
		return goodsPage(list, r);
	}

	/** type 1 看过的商品（goods_list），2 看过的商家（store_list） */
	private JSONObject lastViews(Req r) throws Exception {
		Account a = me(r);
		if (r.i("type", 0) == 1) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Integer id : of(goodsViews, a, new ArrayList<Integer>())) {
				list.add(goods(id));
			}
			return goodsPage(list, r);
		}
		List<Integer> ids = of(storeViews, a, new ArrayList<Integer>());
		int size = Math.max(1, r.i("pagesize", 10));
		int cur = Math.max(1, r.i("curpage", 1));
		JSONArray page = new JSONArray();
		for (Integer id : page(ids, cur, size)) {
			page.put(s.business(s.store(id), r));
		}
		return ok("").put("store_list", page).put("curpage", cur).put("totalnum", ids.size())
				.put("totalpage", (ids.size() + size - 1) / size);
	}
}
