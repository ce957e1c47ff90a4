/*
 * Creates and migrates the SQLite database that keeps search history, send history and parking
 * points. Android calls onCreate when no database file exists yet and builds all three tables and
 * the two name indexes. It calls onUpgrade when a stored file carries an older version than
 * VERSION. The table-name constants are public so the provider can pass them to its queries.
 */
package com.solronix.finewifiremocon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDBOpenHelper extends SQLiteOpenHelper
{
    private static final String FILE_NAME = "history.db";

    public static final String SEARCH_HISTORY_TABLE = "TBL_SEARCH_HISTORY";
    public static final String SEND_HISTORY_TABLE = "TBL_SEND_HISTORY";
    public static final String PARKING_POINT_TABLE = "TBL_PARKING_POINT";

    /**
     * KEYWORD is UNIQUE, so each search term has exactly one row, and repeat searches raise COUNT
     * instead of adding rows. Both dates are stored as formatted text, not as numbers.
     */
    private static final String CREATE_SEARCH_HISTORY_DB = " CREATE TABLE TBL_SEARCH_HISTORY ( "
            + " _id				INTEGER		NOT NULL	PRIMARY KEY	AUTOINCREMENT, "
            + " KEYWORD			TEXT		NOT NULL	UNIQUE, "
            + " COUNT			INTEGER		NOT NULL, "
            + " CREATE_DATE		TEXT		NOT NULL, "
            + " LAST_DATE		TEXT		NOT NULL )";

    private static final String CREATE_SEARCH_HISTORY_INDEX = "CREATE INDEX " +
            "IDX_SEARCH_HISTORY_BY_KEYWORD ON " + SEARCH_HISTORY_TABLE + "(KEYWORD)";

    private static final String CREATE_SEND_HISTORY_DB = "CREATE TABLE "
            + SEND_HISTORY_TABLE + "( "
            + " _id				INTEGER		NOT NULL	PRIMARY KEY	AUTOINCREMENT,"
            + "		NAME			TEXT		NOT NULL,"
            + "		ADDR			TEXT		NULL,"
            + "		LONGITUDE		REAL		NOT NULL,"
            + "		LATITUDE		REAL		NOT NULL,"
            + "		SUCC_FLAG		TEXT		NOT NULL,"
            + "		CREATE_DATE		TEXT		NOT NULL,"
            + "		LAST_DATE		TEXT		NOT NULL )";

    private static final String CREATE_SEND_HISTORY_INDEX = "CREATE INDEX " +
            "IDX_SEND_HISTORY_BY_NAME ON " + SEND_HISTORY_TABLE + "(NAME)";

    /**
     * The DET_BUILDING, DET_FLOOR and DET_ZONE columns are already part of this statement. Fresh
     * installs and a direct upgrade from 1 to 3 therefore get the full version 3 schema without
     * any ALTER.
     */
    private static final String CREATE_PARKING_POINT= "CREATE TABLE " + PARKING_POINT_TABLE + "( "
            + " _id				INTEGER		NOT NULL	PRIMARY KEY	AUTOINCREMENT,"
            + "		ADDR			TEXT		NOT NULL,"
            + "		LONGITUDE		REAL		NOT NULL,"
            + "		LATITUDE		REAL		NOT NULL,"
            + "		CREATE_DATE		TEXT		NOT NULL,"
            + "		IMAGE1			TEXT		NULL,"
            + "		IMAGE2			TEXT		NULL,"
            + "		THUMBNAIL		TEXT		NULL,"
            + "		DET_BUILDING	TEXT		NULL,"
            + "		DET_FLOOR		INTEGER		NULL,"
            + "		DET_ZONE		TEXT		NULL,"
            + "		NEW_FLAG		INTEGER		NOT NULL )";

    /**
     * Raising this number makes Android call onUpgrade with the stored version as oldVersion, so
     * every new value needs a matching branch there.
     */
    private static final int VERSION = 3;

    private static final String TAG = "HistoryProvider";


    public HistoryDBOpenHelper(Context context)
    {
        super(context, FILE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // 검색 기록 DB 생성
        db.execSQL(CREATE_SEARCH_HISTORY_DB);

        // 안내 기록 DB 생성
        db.execSQL(CREATE_SEND_HISTORY_DB);

        // 주차위치 정보 DB 생성
        db.execSQL(CREATE_PARKING_POINT);

        // Index 생성
        db.execSQL(CREATE_SEARCH_HISTORY_INDEX);
        db.execSQL(CREATE_SEND_HISTORY_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // DB 버전 1에서 2 또는 3으로 업그레이드 시
        if ((oldVersion == 1 && newVersion == 2) || (oldVersion == 1 && newVersion == 3))
        {
            // 주차위치 정보 DB 추가
            db.execSQL(CREATE_PARKING_POINT);
        }
        else if (oldVersion == 2 && newVersion == 3)
        {
            //상세주소 컬럼 추가
            db.execSQL("ALTER TABLE TBL_PARKING_POINT ADD COLUMN DET_BUILDING TEXT");
            db.execSQL("ALTER TABLE TBL_PARKING_POINT ADD COLUMN DET_FLOOR INTEGER");
            db.execSQL("ALTER TABLE TBL_PARKING_POINT ADD COLUMN DET_ZONE TEXT");
        }
    }

}
