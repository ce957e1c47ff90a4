/*
 * Opens the link carried by a tapped push notification and then closes itself. onCreate reports a
 * screen index through SafeCoinAPI, then runNotiMsg reads KEY_URL_LINK from the intent extras and
 * passes it to openURL. openURL reports a second index and starts an ACTION_VIEW activity for the
 * link when it is not null. finish() runs in a finally block, so the activity ends whether a link
 * was opened, absent, or failed with an exception.
 */
package com.solronix.finewifiremocon.gcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.solronix.network.SafeCoinAPI;

public class NotiReactActivity extends Activity {

    private static final String TAG = NotiReactActivity.class.getSimpleName();
    public static final String KEY_URL_LINK = "KEY_URL_LINK";//key for URL.
    private String mstrURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SafeCoinAPI.sendScreenIndex("P2222222");

        Bundle bundle = getIntent().getExtras();
        runNotiMsg(bundle);
    }

    private void runNotiMsg(Bundle data) {
        try {
            String resphoneUrl = data.getString(KEY_URL_LINK);
            openURL(resphoneUrl);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    private void openURL(String url) throws Exception {
        this.mstrURL = url;

        if (mstrURL != null) {
            Log.i(TAG, "## openURL : " + mstrURL);
            SafeCoinAPI.sendScreenIndex("11050000");//GCM

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.mstrURL));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
