/*
 * Opens the page whose address arrives in the "url" extra, titled as the user agreement.
 */
package com.cynetor.easynotice.ui;

/**
 * 内置浏览器，打开 Bundle 中 "url" 指定的网页（如用户协议）
 */
public class BrowserActivity extends WebViewActivity {

	@Override
	protected String pageTitle() {
		return "用户协议";
	}

	@Override
	protected String pageUrl() {
		return getIntent().getStringExtra("url");
	}
}
