/*
 * Forwards phone call state changes to a single ActionListener, keeping one shared instance per
 * process. Callers get it from createInstance and must set the action listener before any state
 * change arrives, because each callback calls the listener without a null check.
 */
package com.solronix.finewifiremocon;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener  {

	private final static String TAG = "PhoneCallListener";

	private Context mContext;
	private static PhoneCallListener mInstance = null; 
	private boolean isPhoneCalling = false;
	private ActionListener mPhoneActionListener = null;
	
	PhoneCallListener(Context context){
		mContext = context;	
	}
	
	public void setPhoneActionListener(ActionListener listener){
		mPhoneActionListener = listener;
	}
	
	/**
	 * Only the first call's context is stored; later calls return the same instance and ignore
	 * their argument.
	 */
	public static PhoneCallListener createInstance(Context context) {
		if(mInstance == null) {
			mInstance = new PhoneCallListener(context);
		}
		return mInstance;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		if(TelephonyManager.CALL_STATE_RINGING == state){
			mPhoneActionListener.onPhoneActionCommand(TelephonyManager.CALL_STATE_RINGING, incomingNumber);
		}
		
		if(TelephonyManager.CALL_STATE_OFFHOOK == state){
			// isPhoneCalling marks that a call went off-hook and is cleared when the line returns
			// to idle.
			isPhoneCalling = true;	
			mPhoneActionListener.onPhoneActionCommand(TelephonyManager.CALL_STATE_OFFHOOK, incomingNumber);
		}
		
		if(state == TelephonyManager.CALL_STATE_IDLE){
			mPhoneActionListener.onPhoneActionCommand(TelephonyManager.CALL_STATE_IDLE, incomingNumber);
			if(isPhoneCalling){
				isPhoneCalling = false;
			}
		}
	}
	
	public interface ActionListener{
		void onPhoneActionCommand(int command, String phoneNumber);
	}
}
