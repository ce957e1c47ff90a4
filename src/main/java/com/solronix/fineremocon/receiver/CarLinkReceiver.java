/*
 * Reacts to three kinds of broadcast. Status changes and control failures from an external car
 * link service become CarLinkResponseMessage states queued on MainActivity's network service. A
 * newly installed package that matches one of six names makes startCarLink run, which opens the
 * store page if the service package is missing or otherwise sends that package a start command.
 * Exceptions in both paths are printed, not thrown.
 */
package com.solronix.fineremocon.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.solronix.common.NetworkMessage;
import com.solronix.fineremocon.message.CarLinkResponseMessage;
import com.solronix.finewifiremocon.MainActivity;

public class CarLinkReceiver extends BroadcastReceiver {
	private static final String TAG = CarLinkReceiver.class.getSimpleName();
	
	public static final String BR_CL_STATUS_CHANGED = "carlink.intent.action.STATUS_CHANGED";
	public static final String BR_CL_CONTROL_FAILED = "carlink.intent.action.CONTROL_FAILED";

	private static final String CARLINK_NAME1 = "com.ubridge.uvsservice.fss";
    private static final String CARLINK_NAME2 = "com.ubridge.uvsservice.flg";
    private static final String CARLINK_NAME3 = "com.ubridge.uvsservice.fpq";
    private static final String CARLINK_NAME4 = "com.ubridge.uvsservice.fpqkk";
    private static final String CARLINK_NAME5 = "com.ubridge.uvs.carlink";
    private static final String CARLINK_NAME6 = "com.ubridge.uvs.proxy";

	/**
	 * Values of the fail_reason extra. A missing extra reads as 0, which matches no case and falls
	 * to default.
	 */
	private static final int FAILE_CODE_NEED_EXTRA_APP = 1;
	private static final int FAILE_CODE_NEED_UPDATE	= 2;
	private static final int FAILE_CODE_LOW_BATTERY	= 3;
	private static final int FAILE_CODE_HOTSPOT_OFF	= 4;
	
	/**
	 * Context from the constructor, used for package lookups and for starting activities and
	 * services; the context passed to onReceive is not used for these.
	 */
	private Context mContext;

	public CarLinkReceiver(Context context) {
		mContext = context;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			
			if(BR_CL_STATUS_CHANGED.equals(action)) {
				// A missing status extra reads as 0 and is only logged, like status 0. Status 1 is
				// sent to the peer as response state 5, and any other value is ignored.
				int status = intent.getIntExtra("status", 0);
				switch(status) {				
				case 0:
					Log.e(TAG, "BR_CL_STATUS_CHANGED : 0");
					break;
				case 1:
					Log.e(TAG, "BR_CL_STATUS_CHANGED : 1");
					sendRemoconMessage(new CarLinkResponseMessage(5));

					break;
				}
			} else if(BR_CL_CONTROL_FAILED.equals(action)) {    
				
				int failReason = intent.getIntExtra("fail_reason", 0);
				switch(failReason) {
				case FAILE_CODE_NEED_EXTRA_APP:
					Log.e(TAG, "FAILE_CODE_NEED_EXTRA_APP");
					sendRemoconMessage(new CarLinkResponseMessage(3));
					break;
				case FAILE_CODE_NEED_UPDATE:
					Log.e(TAG, "FAILE_CODE_NEED_UPDATE");
					sendRemoconMessage(new CarLinkResponseMessage(CarLinkResponseMessage.STATE_UPDATE_START));
					break;
				case FAILE_CODE_LOW_BATTERY:
					Log.e(TAG, "FAILE_CODE_LOW_BATTERY");
					sendRemoconMessage(new CarLinkResponseMessage(CarLinkResponseMessage.STATE_LOW_BATT));
					break;
				// Hotspot off is only logged; no message goes to the peer.
				case FAILE_CODE_HOTSPOT_OFF:
					Log.e(TAG, "FAILE_CODE_HOTSPOT_OFF");
					break;
				default:
					break;
				}
			} else if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {    

				String installedPkg = getPackageName(intent);
				
				// A match on any of the six package names starts the service.
				if(installedPkg.equals(CARLINK_NAME1) || installedPkg.equals(CARLINK_NAME2) || installedPkg.equals(CARLINK_NAME3)
						|| installedPkg.equals(CARLINK_NAME4) || installedPkg.equals(CARLINK_NAME5) || installedPkg.equals(CARLINK_NAME6)) {
					
					this.startCarLink();    
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startCarLink() {
		Log.e(TAG, "startCarLink");
		try {
			PackageInfo uvs = null;
			try {
				uvs = mContext.getPackageManager().getPackageInfo("com.ubridge.uvs.carlink", 0);
			} catch (PackageManager.NameNotFoundException e) {
				// not installed: fall through to the market page
			}
			if(uvs == null) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.addCategory(Intent.CATEGORY_DEFAULT);
				marketIntent.setData(Uri.parse("market://details?id=com.ubridge.uvs.carlink"));
				// NEW_TASK is needed because the stored context is not necessarily an activity,
				// and starting an activity from a non-activity context requires it.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(marketIntent);
			} else {
		        // Setting the package sends the control intent only to that one app; command 0 is
		        // the value this code sends to start it.
		        Intent intent = new Intent("carlink.service.CONTROL");
		        intent.setPackage("com.ubridge.uvs.carlink");
		        intent.putExtra("command", 0);
		        // startService returns null when no matching service is found, so the log line
		        // appears only when a service was found.
		        ComponentName cn = mContext.startService(intent);
		        if(cn != null) {
		            Log.i(TAG, " CarLink start : " + cn.getPackageName());
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
    /**
     * ACTION_PACKAGE_ADDED intents carry a package: URI whose scheme-specific part is the package
     * name; with no URI this returns null.
     */
    String getPackageName(Intent intent) {
        String packageName;
        Uri data = intent.getData();
        if(data != null) {
        	packageName = data.getSchemeSpecificPart();
        } else {
        	packageName = null;
        }
        return packageName;
    }
	
    /**
     * Messages go to the running MainActivity's network service. If there is no instance or the
     * put call throws, the exception is printed and the message is dropped.
     */
    private void sendRemoconMessage(NetworkMessage message) {
        try {
            MainActivity.getInstance().msbNetworkService.putMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
