package com.lorlania.kangxi.activity;

import android.webkit.WebView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

public class JKTSWebViewActivity extends KangxiBaseActivity{

	String intent_s,url;
	private WebView webView;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page is built on the first resume only; a return to this screen finds it as it was.
		if (webView != null) {
			webView.onResume();
			return;
		}
		intent_s = getIntent().getStringExtra("Flag_url");
		LogInfo("==TAG==", "===WebView=1=" + intent_s);
		setContentView(R.layout.activity_webview);
		setTitleString("健康贴士");		
		leftBack();
		
		webView=(WebView)findViewById(R.id.web_webView);
		if(intent_s!=null&&!intent_s.equals("")){
			LogInfo("==TAG=", "===WebView=2=");
			webView.loadUrl(intent_s);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page is paused, not reloaded, while the screen is left.
		webView.onPause();
	}
	

}
