/*
 * Keeps a capped history of received push messages in a local SQLite table. getInstance makes one
 * shared provider, which opens the database through PushMsgInfoHelper. insertMSGData first trims
 * the oldest rows by count, then stores the new message with the current time. queryPushMsgHistory
 * returns every row newest first, and the caller owns and must close that cursor.
 */
package com.solronix.finewifiremocon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushMsgHistoryProvider {
    public static final String TAG 					= "PushMsgHistoryProvider";
	public static 	final SimpleDateFormat DATE_FORMAT 	= new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
	
	private static PushMsgHistoryProvider _instance	= null;
	/**
	 * Upper bound on stored rows; insertMSGData trims so that the table holds at most this many
	 * after an insert.
	 */
	private static int MAX_RECORD_COUNT = 50;
	private SQLiteDatabase 	_db 		= null;	
	private Context 		mContext	= null;
	
	private PushMsgHistoryProvider(Context context) {
		mContext = context;
		PushMsgInfoHelper helper = new PushMsgInfoHelper(context);
		_db = helper.getWritableDatabase();
	}
	
	/**
	 * A failed count is swallowed and returned as 0, which makes the caller skip trimming.
	 */
	private long getPushMsgCount() {
		long count = 0;
		try {
			count = DatabaseUtils.queryNumEntries(_db,PushMsgInfoHelper.TABLE_NAME);
		} catch (Exception e) {
		}
		
		return count;
	}
	
	private void deleteOldPushMsg(long nCount) {
		try {
			Log.v(TAG,"deleteOldPushMsg :" + nCount);
			// Deletes the nCount rows with the smallest _id, which are the oldest because _id is
			// AUTOINCREMENT.
			String sql = "DELETE FROM PushMsgInfo WHERE _id IN (SELECT _id FROM PushMsgInfo ORDER BY _id ASC LIMIT " + nCount + " )";
			_db.execSQL(sql);
		} catch (Exception e) {
			
		}
	}
	
	public long insertMSGData(String title, String body, String url) {
		long rowIdx = -1;
		long nCount = getPushMsgCount();
		if(nCount >= MAX_RECORD_COUNT) {
			// Drop the oldest records so that the new one fits within the limit
			long delete_count = 	nCount - 	MAX_RECORD_COUNT+1;
			// With 50 rows stored, 50 - 50 + 1 = 1 row is removed, leaving 49, and the insert
			// below brings the table back to 50.
			deleteOldPushMsg(	delete_count);
		}
		Date dateTime = new Date(System.currentTimeMillis());
		// Insert to db
		ContentValues newValues = new ContentValues();
		newValues.put(PushMsgInfoHelper.TITLE, title);
		newValues.put(PushMsgInfoHelper.BODY, 	body);
		newValues.put(PushMsgInfoHelper.URL, 	url);
		newValues.put(PushMsgInfoHelper.RECEIVE_DATE, DATE_FORMAT.format(dateTime));

		// Returns the new row id, or -1 if the insert failed.
		rowIdx = _db.insert(PushMsgInfoHelper.TABLE_NAME, null, newValues);

		return rowIdx;
	}

	
	public Cursor  queryPushMsgHistory() {
		
		return _db.query(PushMsgInfoHelper.TABLE_NAME, 
				null,
				null, null, null, null, 
				PushMsgInfoHelper.KEY_ID + " DESC");
	}
	
	/**
	 * Not synchronized. The first caller's context is kept for the whole lifetime of the provider.
	 */
	public static PushMsgHistoryProvider getInstance(Context context) {

		if (_instance == null) {
			 _instance = new PushMsgHistoryProvider(context);
		}

		return _instance;
	}
	

}
