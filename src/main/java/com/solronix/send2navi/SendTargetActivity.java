/*
 * Lets the user rename a point of interest and send it as a destination through the bound
 * NetworkService, recording each attempt in HistoryProvider. onStart binds the service, which
 * enables the send button; a tap rebuilds the POI with the edited name and either calls
 * sendToTarget or, when there is no service or it is not in state 3, offers to save it for later.
 * sendToTarget posts a request, keeps its transaction ID and waits for a matching response
 * broadcast or a 15-second handler timeout. Both paths end in onSendComplete, which dismisses the
 * spinner, saves history and reports the result.
 */
package com.solronix.send2navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.fineremocon.message.SendTargetRequestMessage;
import com.solronix.fineremocon.view.Send2NaviEditText;
import com.solronix.finewifiremocon.NetworkService;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.send2navi.poi.POI;

public class SendTargetActivity extends Activity {
	public static final String TAG = "SendTargetActivity";

	public static final String EXTRA_POI = "POI";
	/**
	 * Fifteen seconds before a missing response counts as a timeout.
	 */
	private static final int TIME_OUT = 1000 * 15;
	
	private HistoryProvider _historyProvider;
	
    private POI _poi;
    private Send2NaviEditText _nameInputView;
    private Button _btnSendTarget;
    private ProgressDialog _progressDlg;
    
	private final BroadcastReceiver _disconnectReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fineditial.smartfinedrive.ap_connection_lost".equals(action))
				finish();
		}
	};
	
    /**
     * The send button is enabled once the service binds; a disconnect clears the reference so
     * later taps fall back to the save-later dialog.
     */
    private ServiceConnection _srvConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_connectionService = ((NetworkService.Binder)service).getService();
			_btnSendTarget.setEnabled(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			_connectionService = null;
		}
	};

	private void init() {
    	// Must follow setContentView; without a POI extra the getName call throws and onCreate's
    	// catch finishes the activity.
    	_poi = (POI) getIntent().getParcelableExtra(EXTRA_POI);
    	
    	_nameInputView = (Send2NaviEditText) findViewById(R.id.et_destination_input);
    	_nameInputView.setText(_poi.getName());
		_nameInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        // The keyboard's done action acts as a send tap; every editor action is reported
		        // as handled.
		        if(actionId==EditorInfo.IME_ACTION_DONE){
		        	_btnSendTarget.performClick();
		        }  
		        return true;  
		    }  
		});
		_nameInputView.setOnBackPressedListener (new Send2NaviEditText.BackPressedListener() {
			@Override
			public void onBackPressed() {
				finish();
			}
		});
    	
    	_btnSendTarget = (Button) findViewById(R.id.btn_send_target);
    	_btnSendTarget.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String name = _nameInputView.getText().toString();
				// A new POI with the edited name; address and both coordinates carry over
				// unchanged.
				_poi = new POI(name, _poi.getAddress(), _poi.getLongitude(), _poi.getLatitude());
				
				// Only connection state 3 sends now; any other state, or no bound service, leads
				// to the save-later dialog.
				if (_connectionService != null && _connectionService.getConnectState() == 3)
					sendToTarget(_poi);
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SendTargetActivity.this);
					builder.setCancelable(false);
					builder.setMessage(R.string.err_send_target_save_later);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves the POI as unsent; a false return shows the name-exists
							// message. Either way the screen closes.
							if (_historyProvider.inertSendHistory(_poi, false))
								Toast.makeText(SendTargetActivity.this, R.string.msg_succ_send_target_save, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(SendTargetActivity.this, R.string.msg_exist_target_name, Toast.LENGTH_LONG).show();
							SendTargetActivity.this.finish();
						}
					});
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SendTargetActivity.this.finish();
						}
					});
					builder.show();
				}
			}
		});
	}
	
	private void sendToTarget(POI poi) {
    	
    	SendTargetRequestMessage message = new SendTargetRequestMessage(poi);
    	// Kept so the response receiver can skip replies to other requests.
    	_transID = message.getTransID();
    	
		IntentFilter filter = new IntentFilter("com.solronix.fineremocon.SendTargetResponseMessage");
		// Registered before putMessage so a fast reply cannot arrive before the receiver exists.
		registerReceiver(_btResponseReceiver, filter);

		_connectionService.putMessage(message);
		
		String waitMessage = getResources().getString(R.string.msg_wait_send_target_response);
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDlg.setMessage(waitMessage);
		_progressDlg.setCancelable(true);
		// Cancelling removes the receiver and the timeout and keeps the activity open.
		_progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				unregisterReceiver(_btResponseReceiver);
				if (_handler != null)
					_handler.removeMessages(0);
				_progressDlg = null;
			}
		});
		_progressDlg.setCancelable(false);
		_progressDlg.show();
		
		// Message 0 is the timeout; the response receiver, the cancel listener and onDestroy
		// remove it.
		_handler.sendEmptyMessageDelayed(0, TIME_OUT);
	}
	
	/**
	 * With exit false the screen stays open after OK, which onSendComplete uses for the duplicate
	 * result.
	 */
	private void showErrorMessage(int resId, final boolean exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SendTargetActivity.this);
		builder.setCancelable(false);
		builder.setMessage(resId);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (exit)
					SendTargetActivity.this.finish();
			}
		});
		builder.show();		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		try {   
			super.onCreate(savedInstanceState);
			Context context = getApplicationContext();
			if(DataInstance.createInstance(context).getScreenOffLockPrep()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			setContentView(R.layout.send_target);
			_historyProvider = HistoryProvider.getInstance(this);
	        registerReceiver(_disconnectReceiver, 
            		new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost"));
	        init();
        }
		catch (Exception e) {
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        Intent bluetoothServiceIntent = new Intent(this, NetworkService.class);
        // Flags 0 binds only to a service that is already running, without creating it; unbound in
        // onStop.
        bindService(bluetoothServiceIntent, _srvConnection, 0);
        registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Undoes both registrations made in onStart.
        unbindService(_srvConnection);
        unregisterReceiver(_btConnectStatusReceiver);
    }

	@Override
	protected void onDestroy() {
		_handler.removeMessages(0);
		// A live dialog means a send is still pending, so its response receiver is still
		// registered.
		if (_progressDlg != null) {
			_progressDlg.dismiss();
			_progressDlg = null;
			unregisterReceiver(_btResponseReceiver);
		}
		try {
			unregisterReceiver(_disconnectReceiver);
		} catch (IllegalArgumentException e) {
			// Not registered when setup stopped before registration.
		}
		super.onDestroy();
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("com.solronix.smartfinedrive.state_changed");
		registerReceiver(_btConnectStatusReceiver, filter);
	}
	
	private final BroadcastReceiver _btConnectStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solronix.smartfinedrive.state_changed".equals(action)) {
				intent.getIntExtra("STATE", -1);
			}
		}
	};
	
	private NetworkService _connectionService = null;
	private String _transID = "";
	
	private final BroadcastReceiver _btResponseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solronix.fineremocon.SendTargetResponseMessage".equals(action)) {
				String transID = intent.getStringExtra("TRANS_ID");
				// Replies with another trans ID are ignored and the receiver stays registered.
				if (_transID.equals(transID)) {
					// Removing the timeout and unregistering before onSendComplete keeps the
					// handler from reporting a second result for this send.
					if (_handler != null)
						_handler.removeMessages(0);
					unregisterReceiver(this);
					// A missing ERROR_CODE gives -1, which onSendComplete reports as the generic
					// error before closing.
					int errorCode = intent.getShortExtra("ERROR_CODE", (short)-1);
					onSendComplete(errorCode);
				}
			}
		}
	};
	
	//응답이 없을 경우 타임아웃 
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs 15 s after sending when no matching reply came; reported as result 0.
			unregisterReceiver(_btResponseReceiver);
			onSendComplete(0);
		}
	};
	
	// result: 1 = success, 0 = timeout, 3 = over register, 4 = duplicate
	private void onSendComplete(int result) {
		// Every outcome is saved to history, marked true only for result 1.
		if (_progressDlg != null) {
			_progressDlg.dismiss();
			_progressDlg = null;
		}
		if (result == 1) {
			_historyProvider.inertSendHistory(_poi, true);
			setResult(RESULT_OK);
			finish();
			Toast.makeText(SendTargetActivity.this, R.string.msg_succ_send_target, Toast.LENGTH_SHORT).show();
		}
		else {
			_historyProvider.inertSendHistory(_poi, false);
			// Timeout, over-register and unknown codes close the screen after OK; duplicate leaves
			// it open so the name can be edited and sent again.
			if (result == 0)
				showErrorMessage(R.string.err_send_target_timeout, true);
			else if (result == 3)
				showErrorMessage(R.string.err_send_target_over_register, true);
			else if (result == 4)
				showErrorMessage(R.string.err_send_target_duplicate, false);
			else
				showErrorMessage(R.string.err_send_target_etc, true);
		}
	}
}
