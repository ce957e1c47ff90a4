/*
 * Resends map targets whose earlier send failed. updateSendFailedPOI registers a response
 * receiver, binds to NetworkService and loads the failed rows. When the service connects in state
 * 3, the first target is sent, and each matching response records its outcome in the history table
 * and sends the next target. After the last target, a toast sums up the results, and deinit
 * unregisters the receiver and unbinds the service. An exception or an unexpected state also ends
 * the run through deinit.
 */
package com.solronix.finewifiremocon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.widget.Toast;

import com.solronix.fineremocon.message.SendTargetRequestMessage;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.send2navi.poi.POI;
import com.solronix.send2navi.poi.POI_DB;

import java.util.ArrayList;

public class HistoryManager {

	public final String TAG = "HistoryCloudMgr";
	
	private Context							mContext					= null;
	private HistoryProvider					mHistoryProvider			= null;	
	private ArrayList<POI_DB>			malFPOI						= null;
	private int								miResult					= 0;
	/**
	 * Position in malFPOI of the target awaiting a response; it advances only in onSendComplete.
	 */
	private int								miCurrentIndex				= 0;
	private int								miSuccessCount				= 0;
	/**
	 * Transaction id of the last request sent; responses that carry any other id are ignored.
	 */
	private String							_transID;
		
	HistoryManager(Context context){
		mContext = context;
	};

	private void init()
	{
		/*=======================================
		 * IntentFilter 설정.
		 * after Register Receiver
		 ========================================*/
		IntentFilter filter = new IntentFilter("com.solronix.fineremocon.SendTargetResponseMessage");
		mContext.registerReceiver(_btResponseReceiver, filter);
		
		malFPOI = new ArrayList<POI_DB>();
		
		miResult = 0;
		Intent intent = new Intent(mContext, NetworkService.class);
		// Flag 0 binds without creating the service, so the connection callback arrives only if
		// NetworkService is already running or is started elsewhere.
		mContext.bindService(intent, _srvConnection, 0);
	}
	
	private void deinit()
	{
		mContext.unregisterReceiver(_btResponseReceiver);
		mContext.unbindService(_srvConnection);
	}
	
	public int updateSendFailedPOI()
	{
		init();
		
		// Replaces the empty list created by init. An empty result still reaches
		// onServiceConnected, which ends the run through deinit.
		malFPOI = getSendFailedPOI();
		if(malFPOI != null){
			miResult = malFPOI.size();
		}
		else{
			miResult = -1;
		}
		
		return miResult;
	}
	
	private ArrayList<POI_DB> getSendFailedPOI()
	{
		ArrayList<POI_DB> aaListSrvTarget = new ArrayList<POI_DB>();
		Cursor cur = null;		
		
		try
		{			
			mHistoryProvider = HistoryProvider.getInstance(mContext);
			cur = mHistoryProvider.querySendHistoryFailed();
			
			if( cur != null ){
				while(cur.moveToNext()){
					String id = cur.getString(cur.getColumnIndex("_id"));
					String nm = cur.getString(cur.getColumnIndex("NAME"));
					String ad = cur.getString(cur.getColumnIndex("ADDR"));
					double lop = cur.getDouble(cur.getColumnIndex("LONGITUDE"));
					double lap = cur.getDouble(cur.getColumnIndex("LATITUDE"));
					String fg = cur.getString(cur.getColumnIndex("SUCC_FLAG"));

					// Rows missing a name, address or flag are skipped, and only rows whose flag
					// is the text false are resent.
					if( !(nm == null || ad == null || fg == null)){
						if(fg.equals("false")){
							aaListSrvTarget.add(new POI_DB(id, nm, ad, lop, lap));	
						}						
					}	
				}			
			}
			
		} catch (Exception e) {
			// A failing query ends the run, but the rows read so far are still returned.
			deinit();
		}
		finally{
			if( cur != null ){
				cur.close();
			}
		}
		
		return aaListSrvTarget;		
	}	
	 
	private void sendToNextTarget() {
		try{
			if (malFPOI == null) return;
			
			if (malFPOI.size() > miCurrentIndex) {       
		        POI poi = malFPOI.get(miCurrentIndex);    
		        SendTargetRequestMessage msg = new SendTargetRequestMessage(poi);
                _transID = msg.getTransID();
                _connectionService.putMessage(msg);
			}
			else {
				deinit();
			}
		}catch(Exception e)	{
			deinit();
		}
	}
 
	private void onSendComplete(int errCode) {
		try{
			// An error code of 1 marks success. The default of -1, used when the response carries
			// no code, counts as a failure.
			mHistoryProvider.updateSendHistory(malFPOI.get(miCurrentIndex).getID(), errCode == 1);
			if (errCode == 1){
				miSuccessCount++;
			}
			
			miCurrentIndex++;
			if (miCurrentIndex < malFPOI.size()) {
				sendToNextTarget();
			}
			else {				
				String msg;
				// For example, 5 targets with 3 successes shows the formatted message filled with
				// 5 and 3, while 5 of 5 or 0 of 5 picks a fixed message instead.
				if (miSuccessCount == malFPOI.size()){
					msg = mContext.getResources().getString(R.string.msg_succ_send_all_target);
				}
				else if (miSuccessCount == 0){
					msg = mContext.getResources().getString(R.string.err_all_send_target_etc);
				}
				else{
					String fmt = mContext.getResources().getString(R.string.fmt_msg_succ_send_target);
					msg = String.format(fmt, malFPOI.size(), miSuccessCount);
				}
				
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			
				deinit();
			}
		}catch(Exception e)	{
			deinit();
		}
	} 
	 
	private NetworkService _connectionService = null;
	private ServiceConnection _srvConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			_connectionService = ((NetworkService.Binder)binder).getService();
        
			if( malFPOI != null)
			{
				// Sending starts only when the service reports state 3; in any other state the run
				// ends at once.
				if(_connectionService.getConnectState() == 3){
					sendToNextTarget();
				}
				else{
					deinit();
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			_connectionService = null;
			
		}
	};
	
	private final BroadcastReceiver _btResponseReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				final String action = intent.getAction();
				if ("com.solronix.fineremocon.SendTargetResponseMessage".equals(action))
				{
					String transid = intent.getStringExtra("TRANS_ID");
					
					// 보낸 메시지의 transid가 없으면 시간 초과로 안내하고 종료한다
					if(_transID != null)
					{
						// 보내야할 message의 transid와 보내고 받은 intent의 transid가 같은지 확인한다.				
						if (_transID.equals(transid))
						{
							short errorCode = intent.getShortExtra("ERROR_CODE", (short) -1);					
							onSendComplete(errorCode);
						}
					}
					else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.err_send_target_timeout), Toast.LENGTH_LONG).show();
						deinit();
					}
				}
			}
			catch(Exception e){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.err_send_target_timeout), Toast.LENGTH_LONG).show();
				deinit();
			}
		}
	};		
}
