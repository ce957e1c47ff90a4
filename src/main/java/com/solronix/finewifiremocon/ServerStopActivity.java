/*
 * Shows the page named by the EXTRA_LINK intent extra in a WebView and ignores the back key. The
 * screen can only be left through the OK button or a 60-second timer, and both ask MainActivity's
 * live instance to exit the app. Load errors trigger reloads of the same link, up to a bounded
 * count. onDestroy drops any pending timer callback.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ServerStopActivity  extends Activity {
    public final static String EXTRA_LINK = "EXTRA_LINK";
    public final static String EXTRA_KEY = "EXTRA_KEY";

    /**
     * 60 * 1000 = 60000 ms, so the app exits one minute after this screen is created.
     */
    private final int DELAY_AUTO_FINISH = 60*1000;
    
    private Button mbtnOk;

    private String link;
    
    private WebView mWebView;
    protected int webViewLoadCount = 0;
    private final Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_stop);
        
        Intent intent = getIntent();
        link = intent.getStringExtra(EXTRA_LINK);
        
        mWebView = (WebView)findViewById(R.id.webview_notice);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The counter starts at 0 and is checked before it is incremented, so counts 0
                // through 3 pass and the page gets at most four reloads after the first load.
                if(webViewLoadCount<=3){
                    ++webViewLoadCount;
                    mWebView.loadUrl(link);
                }
            }
        });
        mWebView.loadUrl(link);
        
        mbtnOk = (Button)findViewById(R.id.btnOk);
        mbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no MainActivity instance, OK closes only this screen.
            	if (MainActivity.getInstance() != null) {
            		MainActivity.getInstance().exitApp();
            	} else {
            		finish();
            	}
            }
        });
        

        // This timer does nothing when MainActivity has no instance, so in that case the screen
        // stays open until OK is pressed.
        mHandler.postDelayed(new Runnable() {
        	
        				@Override
        				public void run() {
        					if (MainActivity.getInstance() != null) {
        						MainActivity.getInstance().exitApp();

        					}
        				}
        	}, DELAY_AUTO_FINISH);
        
    }
    
    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on this handler, so the one-minute exit
        // cannot fire after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    
    // Back key is ignored on this screen
    @Override
    public void onBackPressed() {
    }

}
