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
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			titleBar.setTitle(title);
		}
		setRightIvVisibility(View.GONE);
		setRightTvVisibility(View.GONE);
		String url = getIntent().getStringExtra("webUrl");
		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
