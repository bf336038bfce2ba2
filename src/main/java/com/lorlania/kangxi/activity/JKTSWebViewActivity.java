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
		intent_s = getIntent().getStringExtra("Flag_url");
		LogInfo("==TAG==", "===WebView=1=" + intent_s);
		// The layout is rebuilt and the URL reloaded on every resume, so returning to this screen
		// restarts the page.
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
		// The same URL is loaded again into the WebView being left.
		webView.loadUrl(intent_s);
	}
	

}
