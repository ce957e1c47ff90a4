/*
 * Copies one row of a parking-history cursor into public fields: the record id, the place, two
 * image paths, a thumbnail, coordinates, creation time, a new-record flag, and building, floor and
 * zone details.
 */
package com.solronix.finewifiremocon.database;

import android.database.Cursor;

import java.util.Date;

public class ParkingInfo {
	public long  id;								// Record ID
	public String addr; 							// 주차 장소
	public String[] images = new String[2];
	public String thumbnail;
	public double longitude;
	public double latitude;
	public Date time;
	public String newFlag;
	public String detail_buildingName;	 			// 건물명
	public int detail_floor;						// 층
	public String detail_zone;						// 구역
	
	/**
	 * Reads the cursor's current row by column name, so the cursor must already sit on a row. Any
	 * exception ends the copy silently, and every later field keeps its default of null or 0.
	 */
	public ParkingInfo(Cursor cursor) {
		try {
			id = cursor.getLong(cursor.getColumnIndex("_id"));
			addr = cursor.getString(cursor.getColumnIndex("ADDR"));
			images[0] = cursor.getString(cursor.getColumnIndex("IMAGE1"));
			images[1] = cursor.getString(cursor.getColumnIndex("IMAGE2"));
			thumbnail = cursor.getString(cursor.getColumnIndex("THUMBNAIL"));
			longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
			latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
			// CREATE_DATE text is turned into a Date with the shared HistoryProvider format. Text
			// that does not match throws, which leaves newFlag and the detail fields unset.
			time = HistoryProvider.DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex("CREATE_DATE")));
			newFlag = cursor.getString(cursor.getColumnIndex("NEW_FLAG"));
			detail_buildingName = cursor.getString(cursor.getColumnIndex("DET_BUILDING"));
			detail_floor = cursor.getInt(cursor.getColumnIndex("DET_FLOOR"));
			detail_zone = cursor.getString(cursor.getColumnIndex("DET_ZONE"));
		} catch (Exception ex) {
		}
	}
}
