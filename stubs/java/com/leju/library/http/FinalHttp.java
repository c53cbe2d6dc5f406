// Stand-in for the leju library's async HTTP client: HttpURLConnection on background threads, callbacks on the main looper, one cookie store for the process.
package com.leju.library.http;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {
	/** 所有 FinalHttp 共用的 cookie（服务器用登录时下发的会话 cookie 识别用户） */
	static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/** POST 表单（有文件或流参数时为 multipart） */
	public HttpHandler<String> post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		return start(new HttpHandler<String>(url, "POST", params, null, callBack));
	}

	/** GET，参数拼在地址后 */
	public HttpHandler<String> get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String query = params == null ? "" : params.toString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return start(new HttpHandler<String>(url, "GET", null, null, callBack));
	}

	/** 下载到 target 文件 */
	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
		return start(new HttpHandler<File>(url, "GET", null, new File(target), callBack));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		executor.execute(handler);
		return handler;
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		Map<String, List<String>> headers = cookies.get(cookieUri(conn.getURL()), new HashMap<String, List<String>>());
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (!e.getValue().isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (String value : e.getValue()) {
					sb.append(sb.length() > 0 ? "; " : "").append(value);
				}
				conn.setRequestProperty(e.getKey(), sb.toString());
			}
		}
		return conn;
	}

	static void saveCookies(HttpURLConnection conn) throws IOException {
		cookies.put(cookieUri(conn.getURL()), conn.getHeaderFields());
	}

	/** cookie 只看协议、主机、端口和路径 */
	static URI cookieUri(URL url) throws IOException {
		try {
			return new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), null, null);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
}
