// Stand-in for the leju library's request handle: runs one request on a worker thread and posts its callbacks to the main looper; stop() cancels them.
package com.leju.library.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class HttpHandler<T> implements Runnable {
	final String url;
	final String method;
	final AjaxParams params;
	/** 下载目标，null 表示读取文本 */
	final File target;
	final AjaxCallBack<T> callBack;
	final Handler main = new Handler(Looper.getMainLooper());
	volatile boolean stopped = false;
	volatile HttpURLConnection conn;

	HttpHandler(String url, String method, AjaxParams params, File target, AjaxCallBack<T> callBack) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
	}

	/** 中断请求，之后不再回调 */
	public void stop() {
		stopped = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			conn = FinalHttp.open(url);
			if (stopped) {
				return;
			}
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				writeBody(conn);
			}
			int code = conn.getResponseCode();
			FinalHttp.saveCookies(conn);
			if (code >= 300) {
				InputStream err = conn.getErrorStream();
				String body = err == null ? "" : new String(readAll(err), charset(conn));
				failure(new IOException("HTTP " + code + " " + conn.getResponseMessage()),
						body.length() > 0 ? body : code + " " + conn.getResponseMessage());
				return;
			}
			if (target == null) {
				final String text = new String(readAll(conn.getInputStream()), charset(conn));
				success((T) text);
			} else {
				success((T) save(conn));
			}
		} catch (Exception e) {
			failure(e, e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 表单：application/x-www-form-urlencoded；有文件或流时用 multipart/form-data */
	void writeBody(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (params == null || params.fileParams.isEmpty()) {
			byte[] body = (params == null ? "" : params.toString()).getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----FinalHttp" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, Object> e : params.fileParams.entrySet()) {
			Object value = e.getValue();
			String fileName = value instanceof File ? ((File) value).getName() : e.getKey();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = value instanceof File ? new FileInputStream((File) value) : (InputStream) value;
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** 写入目标文件，边写边报告进度 */
	File save(HttpURLConnection conn) throws IOException {
		final long count = conn.getContentLength();
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(target);
		long current = 0;
		long lastReport = 0;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (stopped) {
					throw new IOException("stopped");
				}
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= 500) {
					lastReport = now;
					loading(count > 0 ? count : current, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		loading(count > 0 ? count : current, current);
		return target;
	}

	void loading(final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	void success(final T t) {
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	void failure(final Throwable t, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, msg);
			}
		});
	}

	/** 在主线程回调；stop() 之后丢弃 */
	void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}

	static String charset(HttpURLConnection conn) {
		String type = conn.getContentType();
		int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (i >= 0) {
			return type.substring(i + 8).split(";")[0].trim().replace("\"", "");
		}
		return "UTF-8";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
