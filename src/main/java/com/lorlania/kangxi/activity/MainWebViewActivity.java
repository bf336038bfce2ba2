package com.lorlania.kangxi.activity;

import android.webkit.WebView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

/**
 * A web page opened from the home banners, the product grid and the notices: shows the "title"
 * extra and loads the "url" extra.
 */
public class MainWebViewActivity extends KangxiBaseActivity {

	private WebView webView;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_webview);
		setTitleString(getIntent().getStringExtra("title"));
		leftBack();
		webView = (WebView) findViewById(R.id.web_webView);
		String url = getIntent().getStringExtra("url");
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}
}
