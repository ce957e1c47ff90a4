/*
 * Lists the names of paired Bluetooth devices and stores the name the user taps.
 * BTDeviceConnectedReceiver compares connecting devices against that name. When nothing is paired,
 * a single placeholder row with the no-paired-device text is shown, and tapping it also turns the
 * connecting guide off. On close, if no name has been stored, the placeholder text is saved so the
 * stored name is not left empty.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.network.FirebaseEventAPI;

import java.util.Set;

public class BTDeviceListActivity extends Activity implements View.OnClickListener {

    private static final String TAG = BTDeviceListActivity.class.getSimpleName();
    /**
     * Holds display names only, so a tap yields a name rather than a device or its address.
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private BluetoothAdapter   mBtAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a popup-view event every time the list comes to the foreground.
        FirebaseEventAPI.sendFirebaseLogEventByPopupView(this.getApplicationContext(), "P115000000", "BT차량선택팝업");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) { // Android 8.0
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_list);

        findViewById(R.id.btnClose).setOnClickListener( this );

        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        // If devices are paired but none has a readable name, the list stays empty and no
        // placeholder is added.
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // Devices whose name comes back null are left out of the list.
                if ( device.getName() != null )
                    mPairedDevicesArrayAdapter.add(device.getName());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(noDevices);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter = null;
        // Runs on every close path, including the Close button, a row tap and back. An empty
        // stored name is replaced by the placeholder text.
        if (DataInstance.createInstance(getApplicationContext()).getBTConDeviceName().isEmpty())
            DataInstance.createInstance(getApplicationContext()).setBTConDeviceName(getResources().getText(R.string.none_paired).toString());
    }

    @Override
    public void onClick(View view) {
        if ( view.getId() == R.id.btnClose )
            finish();
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Each row is a plain TextView from the device_name layout, so its text is either a
            // device name or the placeholder.
            String info = ((TextView) v).getText().toString();
            String none = getResources().getText(R.string.none_paired).toString();
            // A case-insensitive match against the placeholder text. Choosing that row turns the
            // guide off, so the receiver ignores later connections.
            if ( info.equalsIgnoreCase(none) ) {
                DataInstance.createInstance(getApplicationContext()).putBTDeviceConnectingGuide( false );
            }
            // Stored even for the placeholder row, so the receiver later compares connecting
            // devices against that text.
            DataInstance.createInstance(getApplicationContext()).setBTConDeviceName(info);
            finish();
        }
    };
}
