package com.cynetor.easynotice.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetor.easynotice.R;

/**
 * 带标题的网页界面，extras: "webUrl" 网址，"title" 标题
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initTitleBar();
		String title = pageTitle();
		if (title != null) {
			titleBar.setTitle(title);
		}
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		String url = pageUrl();
		webView = (WebView) findViewById(R.id.web_view);
		// With a WebViewClient set, links open inside this WebView instead of being handed to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/** The title bar text, or null to keep the layout's. */
	protected String pageTitle() {
		return getIntent().getStringExtra("title");
	}

	/** The address to load, or null to load nothing. */
	protected String pageUrl() {
		return getIntent().getStringExtra("webUrl");
	}
}
