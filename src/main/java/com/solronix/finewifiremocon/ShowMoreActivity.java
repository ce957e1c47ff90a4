/*
 * Builds a menu screen of seven buttons, and each button starts another activity with
 * FLAG_ACTIVITY_SINGLE_TOP through the shared onClick switch. The layout is inflated again in
 * every onResume, so the button fields and visibility rules are rebuilt from the layout defaults
 * each time the screen returns. A BR_RUN_SETTING broadcast simulates a tap on the settings button
 * after a short delay, which lets other code open settings through this screen. The receiver is
 * registered in onCreate and unregistered in onDestroy. Back presses are handed to the parent
 * activity, so this screen expects to be embedded in another activity.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.solronix.calendar.provider.DataInstance;

public class ShowMoreActivity extends Activity implements View.OnClickListener {
    /**
     * Broadcast action that makes this screen open SettingActivity as if the settings button had
     * been tapped.
     */
    public static final String       BR_RUN_SETTING       = "BR_RUN_SETTING";

    private Button mbtnSetting;
    private Button mbtnCS;
    private Button mbtnNotice;
    private Button mbtnAutorun;
    private Button mbtnPush;
    private Button mbtnDecoNavi;
    private Button mbtnExport;

    private final BroadcastReceiver brReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                String action = intent.getAction();
                if(BR_RUN_SETTING.equals(action)) {
                    // The 500 ms delay runs performClick on the button bound by the latest
                    // initView, and the click goes through onClick to start SettingActivity.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mbtnSetting.performClick();
                        }
                    }, 500);
                }
            } catch (Exception e) {
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(BR_RUN_SETTING);
        registerReceiver(brReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void initView() {
        // Calling setContentView on each resume replaces the whole view tree, so the fields below
        // must be looked up again and every listener attached again.
        setContentView(R.layout.showmore_view);
        mbtnSetting = (Button)findViewById(R.id.btn_setting);
        mbtnSetting.setOnClickListener(this);
        
        mbtnCS = (Button)findViewById(R.id.btn_cs);
        mbtnCS.setOnClickListener(this);
        
        mbtnNotice = (Button)findViewById(R.id.btn_notice);
        mbtnNotice.setOnClickListener(this);

        mbtnAutorun = (Button)findViewById(R.id.btn_autorun);
        mbtnAutorun.setOnClickListener(this);
        
        mbtnPush = (Button)findViewById(R.id.btn_push);
        mbtnPush.setOnClickListener(this);
        
        mbtnDecoNavi = (Button)findViewById(R.id.btn_deco_navi);
        mbtnDecoNavi.setOnClickListener(this);

        mbtnExport = (Button)findViewById(R.id.btn_export);
        mbtnExport.setOnClickListener(this);
        // Sets the title on the host MainActivity, skipped when no instance exists.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().setTitle("더보기");
        }
        
        // The decoration-navigation button is hidden when isNewSafeCoin is false or the stored
        // data reports BT support. The export button is made visible only when BT is supported and
        // the device name is not one of the four listed, for example a BT device named "Q10" keeps
        // the export button at its layout default.
        if(!MainActivity.isNewSafeCoin || DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
            mbtnDecoNavi.setVisibility(View.GONE);
            if(DataInstance.createInstance(getApplicationContext()).getSupportBT()) {
                Environment env = new Environment(this);
                String deviceName = env.getDefaultDeviceNAME();
                if(deviceName.equals("Q100") 
                        || deviceName.equals("Q100 BLACK") 
                        || deviceName.equals("Q10")
                        || deviceName.equals("iQ 5")) {
                    // these devices keep the export button as it is
                } else {
                    mbtnExport.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_setting:
            Intent intentSetting = new Intent(this.getApplicationContext(), SettingActivity.class);
            // SINGLE_TOP keeps the target from being stacked again if it is already on top, for
            // example when the broadcast-triggered click repeats.
            intentSetting.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentSetting);
            break;
        case R.id.btn_cs:
            Intent intentCS = new Intent(this.getApplicationContext(), CustomerSeviceActivity.class);
            intentCS.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentCS);
            break;
        case R.id.btn_notice:
            Intent intentNotice = new Intent(this.getApplicationContext(), NoticeActivity.class);
            intentNotice.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentNotice);
            break;
        case R.id.btn_autorun:
            Intent intentAutoRun = new Intent(this.getApplicationContext(), AutoRunActivity.class);
            intentAutoRun.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentAutoRun);
            break;
            
        case R.id.btn_push:
            Intent intentPush = new Intent(this.getApplicationContext(), PushMsgHistoryActivity.class);
            intentPush.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentPush);
            break;
        case R.id.btn_deco_navi:
            Intent intentNavi = new Intent(this.getApplicationContext(), DecorateNaviActivity2.class);
            intentNavi.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentNavi);
            break;
        case R.id.btn_export:
            Intent intentExport = new Intent(this.getApplicationContext(), ApkExportActivity.class);
            intentExport.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentExport);
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Forwards back handling to the hosting parent activity instead of finishing this screen.
        getParent().onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, since a receiver registered on this activity
        // must be removed before it is destroyed.
        unregisterReceiver(brReceiver);
        super.onDestroy();
    }
}
