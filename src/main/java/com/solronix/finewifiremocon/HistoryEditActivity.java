/*
 * Screen for deleting saved search keywords. It lists every search history row newest first, lets
 * the user tick rows, and after a confirmation dialog deletes either the ticked rows or the whole
 * history. Ticked rows are tracked by their _id string in a set that outlives view recycling, and
 * bindView applies it again to each checkbox. After every deletion the list is re-queried and the
 * adapter's cursor is swapped. The screen also closes itself when the ap_connection_lost broadcast
 * arrives.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.database.HistoryProvider;

import java.util.HashSet;

public class HistoryEditActivity extends Activity {

	private static String TAG = "HistoryEditActivity";
	
	private CursorAdapter	_adapter		= null;
	private ListView 		_historyList 	= null;		
	private View 			_btSelectAll 	= null;	
	private View 			_btDelete    	= null;
	
	/**
	 * Ids of ticked rows; written by the checkbox listeners and read when rows are bound and when
	 * rows are deleted.
	 */
	private HashSet<String> _seltectedItemSet = new HashSet<String>();	
	
	/**
	 * 리스트를 초기화 한다.
	 */
	private void initList()
	{				
		_historyList = (ListView)findViewById(R.id.searched_list);	
		// The cursor stays open while the adapter shows it. It is closed when a new cursor
		// replaces it through changeCursor, or when onDestroy passes null.
		Cursor cur = HistoryProvider.getInstance(getApplicationContext()).querySearchAll("LAST_DATE DESC");
		_adapter = new CursorAdapter(getApplicationContext(), cur, true)
		{
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				final LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				return inflater.inflate(R.layout.search_delete_item, parent, false);
			}
			
			@Override
			public void bindView(View view, Context context, Cursor cursor) {				
				String id = cursor.getString( cursor.getColumnIndex("_id"));
			 	 CheckBox cbItem = (CheckBox)view.findViewById(R.id.cbItem);
				 cbItem.setText( cursor.getString( cursor.getColumnIndex("KEYWORD")) );
				 // The row id is stored in the checkbox tag so the click listener can tell which
				 // row was toggled without holding the cursor, whose position moves as rows are
				 // bound.
				 cbItem.setTag(id);
				 cbItem.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {	
						CheckBox cb = (CheckBox)view;
						if( cb.isChecked() ){
							selectItem(((String)cb.getTag()));
						}else {
							deseletectItem(((String)cb.getTag()));
						}
						
					}
				 });			 
				 // Views are reused for other rows, so the checked state must be set from the set
				 // every time; otherwise a recycled checkbox would keep the previous row's tick.
				 if( _seltectedItemSet.contains(id)){
					 (cbItem).setChecked(true);
				 }else {
					 (cbItem).setChecked(false);
				 }
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}
		};		
		 _historyList.setAdapter(_adapter);
	}
			
	/**
	 * 아이템을 선택한다.
	 * @param id
	 */
	private void selectItem(String id){
		// A HashSet already ignores duplicates, so selecting the same id twice still leaves one
		// entry.
		if( _seltectedItemSet.contains(id) == false){
			_seltectedItemSet.add(id);
		}		
 	}
	
	/**
	 * 아이템을 선택 취소
	 * @param id
	 */
	private void deseletectItem(String id){
		 if( _seltectedItemSet.contains(id) == true){
			 _seltectedItemSet.remove(id);
		 }
		 
	 }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		
		// 설정에 따라 화면 켜짐 유지
    	DataInstance data = DataInstance.createInstance(getApplicationContext());	    	
    	// Keeps the screen on only when the stored preference asks for it, and clears the flag
    	// otherwise.
    	if(data.getScreenOffLockPrep()){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}else{
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
		
		setContentView(R.layout.search_delete_page);		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(_disconnectReceiver, new IntentFilter("com.fineditial.smartfinedrive.ap_connection_lost"));
		initList();
		
		_btSelectAll = (View)findViewById(R.id.searched_btCheckAll);		
		_btDelete = (View)findViewById(R.id.searched_btDelete);
		
		_btSelectAll.setOnClickListener(
			new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {					
					// This button does not tick rows; it opens the confirmation for deleting the
					// whole search history.
					onCreateDialog(R.string.msg_searchlist_delete_all).show();
					
				}
		});   
		
		_btDelete.setOnClickListener(
			new View.OnClickListener() {				
				
				@Override
				public void onClick(View arg0) {
					// When nothing is ticked, an information dialog is shown instead of the delete
					// confirmation.
					if(_seltectedItemSet.size() > 0){
						onCreateDialog(R.string.msg_searchlist_delete_item).show();						
					}else {
						onCreateDialog(R.string.msg_searchlist_delete_no_item).show();
					}
				}
		});  	
	}
	
	
	
	@Override
	protected void onStart() {		
		super.onStart();	
	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(_disconnectReceiver);
		// Passing null makes the adapter close its current cursor.
		_adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		switch (id) {
		case R.string.msg_searchlist_delete_all:
		{
			builder.setMessage(id);
			 builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {	            	   
	            	   HistoryProvider.getInstance(getApplicationContext()).deleteSearchHistoryAll();
	            	   // Re-querying and swapping the cursor refreshes the list, and changeCursor
	            	   // closes the old cursor.
	            	   _adapter.changeCursor(HistoryProvider.getInstance(getApplicationContext()).querySearchAll("LAST_DATE DESC"));	            	   	            	   
	                	dialog.dismiss();	                	
	               }
	           });
	           builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    // User cancelled the dialog
	                    dialog.cancel();
	                }
	            });	           
		}
			break;	
		case R.string.msg_searchlist_delete_item:
		{
			builder.setMessage(id);
			builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // The ids are copied out before the set is cleared. The delete then uses
	            	   // the ticked rows, while the refreshed list starts with nothing ticked.
	            	   String[] delList = new String[_seltectedItemSet.size()];
	            	   _seltectedItemSet.toArray(delList);	
	            	   _seltectedItemSet.clear();
	            	   HistoryProvider.getInstance(getApplicationContext()).deleteSearchHistroy(delList);
	            	   _adapter.changeCursor(HistoryProvider.getInstance(getApplicationContext()).querySearchAll("LAST_DATE DESC"));
 	                    dialog.dismiss();
	               }
	           });
	           builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    // User cancelled the dialog
	                    dialog.cancel();
	                }
	            });
			
		}
			break;		
		case R.string.msg_searchlist_delete_no_item:
		{
			builder.setMessage(id);
			builder.setPositiveButton(R.string.dialog_button, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });	
		}
			break;		
		
		default:
			break;
		}
		
		/**
		 * Dismiss the dialog when it is canceled.
		 */
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	            dialog.dismiss();
	        }
		});		
		return builder.create();		
	}
	
	private final BroadcastReceiver _disconnectReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			
			// Closes this screen when the hotspot error dialog reports the lost connection.
			if("com.fineditial.smartfinedrive.ap_connection_lost".equals(action)){
				finish();
			}
		}
	};	
}
