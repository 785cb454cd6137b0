/*
 * Full-screen web view that opens whatever link was last stored through addWeb, with JavaScript,
 * DOM storage and geolocation turned on and caching off.
 */
package com.obrinia.gtrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ChatWebView extends Activity {
	/**
	 * Shared by every instance: addWeb must set it before the activity is created, because
	 * onCreate reads it only once.
	 */
	protected static String mlink="";
	protected WebView myWebView1;
	public Activity mAct;	
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chatwebview_activity);
		super.onCreate(savedInstanceState);
		
		myWebView1 = (WebView) findViewById(R.id.webView1);
		if(mlink!=null)
			myWebView1.loadUrl(mlink);		
		WebSettings webSet = myWebView1.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setDomStorageEnabled(true);
		webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSet.setBuiltInZoomControls(true);
		webSet.setDisplayZoomControls(true);
		webSet.setSupportMultipleWindows(true);
		webSet.setGeolocationEnabled(true);
		// Loading the url in the same view and returning true keeps every followed link inside
		// this activity instead of handing it to another app.
		myWebView1.setWebViewClient(new WebViewClient()
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		       view.loadUrl(url);
		       return true;
		    }
		});
		
		
	}
	
	public static void addWeb(String link){
		mlink = link;
		
	}

}
