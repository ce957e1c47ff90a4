/*
 * Maps one push-message history row, such as a row from
 * PushMsgHistoryProvider.queryPushMsgHistory, into public fields.
 */
package com.solronix.finewifiremocon.database;

import android.database.Cursor;

import java.util.Date;

public class PushMsgInfo {
	
	public long  	id;
	public String	title;
	public String	body;
	public String	url;
	public Date 	time;
	
	/**
	 * Any exception, such as an unparsable date, is swallowed, and the remaining fields keep their
	 * defaults.
	 */
	public PushMsgInfo(Cursor cursor) {
		try {
			id = cursor.getLong(cursor.getColumnIndex(PushMsgInfoHelper.KEY_ID));
			title = cursor.getString(cursor.getColumnIndex(PushMsgInfoHelper.TITLE));
			body = cursor.getString(cursor.getColumnIndex(PushMsgInfoHelper.BODY));
			url = cursor.getString(cursor.getColumnIndex(PushMsgInfoHelper.URL));
			// The result column is named without the constant's leading space
			time = PushMsgInfoHelper.DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex(PushMsgInfoHelper.RECEIVE_DATE.trim())));
			
		} catch (Exception ex) {
		}
	}

}
