/*
 * Shows a popup about connecting a Bluetooth device for auto-run and offers to choose one. Yes
 * opens BTDeviceListActivity and closes the popup. If nothing is paired at that moment, it also
 * turns the connecting guide off and stores the no-paired-device text as the device name. The
 * check box writes its state through putBTDeviceConnectingGuideMsgShow on each tap, and the
 * launching intent decides whether the box is shown.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.network.FirebaseEventAPI;

import java.util.Set;

public class BTConnectAutoRunInfoActivity extends Activity {

    private static final String TAG = BTConnectAutoRunInfoActivity.class.getSimpleName();

    private Button mbtnOk       = null;
    private Button mbtnNo       = null;
    private Button mbtnVideoShow = null;
    private CheckBox mbtnCheck  = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a popup-view event every time the popup comes to the foreground.
        FirebaseEventAPI.sendFirebaseLogEventByPopupView(this.getApplicationContext(), "P114000000", "BT연결안내팝업");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on API level 26 exactly is the orientation left unspecified. Every other level
        // locks the screen to portrait.
        if ( android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) { // Android 8.0
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.btconnect_autorun_info );

        mbtnVideoShow = (Button)findViewById(R.id.btn_video_show);
        mbtnVideoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the video link to whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/Gwfpk0kAbNo"));
                startActivity(intent);
            }
        } );

        mbtnOk = (Button)findViewById(R.id.btnYes);
        mbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set<BluetoothDevice> pairedDevices;
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The bonded set is read here only to decide whether stored settings need
                // resetting. The list screen reads the set again on its own.
                pairedDevices = mBluetoothAdapter.getBondedDevices();
                Intent btList = new Intent( getApplicationContext(), BTDeviceListActivity.class );
                // SINGLE_TOP reuses the list screen if it is already on top, instead of stacking a
                // second copy.
                btList.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity( btList );

                // With nothing paired, the guide is turned off and the placeholder name is stored.
                // This is the same text BTDeviceListActivity writes when the saved name is empty.
                if ( pairedDevices.size() == 0 ) {
                    DataInstance.createInstance(getApplicationContext()).putBTDeviceConnectingGuide(false);
                    DataInstance.createInstance(getApplicationContext()).setBTConDeviceName(getResources().getText(R.string.none_paired).toString());
                }

                // The popup closes right after launching the list, so going back from the list
                // does not land here.
                finish();
            }
        } );

        mbtnNo = (Button)findViewById(R.id.btnNo);
        mbtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        } );

        mbtnCheck = (CheckBox)findViewById(R.id.btn_popup_check);
        mbtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap writes the box's current state, so the last tap before leaving is what
                // stays stored.
                if ( mbtnCheck.isChecked() ) {
                    DataInstance.createInstance( getApplicationContext() ).putBTDeviceConnectingGuideMsgShow(true);
                } else {
                    DataInstance.createInstance( getApplicationContext() ).putBTDeviceConnectingGuideMsgShow(false);
                }
            }
        } );

        // NotShow defaults to true when the extra is absent, so the box is hidden only when a
        // caller passes false explicitly.
        if ( !getIntent().getBooleanExtra("NotShow", true) ) {
            mbtnCheck.setVisibility( View.GONE );
        } else {
            mbtnCheck.setVisibility( View.VISIBLE );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
