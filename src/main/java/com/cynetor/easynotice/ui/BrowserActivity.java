package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetor.easynotice.R;

/**
 * 内置浏览器，打开 Bundle 中 "url" 指定的网页（如用户协议）
 */
public class BrowserActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initTitleBar();
		titleBar.setTitle("用户协议");
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		String url = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
		}
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
