// Stand-in for the app's backend (API, web pages, SMS and push services, camera look-ups): an in-memory server on 127.0.0.1.
package com.dalvatra.tzn.gctools.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 本地后台：POST /index.php?route=路径（表单字段）回 JSON，GET /app/index.php?... 回网页，
 * POST /ipcauth/编号 与 /ipcyid/编号 回摄像头查询。运营数据来自同目录的 catalogue.json，
 * 用户、令牌、会话、验证码、摄像头、点评都在内存里。
 */
public class LocalServer {

	/** 令牌或会话无效时的提示，app 见到它就注销 */
	public static final String EXPIRED = "当前用户已失效，请重新登陆";
	/** 摄像头接口要求登录时的提示 */
	public static final String NEED_LOGIN = "STATUS_NEED_TO_LOGIN";

	interface Route {
		JSONObject reply(Req r) throws Exception;
	}

	/** 一次请求：参数、发出请求的用户（令牌或会话 cookie 认出的）、回复头 */
	static class Req {
		final Map<String, String> params;
		final Headers out;
		Account user;
		String refusal = EXPIRED;

		Req(Map<String, String> params, Headers out) {
			this.params = params;
			this.out = out;
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String key) {
			try {
				return Double.parseDouble(p(key));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	/** 拒绝请求，回复 success=0 和 message */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	static class Account {
		String id, mobile, password;
	}

	static class Comment {
		int id, storeId;
		Account author;
		float score;
		String text;
		long time;
	}

	final JSONObject catalogue = loadCatalogue();
	final Map<String, Route> routes = new HashMap<String, Route>();
	/** 按路径直接发的文件（如升级包） */
	final Map<String, File> files = new HashMap<String, File>();
	private final Random random = new Random();
	private HttpServer http;

	final List<Account> accounts = new ArrayList<Account>();
	final Map<String, Account> tokens = new HashMap<String, Account>();
	final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> removedPushTokens = new HashMap<String, String>();
	private final Map<Account, LinkedHashMap<String, JSONObject>> cameras = new HashMap<Account, LinkedHashMap<String, JSONObject>>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private int lastCommentId;
	public final SettingsRoutes settings;
	/** 商品、领取与浏览记录 */
	public final ShopRoutes shop;

	public LocalServer() {
		routes.put("api/users/citys", this::citys);
		routes.put("api/users/bycity", this::byCity);
		routes.put("api/ipcs/lists", this::ipcLists);
		routes.put("api/ipcs/add", this::ipcAdd);
		routes.put("api/ipcs/remove", this::ipcRemove);
		routes.put("api/login", this::apiLogin);
		routes.put("api/register", this::apiRegister);
		routes.put("api/users/sendcode", this::sendCode);
		routes.put("app.user.findpwd", this::findPwd);
		routes.put("push/xitaitzn/removetoken", this::removeToken);
		routes.put("api/home/store", this::storePage);
		routes.put("api/home/comments", this::storeComments);
		routes.put("app.user.comments", this::myComments);
		routes.put("app.user.delcomment", this::delComment);
		new PeopleRoutes(this);
		settings = new SettingsRoutes(this);
		new KaoqinRoutes(this);
		shop = new ShopRoutes(this);
	}

	// ---- 启停与测试可读的状态 ----

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 最近一次"发"到该手机的短信验证码，没发过为 null */
	public synchronized String sentCode(String mobile) {
		return codes.get(mobile);
	}

	/** 推送服务注销的设备令牌，键是 app 发来的 userid（"u"+用户 id），没注销过为 null */
	public synchronized String removedPushToken(String userid) {
		return removedPushTokens.get(userid);
	}

	/** 建账号，返回用户 id；手机号已注册返回 null */
	public synchronized String register(String mobile, String password) {
		if (account(mobile) != null) {
			return null;
		}
		Account a = new Account();
		a.id = String.valueOf(accounts.size() + 1);
		a.mobile = mobile;
		a.password = password;
		accounts.add(a);
		return a.id;
	}

	/** 登录，返回新令牌；手机号或密码不对返回 null */
	public synchronized String login(String mobile, String password) {
		Account a = account(mobile);
		if (a == null || !a.password.equals(password)) {
			return null;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return token;
	}

	/** 某用户给某店写了一条点评（app 里没有发点评的入口），返回它的 aa_id */
	public synchronized String addComment(String mobile, int storeId, float score, String text) {
		Account a = account(mobile);
		if (a == null || store(storeId) == null) {
			throw new IllegalArgumentException("unknown user or store: " + mobile + ", " + storeId);
		}
		Comment c = new Comment();
		c.id = ++lastCommentId;
		c.storeId = storeId;
		c.author = a;
		c.score = score;
		c.text = text;
		c.time = System.currentTimeMillis() / 1000;
		comments.add(c);
		return String.valueOf(c.id);
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
			if (path.equals("/index.php")) {
				Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), UTF_8), new HashMap<String, String>());
				Req r = new Req(params, ex.getResponseHeaders());
				String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"), "sid");
				JSONObject reply = api(query.get("route"), r, sid);
				send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
						(reply == null ? fail("没有这个接口：" + query.get("route")) : reply).toString());
			} else if (path.equals("/app/index.php")) {
				String route = query.get("route");
				if (route != null && route.startsWith("?")) {
					form(route.substring(1), query);
				}
				String html = page(query);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? html("页面不存在", "") : html);
			} else if (path.startsWith("/ipcauth/") || path.startsWith("/ipcyid/")) {
				String[] parts = path.split("/");
				String id = parts.length > 2 ? parts[2] : "";
				send(ex, 200, "application/json; charset=utf-8",
						ipcLookup(id).toString());
			} else if (files.containsKey(path)) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(files.get(path).toPath()));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** 带 token 的请求按令牌认人，app.* 与 api/home/* 路由按会话 cookie 认人，再交给路由；没有这个路由返回 null */
	private synchronized JSONObject api(String route, Req r, String sid) throws Exception {
		Route handler = route == null ? null : routes.get(route);
		if (handler == null) {
			return null;
		}
		if (route.startsWith("api/ipcs/") && "0".equals(r.p("uid"))) {
			r.refusal = NEED_LOGIN;
		}
		try {
			if (r.params.containsKey("token")) {
				Account a = tokens.get(r.p("token"));
				String id = r.params.containsKey("uid") ? r.p("uid") : r.p("userid");
				if (a == null || !(id.isEmpty() || id.equals(a.id))) {
					throw new Refused(r.refusal);
				}
				r.user = a;
			} else if ((route.startsWith("app.") || route.startsWith("api/home/")) && sid != null) {
				r.user = sessions.get(sid);
			}
			return handler.reply(r);
		} catch (Refused e) {
			return fail(e.getMessage());
		}
	}

	static Account me(Req r) throws Refused {
		if (r.user == null) {
			throw new Refused(r.refusal);
		}
		return r.user;
	}

	// ---- 城市、首页 ----

	private JSONObject citys(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : each(catalogue, "cities")) {
			list.put(new JSONObject().put("code", c.getString("code")).put("name", c.getString("name"))
					.put("area", c.getJSONArray("area")).put("status", c.getInt("status")));
		}
		return ok("").put("citys", list);
	}

	/** city 是城市名（也认带"市"的名字和编号） */
	private JSONObject byCity(Req r) throws Exception {
		String name = r.p("city");
		String code = null;
		for (JSONObject c : each(catalogue, "cities")) {
			if (name.equals(c.getString("name")) || name.equals(c.getString("name") + "市") || name.equals(c.getString("code"))) {
				code = c.getString("code");
			}
		}
		if (code == null) {
			return fail("该城市暂未开通：" + name);
		}
		JSONArray activities = new JSONArray();
		for (JSONObject a : each(catalogue, "activities")) {
			if (code.equals(a.getString("city"))) {
				JSONObject item = copy(a, "city", "content", "stores").put("pic_url", pic(a.getString("pic_url")));
				// 横幅项的 title 不显示：app 把它作为 AdsViewAct 的 mobile（拨打的号码），所以是该活动广告发布者的手机号
				for (JSONObject ad : each(catalogue, "ads")) {
					if (ad.getInt("ads_id") == a.getInt("aac_id")) {
						item.put("title", ad.getString("mobile"));
					}
				}
				activities.put(item);
			}
		}
		JSONArray goods = new JSONArray();
		for (JSONObject g : each(catalogue, "goods")) {
			JSONObject s = store(g.getInt("store_id"));
			if (code.equals(s.getString("city"))) {
				goods.put(goods(g, s, r));
			}
		}
		return ok("").put("activity_list", activities).put("goods_list", goods);
	}

	/** Goods：目录里的字段，加上店名、商家电话（code）、距离 */
	JSONObject goods(JSONObject g, JSONObject s, Req r) throws JSONException {
		return copy(g).put("store_name", s.getString("store_name")).put("code", s.getString("tel"))
				.put("distance", distance(s, r.d("lat"), r.d("lng")))
				.put("pic_url", pic(g.getString("pic_url"))).put("show_url", pic(g.getString("show_url")));
	}

	// ---- 摄像头 ----

	private LinkedHashMap<String, JSONObject> camerasOf(Account a) {
		LinkedHashMap<String, JSONObject> mine = cameras.get(a);
		if (mine == null) {
			mine = new LinkedHashMap<String, JSONObject>();
			cameras.put(a, mine);
		}
		return mine;
	}

	private JSONObject ipcLists(Req r) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>(camerasOf(me(r)).values());
		JSONArray data = new JSONArray();
		for (JSONObject c : page(mine, r.i("page", 1), r.i("rows", 10))) {
			data.put(c);
		}
		return ok("").put("data", data).put("totalCount", mine.size());
	}

	/** 按 (用户, id) 新增或更新 */
	private JSONObject ipcAdd(Req r) throws Exception {
		Account a = me(r);
		String id = r.p("id");
		JSONObject c = new JSONObject().put("id", id).put("sn", r.p("sn")).put("name", r.p("name"))
				.put("display", r.p("display")).put("yid", r.p("yid"));
		camerasOf(a).put(id.toLowerCase(Locale.ROOT), c);
		return ok("同步成功").put("data", c);
	}

	private JSONObject ipcRemove(Req r) throws Exception {
		JSONObject c = camerasOf(me(r)).remove(r.p("id").toLowerCase(Locale.ROOT));
		if (c == null) {
			return fail("没有这个摄像头");
		}
		return ok("删除成功").put("data", c);
	}

	/** 摄像头 SDK 厂商的设备授权检查（每 pd 天复查）：是授权服务器，这里两种查询一律拒绝 */
	private JSONObject ipcLookup(String id) throws JSONException {
		return new JSONObject().put("success", 0).put("message", "未授权：" + id);
	}

	// ---- 账号 ----

	Account account(String mobile) {
		for (Account a : accounts) {
			if (a.mobile.equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject apiRegister(Req r) throws Exception {
		String mobile = r.p("mob");
		if (!mobile.matches("1\\d{10}")) {
			return fail("请填写正确的手机号码");
		}
		if (!r.p("code").equals(codes.get(mobile))) {
			return fail("验证码错误");
		}
		if (r.p("password").isEmpty()) {
			return fail("请输入密码");
		}
		if (register(mobile, r.p("password")) == null) {
			return fail("该手机号已注册");
		}
		codes.remove(mobile);
		return signedIn(r, login(mobile, r.p("password")), "注册成功");
	}

	private JSONObject apiLogin(Req r) throws Exception {
		String token = login(r.p("mob"), r.p("password"));
		if (token == null) {
			return fail("手机号或密码错误");
		}
		return signedIn(r, token, "登录成功");
	}

	/** 回 data={userid, token}，并用 cookie 开一个会话（app.* 路由靠它认人） */
	private JSONObject signedIn(Req r, String token, String message) throws JSONException {
		Account a = tokens.get(token);
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a);
		r.out.add("Set-Cookie", "sid=" + sid + "; Path=/");
		return ok(message).put("data", new JSONObject().put("userid", a.id).put("token", token));
	}

	private JSONObject sendCode(Req r) throws Exception {
		String mobile = r.p("mobile");
		if (!mobile.matches("1\\d{10}")) {
			return fail("请填写正确的手机号码");
		}
		codes.put(mobile, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
		return ok("验证码已发送至 " + mobile);
	}

	private JSONObject findPwd(Req r) throws Exception {
		Account a = account(r.p("mobile"));
		if (a == null) {
			return fail("该手机号尚未注册");
		}
		if (!r.p("code").equals(codes.get(a.mobile))) {
			return fail("验证码错误");
		}
		if (r.p("password").isEmpty()) {
			return fail("请输入新密码");
		}
		a.password = r.p("password");
		codes.remove(a.mobile);
		return ok("密码已重置，请重新登录");
	}

	/** 推送服务：注销设备令牌 */
	private JSONObject removeToken(Req r) throws Exception {
		removedPushTokens.put(r.p("userid"), r.p("devid"));
		return ok("推送已注销").put("data", r.p("devid"));
	}

	// ---- 商家与点评 ----

	JSONObject store(int storeId) {
		for (JSONObject s : each(catalogue, "stores")) {
			if (s.optInt("store_id") == storeId) {
				return s;
			}
		}
		return null;
	}

	List<JSONObject> goodsOf(int storeId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : each(catalogue, "goods")) {
			if (g.getInt("store_id") == storeId) {
				list.add(g);
			}
		}
		return list;
	}

	/** 某店的点评，新的在前；storeId 为 0 时取某用户的 */
	List<Comment> commentsOf(int storeId, Account author) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (storeId == 0 ? c.author == author : c.storeId == storeId) {
				list.add(c);
			}
		}
		return list;
	}

	/** Business：目录里的字段，加上距离、有无优惠（state 1 有 / 2 普通）、能否用会员卡、点评均分 */
	JSONObject business(JSONObject s, Req r) throws JSONException {
		int id = s.getInt("store_id");
		int card = 0;
		for (JSONObject g : goodsOf(id)) {
			card = g.getInt("type") == 2 ? 1 : card;
		}
		float sum = 0;
		List<Comment> list = commentsOf(id, null);
		for (Comment c : list) {
			sum += c.score;
		}
		return copy(s, "city", "focus", "pics", "cate", "area").put("pic_url", pic(s.getString("pic_url")))
				.put("distance", distance(s, r.d("lat"), r.d("lng"))).put("state", goodsOf(id).isEmpty() ? 2 : 1)
				.put("supply_card", card).put("score", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
	}

	JSONObject comment(Comment c) throws JSONException {
		return new JSONObject().put("comment_id", c.id).put("user_id", Integer.parseInt(c.author.id)).put("anonymous", 0)
				.put("user_name", c.author.mobile).put("score", c.score).put("add_time", String.valueOf(c.time))
				.put("comment", c.text).put("store_id", String.valueOf(c.storeId))
				.put("store_name", store(c.storeId).getString("store_name")).put("aa_id", String.valueOf(c.id)).put("uavatar", "");
	}

	private JSONArray pictures(JSONObject s, String key) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject p : each(s, key)) {
			list.put(copy(p).put("pic_url", pic(p.getString("pic_url"))));
		}
		return list;
	}

	/** 商家页：根节点就是 BusinessDetail */
	private JSONObject storePage(Req r) throws Exception {
		JSONObject s = store(r.i("store_id", 0));
		if (s == null) {
			return fail("此商户不存在");
		}
		shop.viewed(r.user, true, s.getInt("store_id"));
		JSONArray goods = new JSONArray();
		for (JSONObject g : goodsOf(s.getInt("store_id"))) {
			StringBuilder name = new StringBuilder();
			JSONArray parts = g.getJSONArray("goods_name");
			for (int i = 0; i < parts.length(); i++) {
				name.append(parts.getString(i));
			}
			goods.put(new JSONObject().put("goods_id", g.getInt("goods_id")).put("type", g.getInt("type"))
					.put("goods_name", name.toString()));
		}
		List<Comment> list = commentsOf(s.getInt("store_id"), null);
		JSONArray latest = new JSONArray();
		for (Comment c : page(list, 1, 3)) {
			latest.put(comment(c));
		}
		JSONArray around = new JSONArray();
		for (JSONObject o : each(catalogue, "stores")) {
			if (o != s && o.getString("city").equals(s.getString("city"))) {
				around.put(business(o, r));
			}
		}
		JSONArray pics = pictures(s, "pics");
		return ok("").put("store_list", business(s, r)).put("focus_list", pictures(s, "focus"))
				.put("goods_list", goods).put("product_pic_list", pics).put("comment_list", latest)
				.put("around_list", around).put("goods_totalnum", goods.length())
				.put("product_pic_totalnum", pics.length()).put("comment_totalnum", list.size());
	}

	private JSONObject commentPage(List<Comment> list, Req r) throws JSONException {
		int size = Math.max(1, r.i("pagesize", 10));
		JSONArray page = new JSONArray();
		for (Comment c : page(list, r.i("curpage", 1), size)) {
			page.put(comment(c));
		}
		return ok("").put("comment_list", page).put("totalpage", (list.size() + size - 1) / size);
	}

	private JSONObject storeComments(Req r) throws Exception {
		if (store(r.i("store_id", 0)) == null) {
			return fail("此商户不存在");
		}
		return commentPage(commentsOf(r.i("store_id", 0), null), r);
	}

	private JSONObject myComments(Req r) throws Exception {
		return commentPage(commentsOf(0, me(r)), r);
	}

	private JSONObject delComment(Req r) throws Exception {
		Account a = me(r);
		for (Comment c : comments) {
			if (c.author == a && String.valueOf(c.id).equals(r.p("aa_id"))) {
				comments.remove(c);
				return ok("删除成功");
			}
		}
		return fail("没有这条点评");
	}

	// ---- 网页 ----

	/** app=index&act=regcond 注册协议，app=activity&act=detail&aac_id=N 活动详情；别的返回 null */
	private synchronized String page(Map<String, String> q) throws JSONException {
		String what = q.get("app") + "/" + q.get("act");
		if (what.equals("index/regcond")) {
			JSONObject agreement = catalogue.getJSONObject("agreement");
			StringBuilder body = new StringBuilder("<ol>");
			JSONArray clauses = agreement.getJSONArray("clauses");
			for (int i = 0; i < clauses.length(); i++) {
				body.append("<li>").append(esc(clauses.getString(i))).append("</li>");
			}
			return html(agreement.getString("title"), body.append("</ol>").toString());
		}
		if (what.equals("activity/detail")) {
			for (JSONObject a : each(catalogue, "activities")) {
				if (String.valueOf(a.getInt("aac_id")).equals(q.get("aac_id"))) {
					String city = "";
					for (JSONObject c : each(catalogue, "cities")) {
						city = c.getString("code").equals(a.getString("city")) ? c.getString("name") : city;
					}
					return html(a.getString("title"), "<p>" + esc(city) + "</p><img src=\"" + esc(pic(a.getString("pic_url")))
							+ "\"/><p>" + esc(a.getString("content")) + "</p>");
				}
			}
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- 小工具 ----

	static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("success", "1").put("message", message);
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", "0").put("message", message);
	}

	/** 目录里的图片名换成本服务器上的地址 */
	String pic(String name) {
		return url() + "/" + name;
	}

	/** 离 (lat, lng) 多远，如 "350m"、"1.2km"；没有位置时为空 */
	static String distance(JSONObject s, double lat, double lng) {
		if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) {
			return "";
		}
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.optDouble("lat"));
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(s.optDouble("lng") - lng) / 2), 2);
		double m = 2 * 6371000 * Math.asin(Math.sqrt(a));
		return m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000);
	}

	/** 第 page 页（从 1 起），每页 size 条 */
	static <T> List<T> page(List<T> all, int page, int size) {
		size = Math.max(1, size);
		int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static List<JSONObject> each(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = o.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** 复制一个 JSON 对象，去掉不属于 bean 的键 */
	static JSONObject copy(JSONObject o, String... skip) throws JSONException {
		JSONObject copy = new JSONObject(o.toString());
		for (String key : skip) {
			copy.remove(key);
		}
		return copy;
	}

	private static Map<String, String> form(String raw, Map<String, String> into) {
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
							URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
				}
			}
		}
		return into;
	}

	private static String cookie(String header, String name) {
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject loadCatalogue() {
		try (InputStream in = LocalServer.class.getResourceAsStream("catalogue.json")) {
			if (in == null) {
				throw new IllegalStateException("catalogue.json is not on the class path beside LocalServer");
			}
			return new JSONObject(new String(in.readAllBytes(), UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
