/*
 * Shows a web page fetched with an HTTP POST whose URL and body are handed over beforehand through
 * static fields. A caller stores them with addPostWeb and then starts the activity. onCreate posts
 * the stored body to the stored URL, sets up the WebView and keeps later link clicks inside the
 * same view.
 */
package com.obrinia.gtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PostWebView extends Activity {
    protected WebView myWebView2;
    /**
     * Static, so the link and body set by addPostWeb are shared by every instance and must be in
     * place before onCreate runs.
     */
    protected static String plink = "";
    protected static byte[] ptoken;
    public Activity mAct;
    public Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.postview_activity);

        super.onCreate(savedInstanceState);

        myWebView2 = (WebView) findViewById(R.id.webView2);
        if(plink!=null){
            myWebView2.postUrl(plink, ptoken);
        }

        WebSettings settings = myWebView2.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setSupportMultipleWindows(true);
        settings.setGeolocationEnabled(true);
        myWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String l){
                // Loading each clicked link in this view and returning true keeps navigation
                // inside the activity rather than handing it to another app.
                view.loadUrl(l);
                return true;
            }
        });

    }


    /**
     * Overwrites any earlier link and body, and they stay in use until the next call.
     */
    public static void addPostWeb(String link,byte[] token){

        plink = link;
        ptoken= token;
    }

}
