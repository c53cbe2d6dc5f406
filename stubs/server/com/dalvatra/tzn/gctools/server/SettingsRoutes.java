// Stand-in for the backend's settings part: feedback, the app version check and the update package it names.
package com.dalvatra.tzn.gctools.server;

import static com.dalvatra.tzn.gctools.server.LocalServer.fail;
import static com.dalvatra.tzn.gctools.server.LocalServer.ok;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * api/services/feedback 收意见反馈；app.index.ver 回 catalogue.json 里的版本号和升级包地址，
 * 升级包是构建生成的 target/update/ 下同名文件（见 pom 的 update-apk）。
 */
public class SettingsRoutes {
	private final LocalServer s;
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();

	SettingsRoutes(LocalServer s) {
		this.s = s;
		s.routes.put("api/services/feedback", this::feedback);
		s.routes.put("app.index.ver", this::version);
		String apk = s.catalogue.optJSONObject("version").optString("url");
		s.files.put("/" + apk, new File("target/update", apk));
	}

	/** 收到的反馈（content、contact），先收的在前 */
	public synchronized List<JSONObject> feedbacks() {
		return new ArrayList<JSONObject>(feedbacks);
	}

	private synchronized JSONObject feedback(LocalServer.Req r) throws Exception {
		feedbacks.add(new JSONObject().put("content", r.p("content")).put("contact", r.p("contact")));
		return ok("感谢您的反馈");
	}

	/** version 是数字，url 是本服务器上升级包的地址 */
	private JSONObject version(LocalServer.Req r) throws Exception {
		JSONObject v = s.catalogue.getJSONObject("version");
		return ok("").put("version", v.getInt("version")).put("url", s.url() + "/" + v.getString("url"));
	}
}
