/*
 * Manages the app's history records through one process-wide instance that holds a single writable
 * database. Search terms are kept with a hit counter. Send entries are stored at most once per
 * name, and their success flag can be updated later. Parking points are saved together with up to
 * two photos and a generated thumbnail, written to shared Pictures storage or to the cache
 * directory. Those file paths go into the row, and a NEW_FLAG stays set until updateParkingInfo
 * marks the row as seen. Methods that return a Cursor hand it open to the caller, who must close
 * it.
 */
package com.solronix.finewifiremocon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.solronix.finewifiremocon.BitmapLoader;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.SaveParkingInfoException;
import com.solronix.send2navi.poi.POI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryProvider
{
	/**
     * 날짜 형식
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss",
                    java.util.Locale.KOREA);
	
	public static final String TAG = "HistoryProvider";

    /**
     * Singleton 패턴 적용을 위한 핸들러
     */
    private static HistoryProvider _instance = null;

    /**
     * DB 핸들러
     */
    private SQLiteDatabase _db = null;

    private Context mContext = null;
    
    /**
     * The database is opened once here and stays open for the life of the singleton. Every method
     * shares this one handle.
     */
    private HistoryProvider(Context context)
    {
    	mContext = context;
    	
    	HistoryDBOpenHelper openHelper = new HistoryDBOpenHelper(context);
        _db = openHelper.getWritableDatabase();
    }
    
    /**
	 * 싱글톤 인스턴스를 반환하며, 없으면 생성한다.
	 */
    
    public static HistoryProvider getInstance(Context context)
    {
    	// Only the context from the first call is kept. Later calls get the same instance no
    	// matter which context they pass.
    	if (_instance == null)
    		_instance = new HistoryProvider(context);
    	return _instance;
    }

    /**
     * 검색건수 조회
     *
     * @param word 검색어
     * @return 검색건수 (조회 실패 시 0)
     */
    public int getSearchKeywordCount(String word)
    {
        Cursor cursor = null;
        int count = 0;

        try
        {
            cursor = _db.query(
                    HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                    new String[] { "COUNT" },
                    "KEYWORD=?",
                    new String[] { word },
                    null,
                    null,
                    null);

            // KEYWORD is UNIQUE, so at most one row can match. A missing keyword, a query error
            // and a null word all leave count at 0.
            if (cursor.moveToNext()) count = cursor.getInt(0);
        }
        catch (Exception ex) { /* DO NOTHING */ }
        finally
        {
            if (cursor != null) cursor.close();
        }

        return count;
    }

    /**
     * 검색어 등록
     *
     * @param word 검색어
     */
    public void inertSearchKeyword(String word)
    {
        // The read and the write are separate statements. The stored COUNT is replaced with the
        // value read here plus one, not incremented inside SQL.
        int count = getSearchKeywordCount(word);

        Date now = new Date(System.currentTimeMillis());

        // The first search for "cafe" inserts COUNT 1 with equal dates. A third search reads 2 and
        // writes 3, and only LAST_DATE changes, so CREATE_DATE keeps the first search time.
        if (count == 0) // 처음 검색어 등록
        {
            ContentValues values = new ContentValues();

            values.put("KEYWORD", word);
            values.put("COUNT", 1);
            values.put("CREATE_DATE", DATE_FORMAT.format(now));
            values.put("LAST_DATE", DATE_FORMAT.format(now));

            _db.insert(
                    HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                    null,
                    values);
        }
        else
        {
            ContentValues values = new ContentValues();
            values.put("COUNT", count + 1);
            values.put("LAST_DATE", DATE_FORMAT.format(now));

            _db.update(
                    HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                    values,
                    "KEYWORD=?",
                    new String[] { word });
        }
    }

    /*
     * 선택된 검색기록들을 id 목록으로 삭제
     */
    public void deleteSearchHistroy(String[] id )
    {
    	// Each id is deleted with its own statement. An id that matches no row simply deletes
    	// nothing.
    	for(int i=0; i<id.length; i++)
    	{
    		_db.delete(
    				HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
    				"_id = ?",
    				new String[] { id[i] });
    	}
    }

    /**
     * 검색기록 전체 삭제
     */
    public void deleteSearchHistoryAll()
    {
        _db.delete(
                HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                null,
                null);
    }

    /**
     * 검색어 조회 
     * @param keyword
     * keyword를 포함하는 item 조회
     * @return 검색 기록 커서
     */
    public Cursor querySearchKeywordLike(String keyword)
    {
    	String where;
    	String[] whereArgs;
    	
        // A null or empty keyword returns every row. Otherwise the keyword is wrapped for a
        // substring match, for example "ca" becomes "%ca%" and matches "cafe". A % or _ typed by
        // the user also acts as a LIKE wildcard.
        if (keyword != null && keyword.length() > 0)
        {
        	where = "KEYWORD LIKE ?";
        	whereArgs = new String[] { "%" + keyword + "%" };
        }
        else
        {
        	where = null;
        	whereArgs = null;
        }
        
        return _db.query(
                HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                null,
                where,
                whereArgs,
                null,
                null,
                "KEYWORD");
    }    
    
    /**
     * 검색 기록 전체 조회
     * @param order 정렬 조건
     */
    public Cursor querySearchAll(String order)
    {
        // The order string goes straight into ORDER BY, for example "COUNT DESC". A null order
        // leaves the row order to SQLite.
        return _db.query(
                HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                null,
                null,
                null,
                null,
                null,
                order);
    }
    
    /**
     * 안내 기록 저장
     *
     * @param poi POI 정보
     * @param succFlag 안내 성공 여부
     * @return 같은 이름의 기록이 없어 저장했으면 true
     */
    public Boolean inertSendHistory(POI poi, boolean succFlag)
    {
    	
        // All values are prepared first, but they are only written when no entry with this name
        // exists yet.
        Date now = new Date(System.currentTimeMillis());
		Boolean bStatus = false;

        ContentValues values = new ContentValues();
        values.put("NAME", poi.getName());
        values.put("ADDR", poi.getAddress());
        values.put("LONGITUDE", poi.getLongitude());
        values.put("LATITUDE", poi.getLatitude());
        values.put("SUCC_FLAG", Boolean.toString(succFlag));
        values.put("CREATE_DATE", DATE_FORMAT.format(now));
        values.put("LAST_DATE", DATE_FORMAT.format(now));
        // Duplicates are judged by NAME alone. When a match exists, nothing is inserted or
        // refreshed, and false is returned even if the address or coordinates differ.
        if (querySendHistoryDublicatd(poi.getName()) == false)
        {
        	_db.insert(
        			HistoryDBOpenHelper.SEND_HISTORY_TABLE,
        			null,
        			values);
        	bStatus = true;
        }
        return bStatus;
        
    }

    /**
     * 안내 기록 조회
     *
     * @return 안내 기록 리스트
     */
    public Cursor querySendHistory()
    {
        // DATE_FORMAT's fixed layout makes this text sort put the most recently sent or updated
        // entry first.
        return _db.query(
                HistoryDBOpenHelper.SEND_HISTORY_TABLE,
                null,
                null,
                null,
                null,
                null,
                "LAST_DATE DESC");
    }
    
    /**
     * 안내 기록 조회
     * 최근 안내 정보 하나만 가져오기 위한 함수
     * @return 안내 기록 리스트
     */
    public Cursor querySendHistory(long id)
    {    	
        return _db.query(
                HistoryDBOpenHelper.SEND_HISTORY_TABLE,
                null,
                "_id = " + id,
                null,
                null,
                null,
                null);
    }

    /**
     * 안내 실패 기록 조회
     *
     * @return 안내 기록 리스트
     */
    public Cursor querySendHistoryFailed()
    {
        // SUCC_FLAG is written with Boolean.toString, so failed sends hold the literal text
        // 'false'.
        return _db.query(
                HistoryDBOpenHelper.SEND_HISTORY_TABLE,
                null,
                "SUCC_FLAG = 'false'",
                null,
                null,
                null,
                null);
    }
    
    /**
     * 같은 이름의 안내 기록 존재 여부 조회
     *
     * @return 존재하면 true
     */
    public Boolean querySendHistoryDublicatd(String poiname)
    {
    	Boolean bStatus = false;
    	Cursor cursor = null;
    	
    	try
    	{
    	cursor = _db.query(
                HistoryDBOpenHelper.SEND_HISTORY_TABLE,
                null,
                "NAME = ?",
                new String[] { poiname },
                null,
                null,
                null);
    	// Any matching row counts as a duplicate. If the query throws, the result is false, which
    	// lets inertSendHistory insert the entry.
    	if (cursor.getCount() > 0 )
    		bStatus= true;
    	}
    	catch (Exception ex) { bStatus=false; }
    	finally
    	{
    		if (cursor != null) cursor.close();
    	}	
    	
    	return bStatus;
    }
    
    /**
     * 선택된 안내기록들을 id 목록으로 삭제
     */
    public void deleteSendHistroy(String[] sPkey)
    {
		for(int i=0; i<sPkey.length; i++)
		{
			_db.delete(
					HistoryDBOpenHelper.SEND_HISTORY_TABLE,
					"_id = ?",
					new String[] { sPkey[i] });
		}
    }
    
    /**
     * Besides setting the flag, LAST_DATE is refreshed. An updated entry therefore moves to the
     * top of querySendHistory.
     */
    public void updateSendHistory(String _id, boolean succ_Flag)
    {            
        Date now = new Date(System.currentTimeMillis());
                
		ContentValues values = new ContentValues();
		values.put("SUCC_FLAG", Boolean.toString(succ_Flag));
		values.put("LAST_DATE", DATE_FORMAT.format(now));
		
		_db.update(
                HistoryDBOpenHelper.SEND_HISTORY_TABLE,
                values,
                "_id = ?",
                new String[] { _id });
    }
    
    /**
     * 주차위치 데이터 저장
     * 
     * @param regDate 등록일자
     * @param address 주소
     * @param longitude 경도
     * @param latitude 위도
     * @param image1 이미지 파일1
     * @param image2 이미지 파일2
     * 
     * @return 이미지 저장시 저장 파일 경로
     * @throws SaveParkingInfoException 주차위치 저장시 에러 발생시 예외 발생
     */
	public String[] insertParkingHistory(Date regDate, String address, double longitude,  double latitude, byte[] image1, byte[] image2, 
			String detBuilding, int detFloor, String detZone) throws SaveParkingInfoException
	{
		try
		{
			// Writing goes in a fixed order: build the thumbnail, check free space for all files,
			// write the files, then insert the row holding their paths.
			boolean isExternalStorage = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			byte[] thumbImage = new byte[0];
			
			// 썸네일 이미지 생성
			if (image1 != null && image1.length > 0)
				thumbImage = createThumbnail(image1);
			
			// 저장 공간 확인
			long freeSize;
			// For example, a 2,000,000 byte image1 with no image2 and a 40,000 byte thumbnail
			// needs more than 2,040,000 free bytes. A thumbnail that failed to build counts as 0
			// bytes.
			long imageFileSize = (thumbImage != null ? thumbImage.length : 0) + 
					(image1 != null ? image1.length : 0) +
					(image2 != null ? image2.length : 0);
			// If the mounted external storage is too full, the cache directory is tried.
			// isExternalStorage is cleared so every file and the MediaStore step follow that
			// choice.
			if (isExternalStorage)
			{
				freeSize = android.os.Environment.getExternalStorageDirectory().getFreeSpace();
				if (freeSize <= imageFileSize)
				{
					freeSize = mContext.getCacheDir().getFreeSpace();
					isExternalStorage = false;
				}
			}
			else
			{
				freeSize = mContext.getCacheDir().getFreeSpace();
			}
						
			// This check uses whichever location was chosen above, so the error is only raised
			// when that location cannot hold the files either.
			if (freeSize <= imageFileSize)
			{
				String reason = mContext.getResources().getString(R.string.err_not_enough_memery);
				throw new SaveParkingInfoException(reason);
			}
					
			String image1File, image2File, thumbImageFile;
			
			// 이미지1 저장
			if (image1 != null && image1.length > 0)
				image1File = saveImage("IMG1_", image1, longitude, latitude, isExternalStorage);
			else
				image1File = null;
				
			// 이미지2 저장
			if (image2 != null && image2.length > 0)
				image2File = saveImage("IMG2_", image2, longitude, latitude, isExternalStorage);
			else
				image2File = null;
							
			// 썸네일 이미지 저장
			if (thumbImage != null && thumbImage.length > 0)
				thumbImageFile = saveThumnail(thumbImage, isExternalStorage);
			else
				thumbImageFile = null;
			
				
			ContentValues values = new ContentValues();
            values.put("ADDR", address);
            values.put("LONGITUDE", longitude);
            values.put("LATITUDE", latitude);
            values.put("CREATE_DATE", HistoryProvider.DATE_FORMAT.format(regDate));
            values.put("IMAGE1", image1File);
            values.put("IMAGE2", image2File);
            values.put("THUMBNAIL", thumbImageFile);
            // The text values 'Y' and 'N' stay text in this INTEGER-affinity column, because
            // SQLite cannot turn them into numbers. The count and filter queries compare against
            // 'Y'.
            values.put("NEW_FLAG", "Y");
            values.put("DET_BUILDING", detBuilding);
            values.put("DET_FLOOR",detFloor);
            values.put("DET_ZONE", detZone);
            
            _db.insert(
    			HistoryDBOpenHelper.PARKING_POINT_TABLE,
    			null,
    			values);
            
            // Only the two photo paths are returned, with null for any photo not given. The
            // thumbnail path is kept only in the row.
            return new String[] { image1File, image2File };
		}
		catch (SaveParkingInfoException e)
		{
			// The low-space and storage errors are rethrown unchanged so their specific messages
			// reach the caller. Any other failure, including an IOException from writing, becomes
			// a generic save error.
			throw e;
		}
		catch (Exception ex)
		{
			String reason = mContext.getResources().getString(R.string.err_save_parking_info);
			throw new SaveParkingInfoException(reason);
		}
	}
    
    /**
     * 새로 등록된 주차위치 정보 건수를 가져오기 위한 함수
     * @return 건수
     */
    
    public int getNewParkingCount()
    {    	
    	// Counts the parking rows not yet marked as seen by updateParkingInfo.
    	Cursor c = _db.rawQuery("SELECT COUNT(*) FROM " + HistoryDBOpenHelper.PARKING_POINT_TABLE + " WHERE NEW_FLAG = 'Y'", null);
    	int count = 0;
    	if (c.moveToFirst())
    		count = c.getInt(0);
    	c.close();
    	return count;
    }
    
    /**
     * 주차위치 정보 리스트
     * @return 주차위치 정보 리스트
     */
    public Cursor queryParkingHistory()
    {    	
        return _db.query(
                HistoryDBOpenHelper.PARKING_POINT_TABLE,
                null,
                null,
                null,
                null,
                null,
                "CREATE_DATE DESC");        
    }
    
    /**
     * 새로 등록된 주차위치 정보 리스트
     * @return 주차위치 정보 리스트
     */
    public Cursor queryNewParkingHistory()
    {    	
        return _db.rawQuery("SELECT * FROM " + HistoryDBOpenHelper.PARKING_POINT_TABLE + " WHERE NEW_FLAG = 'Y' ORDER BY CREATE_DATE DESC", null);
    }    
    
    /**
     * 주차위치 정보를 확인됨(NEW_FLAG = 'N')으로 변경
     * @param id 주차위치 _id
     */
    public void updateParkingInfo(long id)
    {
    	ContentValues values = new ContentValues();
    	// Setting 'N' removes the row from getNewParkingCount and queryNewParkingHistory but keeps
    	// it in queryParkingHistory.
    	values.put("NEW_FLAG", "N");
    	    	
    	_db.update(
                HistoryDBOpenHelper.PARKING_POINT_TABLE,
                values,
                "_id = " + id,
                null);
    }
    
    /**
     * 검색기록 삭제
     */
    public void deleteSearchHistroy(long id)
    {
        _db.delete(
                HistoryDBOpenHelper.SEARCH_HISTORY_TABLE,
                "_id = " + id,
                null);
    }
    
    /**
     * 주차위치 정보 삭제
     * @param id 주차위치 _id
     */
    public void deleteParkingHistroy(long id)
    {
    	_db.delete(
                HistoryDBOpenHelper.PARKING_POINT_TABLE,
                "_id = " + id,
                null);
    }    
    
    /**
     * 이미지 파일에 위치정보 저장시 GPS좌표를 EXIF 정보 형식으로 가져옴
     * @param coordinate 좌표 (도 단위)
     * @return EXIF 유리수 형식 문자열
     */
    public String convertTagGPSFormat(double coordinate)
    {
    	// Example: 37.5665 gives deg 37 and min 33.99, so wholeMin is 33 and sec is (int)59.4,
    	// which is 59. The result is "37/1,1980/60,212400/3600", where each fraction equals 37
    	// degrees, 33 minutes and 59 seconds. Seconds are truncated, not rounded.
    	int deg = (int)coordinate;
    	double min = (coordinate - deg) * 60;
    	int wholeMin = (int)min;
    	int sec = (int)((min - wholeMin) * 60);
    	return deg + "/1," + wholeMin * 60 + "/60," + sec * 3600 + "/3600";
    }
    
    
                    
    // 썸네일 이미지 생성
    private byte[] createThumbnail(byte[] imgBuf)
    {
    	Bitmap bitmap = BitmapLoader.loadBitmap(imgBuf, 600, 600);
        if (bitmap == null)
        	return new byte[0];
        
        // The crop is the largest centred square. For a 600x400 bitmap, size is 400, left is 100
        // and top is 0, so the source rectangle (100,0)-(500,400) is scaled onto the 300x300
        // thumbnail.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
    
        Bitmap thumb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // 이미지 중앙의 정사각형 영역을 잘라냄
        int left = Math.max(bitmap.getWidth() / 2 - size / 2, 0);
        int top = Math.max(bitmap.getHeight() / 2 - size / 2, 0);
        Rect src = new Rect(
        		left,
        		top,
        		left + size,
        		top + size);
        Rect dest = new Rect(0, 0, 300, 300);
        
        Canvas canvas = new Canvas(thumb);
        canvas.drawBitmap(bitmap, src, dest, null);
        
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // The thumbnail is always stored as JPEG at quality 90, whatever the format of the source
	    // bytes.
	    thumb.compress(Bitmap.CompressFormat.JPEG, 90, stream);		        		    
	    
	    return stream.toByteArray();
	}
    
    private String saveThumnail(byte[] thumbnail, boolean isExternal) throws IOException, SaveParkingInfoException
	{
    	// The thumbnail shares the "IMG1_" prefix with the first photo but goes into the thumbnail
    	// subdirectory, so the two paths differ.
    	File file = getOutputMediaFile("IMG1_", true, isExternal);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			fos.write(thumbnail);
			fos.close();
			fos.flush();
		}	
		finally
		{
			if (fos != null)
				try { fos.close(); } catch (IOException e) { }				
		}
		return file.getPath();
	}
    
  //이미지 파일 저장
  private String saveImage(String fileHeader, byte[] image, double longitude, double latitude, boolean isExternal)
		  throws IOException, SaveParkingInfoException
	{
	File file = getOutputMediaFile(fileHeader, false, isExternal);
	FileOutputStream fos = null;
	try
	{
		fos = new FileOutputStream(file);
		fos.write(image);
		fos.close();
		fos.flush();
		
		ExifInterface exif;
		// GPS tags are only written when both coordinates are positive. That is why the references
		// are fixed to north and east.
		if (longitude > 0 && latitude > 0)
		{
			// ExifInterface rewrites the file just saved above, so the plain write must finish
			// first.
			exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convertTagGPSFormat(latitude));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convertTagGPSFormat(longitude));		
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			exif.saveAttributes();
		}
		
		// Only images in public external storage are registered with MediaStore. Cache-directory
		// copies stay invisible to gallery apps.
		if (isExternal)
		{
			saveMediaStore(file.getName(), file.getPath(), image.length, longitude, latitude);
		}
		return file.getPath();
	}	
	finally
	{
		if (fos != null)
			try { fos.close(); } catch (IOException e) { }				
	}
	
	}
	
  //ImageMedia에 저장
  private Uri saveMediaStore(String fileName, String path, int size, double longitude, double latitude)
	{
	
	ContentValues values = new ContentValues();
	values.put(MediaStore.Images.Media.TITLE, fileName);
	values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
	values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	values.put(MediaStore.Images.Media.ORIENTATION, 0);
	values.put(MediaStore.Images.Media.DATA, path);
	values.put(MediaStore.Images.Media.SIZE, size);
	
	// The location is attached under the same positive-coordinates rule used for the EXIF tags.
	if (longitude > 0 && latitude > 0)
	{
		values.put(MediaStore.Images.Media.LATITUDE, latitude);
		values.put(MediaStore.Images.Media.LONGITUDE, longitude);
	}
	
	return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
  
  //Output 파일경로 가져오기
  private File getOutputMediaFile(String prefix, boolean isThumbnail, boolean isExternal)
		  throws SaveParkingInfoException
	{
	// Photos and thumbnails share one base folder name from resources, and thumbnails sit in its
	// "thumbnail" subfolder. The base is either public Pictures or the app cache.
	String fileDir = mContext.getResources().getString(R.string.savepark_dir);
	if (isThumbnail) fileDir += "/thumbnail";
	File mediaStorageDir;
	
	if (isExternal)
	{            
		mediaStorageDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), fileDir);
	}
	else
	{            
	    mediaStorageDir = new File(mContext.getCacheDir(), fileDir);
	}
	
	// Create the storage directory if it does not exist
	if (!(mediaStorageDir.exists()))
	{
	    if (!mediaStorageDir.mkdirs())
		{
	        String reason = mContext.getResources().getString(R.string.err_no_sd_card);
			throw new SaveParkingInfoException(reason);
	    }
	    try
	    {
    		File nomedia = new File(mediaStorageDir + "/.nomedia");
    		FileOutputStream fos = new FileOutputStream(nomedia);
    		fos.close();
			} catch (Exception e) { }
	}
	else
	{
		try
	    {
			File nomedia = new File(mediaStorageDir + "/.nomedia");
			if (!nomedia.exists())
			{
				FileOutputStream fos = new FileOutputStream(nomedia);
    			fos.close();
			}
			} catch (Exception e) { }
	}
	
	// Create a media file name
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.KOREA).format(new Date());
	// The name has one-second resolution, for example IMG2_20240101_120000.jpg. Two saves with the
	// same prefix and folder in the same second map to the same path.
	File mediaFile = new File(mediaStorageDir.getPath() + File.separator + prefix + timeStamp + ".jpg");
	return mediaFile;
	}
}
