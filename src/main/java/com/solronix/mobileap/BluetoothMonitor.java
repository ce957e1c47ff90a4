/*
 * Tracks whether the device's Bluetooth adapter is on. The constructor looks up the default
 * adapter and records whether one exists, and every public method returns immediately when none
 * does. Between startMonitorBluetoothStateChaged and stopMonitorBluetoothStateChnaged, a broadcast
 * receiver maps adapter state-change broadcasts to the onBluetooth and offBluetooth hooks. stop
 * unregisters the receiver and then runs the off hook.
 */
package com.solronix.mobileap;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothMonitor
{
    private final static String Tag = "BluetoothMonitor";
    private BluetoothAdapter _adapter = null;

    private Context _context;
    private Notification _noti = null;

    /**
     * Set only when a default adapter exists; while it is false, isEnabled reports false and the
     * start and stop methods do nothing.
     */
    private Boolean mbSupportBT = false;

    public BluetoothMonitor(Context context)
    {
        // Any exception during setup is swallowed, leaving the support flag at whatever value it
        // reached.
        try
        {
            this._context = context;
            // null when the device does not support Bluetooth
            _adapter = BluetoothAdapter.getDefaultAdapter();
            if (null != _adapter)
            {
                mbSupportBT = true;
                if (isEnabled())
                {
                    onBluetooth();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reports the adapter's current state directly instead of the last broadcast received.
     */
    public boolean isEnabled()
    {
        if (!mbSupportBT)
        {
            return false;
        }

        return _adapter.isEnabled();
    }

    public void startMonitorBluetoothStateChaged()
    {
        if (!mbSupportBT)
        {
            return;
        }

        // Each call registers the same receiver object, so start should run once per matching
        // stop.
        _context.registerReceiver(_br,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void stopMonitorBluetoothStateChnaged()
    {
        if (!mbSupportBT)
        {
            return;
        }

        // Android throws IllegalArgumentException when unregistering a receiver that was never
        // registered, so this must follow a start call.
        _context.unregisterReceiver(_br);
        offBluetooth();
    }

    private void onBluetooth()
    {
        if (!mbSupportBT)
        {

        }
    }

    private void offBluetooth()
    {
        if (!mbSupportBT)
        {

        }
    }

    private final BroadcastReceiver _br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // A broadcast without the state extra is treated as STATE_OFF; the transitional
                // TURNING states are grouped with the state they are heading toward.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF))
                {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    offBluetooth();
                    break;

                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_TURNING_ON:
                    onBluetooth();
                    break;
                default:
                    break;
                }
            }
        }
    };
}
