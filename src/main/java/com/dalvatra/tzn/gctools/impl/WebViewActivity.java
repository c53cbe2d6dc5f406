/*
 * Hosts a WebView in act_webview, titled and loaded from the "title" and "url" extras when they
 * are present. Each extra is checked for null, so a subclass can leave them out and call
 * webLoadUrl itself, or override webLoadUrl.
 */
package com.dalvatra.tzn.gctools.impl;

import android.os.Bundle;
import android.webkit.WebView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;

/**
 * 网页：extra title 为标题，url 为地址（都可以没有，子类用 webLoadUrl 加载）
 */
public class WebViewActivity extends BaseActivity {
	@ViewAnno
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_webview);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webLoadUrl(url);
		}
	}

	protected void webLoadUrl(String url) {
		webView.loadUrl(url);
	}
}
