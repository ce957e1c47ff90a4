/*
 * Creates and opens the SQLite file that stores push-message history, and defines the table and
 * column names that the provider and PushMsgInfo share. On any version change the table is dropped
 * and rebuilt, so all stored messages are lost.
 */
package com.solronix.finewifiremocon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushMsgInfoHelper extends SQLiteOpenHelper {
	
	private static final String TAG = PushMsgInfoHelper.class.getSimpleName();

	/**
	 * Uses the same pattern as PushMsgHistoryProvider.DATE_FORMAT, so dates written there parse
	 * here.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);;
	
  // The name and version of the database.
  private static final String DATABASE_NAME = "PushMsgInfo.db";
  private static final int 	  DATABASE_VERSION = 1;
  
  private static final int 	MSG_MAX_COUNT = 50;
  
  public static final String TABLE_NAME = "PushMsgInfo";
  public static final String KEY_ID = "_id";
  // Public columns to expose to clients.
  public static final String TITLE  			= "TITLE";
  public static final String BODY 				= "BODY";
  public static final String URL 				= "URL";
  /**
   * The leading space only adds a space inside the CREATE TABLE text, and SQLite names the column
   * RECEIVE_DATE. This is why readers trim the constant before looking up the column.
   */
  public static final String RECEIVE_DATE 		= " RECEIVE_DATE";
  
  //[Table Create]
  String CREATE_MAIN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
  					"(" + 
  						KEY_ID			+ " INTEGER PRIMARY KEY AUTOINCREMENT," +
  						TITLE   		+ " TEXT," + 
  						BODY 			+ " TEXT," + 
  						URL 			+ " TEXT," + 
						RECEIVE_DATE	+ " TEXT" + 
						")";

  /**
   * The database file is opened only when getWritableDatabase runs, and that first call on a new
   * file triggers onCreate.
   */
  public PushMsgInfoHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    
	db.execSQL(CREATE_MAIN_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(db);
  }
}
