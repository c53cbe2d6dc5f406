// Stand-in for the leju library's request parameters: form fields plus optional file/stream parts.
package com.leju.library.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	/** 普通参数 */
	final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	/** 文件或流参数（InputStream 或 File） */
	final LinkedHashMap<String, Object> fileParams = new LinkedHashMap<String, Object>();

	/** value 为 null 时不添加 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			fileParams.put(key, stream);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (key != null && file != null) {
			if (!file.isFile()) {
				throw new FileNotFoundException(file.getPath());
			}
			fileParams.put(key, file);
		}
	}

	public void remove(String key) {
		urlParams.remove(key);
		fileParams.remove(key);
	}

	/** 普通参数的 URL 编码形式，如 a=1&b=%E4%BD%A0 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
