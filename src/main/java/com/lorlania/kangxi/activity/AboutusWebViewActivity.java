/*
 * Shows the About Us page in a WebView. onResume sets the layout, title and back button, then
 * loads the URL from Common. onPause loads the same URL again.
 */
package com.lorlania.kangxi.activity;

import android.webkit.WebView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;

/**
 * 加载关于我们(通过WebView)
 * 
 */
public class AboutusWebViewActivity extends KangxiBaseActivity {
	private WebView webView;

	@Override
	protected void onResume() {
		super.onResume();
		setContentView(R.layout.activity_webview);
		setTitleString("关于我们");
		leftBack();
		webView = (WebView) findViewById(R.id.web_webView);
		webView.loadUrl(Common.urlStringgetAboutus());
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.loadUrl(Common.urlStringgetAboutus());

	}

}
