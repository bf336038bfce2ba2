package com.lorlania.kangxi.activity;

import android.webkit.WebView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

/**
 * Shows the page given as "url" under the title given as "title".
 */
public class MainWebViewActivity extends KangxiBaseActivity {

	@Override
	public void initUI() {
		setContentView(R.layout.activity_webview);
		setTitleString(getIntent().getStringExtra("title"));
		leftBack();
		((WebView) findViewById(R.id.web_webView)).loadUrl(getIntent().getStringExtra("url"));
	}
}
