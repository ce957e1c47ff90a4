/*
 * Lists the stored push messages from PushMsgHistoryProvider in a ListView through a
 * CursorAdapter. Tapping a row opens a dialog with its title and body, plus a button that opens
 * its link when the link is an http or https URL. When the query returns no rows, the cursor is
 * closed and an empty-state layout replaces the list. Otherwise the adapter owns the cursor until
 * onDestroy swaps in null, which closes it.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solronix.finewifiremocon.database.PushMsgHistoryProvider;
import com.solronix.finewifiremocon.database.PushMsgInfo;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

public class PushMsgHistoryActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "FragmentPushMsgHistory";
	
	private ListView _pushmsgListView = null;
	private PushMsgListAdapter _listAdapter = null;

	/**
	 * Obtained with the application context so the provider does not hold this activity.
	 */
	private PushMsgHistoryProvider _dbProvider;

	private LinearLayout _layout_no_pushmsg_info;
	private LinearLayout _layout_pushmsg_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B506000000",
				"푸쉬메시지함");
	}

	@Override
	protected void onDestroy() {
		if (_listAdapter != null) {
			// changeCursor closes the previous cursor, releasing the one handed to the adapter in
			// initView. The null check covers the empty case, where no adapter was made.
			_listAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	private void initView() {

		setContentView(R.layout.showmore_push_msg);

		_layout_no_pushmsg_info = (LinearLayout) findViewById(R.id.vw_no_pushmsg_info);
		_layout_pushmsg_info = (LinearLayout) findViewById(R.id.vw_pushmsg_info);

		_dbProvider = PushMsgHistoryProvider
				.getInstance(getApplicationContext());

		Cursor cursor = _dbProvider.queryPushMsgHistory();
	
		Log.v(TAG, "Record Count " + (cursor != null ? cursor.getCount() : 0));

		// A null or empty result leaves _listAdapter and _pushmsgListView null and shows only the
		// empty-state view.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			_layout_no_pushmsg_info.setVisibility(View.VISIBLE);
			_layout_pushmsg_info.setVisibility(View.GONE);
		} else {
			_layout_no_pushmsg_info.setVisibility(View.GONE);
			_layout_pushmsg_info.setVisibility(View.VISIBLE);

			// The cursor is not closed here; the adapter reads rows from it for as long as the
			// list is shown.
			_listAdapter = new PushMsgListAdapter(getApplicationContext(),
					cursor);
			_pushmsgListView = (ListView) findViewById(R.id.lv_push_msg_list);
			_pushmsgListView.setAdapter(_listAdapter);
		}
		
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			onBackPressed();
			break;
		}
		default:
		{
			break;
		}
		}
	}
	
	/**
	 * One listener shared by every row. It finds the tapped message through the PushMsgInfo tag
	 * that bindView stores on the row.
	 */
	private View.OnClickListener _ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final PushMsgInfo info = (PushMsgInfo) v.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(PushMsgHistoryActivity.this);
			builder.setTitle(info.title);
			builder.setMessage(info.body);
			
			// A null url gives a dialog with no buttons that can still be dismissed. An empty or
			// non-http(s) url gives only a cancel button. A valid url adds a view button and makes
			// the dialog close only through its buttons.
			if ( info.url != null ) {
				
				final boolean isAvailableURL = URLUtil.isHttpUrl(info.url) || URLUtil.isHttpsUrl(info.url);
				
				if(info.url.isEmpty() || !isAvailableURL) {
					builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface  dialog, int which) {
					        dialog.cancel();
					    }
					});
				} else {
					builder.setCancelable(false)
					.setPositiveButton("자세히 보기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SafeCoinAPI.sendScreenIndex("09010000");
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(info.url));							
							startActivity(intent);
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
							SafeCoinAPI.sendScreenIndex("09020000");
							dialog.cancel();
					    }
					});
				}
			} 
			builder.show();
		}
	};

	public class PushMsgListAdapter extends CursorAdapter {
		
		public PushMsgListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.push_msg_history_list_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Rows are recycled, so the listener and tag are set on every bind, and each
			// PushMsgInfo is built from the cursor's current row.
			view.setSoundEffectsEnabled(false);
			
			view.setOnClickListener(_ClickListener);
			
			PushMsgInfo info = new PushMsgInfo(cursor); 
			view.setTag(info);

			TextView tw = (TextView) view.findViewById(R.id.tv_msg_title);
			tw.setText(info.title);
			
			tw = (TextView) view.findViewById(R.id.tv_msg_body);
			tw.setText(info.body);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
