/*
 * Shows a popup web notice whose URL arrives in the EXTRA_LINK intent extra, with an OK button
 * that closes it. If the "not see" checkbox is ticked when OK is pressed, the EXTRA_KEY value is
 * saved through NotiKeyManager. Failed page loads are retried a limited number of times.
 */
package com.solronix.finewifiremocon.wifi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.solronix.finewifiremocon.R;
import com.solronix.utils.NotiKeyManager;

public class WebNoticeActivity extends Activity {

    public static final String EXTRA_LINK = "EXTRA_LINK";
    public static final String EXTRA_KEY = "EXTRA_KEY";
    private WebView mWebView;
    private Button mbtnOk;
    private CheckBox mcbNotSee;
    private String link;
    private String key;

    /**
     * Counts the reloads made after load errors; the WebViewClient below reads and updates it.
     */
    protected int webViewLoadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Exactly API 26 gets an unspecified orientation; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.popup_notice);

        link = getIntent().getStringExtra(EXTRA_LINK);
        key = getIntent().getStringExtra(EXTRA_KEY);
        mWebView = (WebView) findViewById(R.id.webview_notice);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Retries while the count is at most 3: it passes the check at 0, 1, 2 and 3, so
                // at most four reloads follow the first load.
                if (webViewLoadCount <= 3) {
                    webViewLoadCount++;
                    mWebView.loadUrl(link);
                }
            }
        });
        mWebView.loadUrl(link);
        mbtnOk = (Button) findViewById(R.id.btnOk);
        mbtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mcbNotSee is assigned only after this listener is set, but the listener reads it
                // only on a click, after onCreate has finished.
                if (mcbNotSee.isChecked()) {
                    NotiKeyManager.putNotiKey(WebNoticeActivity.this, key);
                }
                finish();
            }
        });

        mcbNotSee = (CheckBox) findViewById(R.id.check_allow_all);
        mcbNotSee.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
