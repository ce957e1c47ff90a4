/*
 * Keeps a schedule list in two text files in the app's private files directory and stores app
 * settings as key-value pairs in two SharedPreferences files. A list is first written by saveList
 * to the backup file. copyFile then records the device name and today's date, copies the backup's
 * lines into the main file and deletes the backup. compare checks a new list line by line against
 * that main file. Calendar ids picked for sync live in their own preference file, one boolean per
 * id, and most remaining methods are one-key getters and setters on the settings file, each with
 * its own default, reached through the single instance that createInstance builds from the first
 * Context it gets.
 */
package com.solronix.calendar.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Each method opens its preference file by name on every call. Android caches SharedPreferences
 * per file name, so these repeated lookups return the same object rather than rereading the file.
 */
public class DataInstance{
	private static final String TAG = DataInstance.class.getName();
	/**
	 * Main schedule file under getFilesDir. In this class it is written only by copyFile and read
	 * only by compare.
	 */
	private static final String FILE_NAME = "sendSch.txt";
	/**
	 * Staging file under getFilesDir. saveList writes it and copyFile copies it into FILE_NAME,
	 * then deletes it.
	 */
	private static final String FILE_NAME_BACKUP = "sendSchBackup.txt";
	/**
	 * Preference file that holds every flag and string setting of this class, including device
	 * name, update date and sync acceptance.
	 */
	private static final String PREF_NAME_SETTING = "FINEDRIVE.SETTING.CALENDAR";
	/**
	 * Separate preference file whose keys are calendar ids themselves, each mapped to the boolean
	 * given to setId.
	 */
	private static final String PREF_NAME_SYNC_SCH_IDS = "FINEDRIVE.SETTING.CALENDAR.IDS";
	private static final String KEY_SETTING_DEVICE = "DEVICE";
	/**
	 * Holds the last copyFile date as text in DATEFORMAT_UPDATE_TIME layout.
	 */
	private static final String KEY_SETTING_UPDATE_TIME = "UPDATE_TIME";
	/**
	 * Holds the flag written by setSchUpdate and read by getSchUpdate, default false.
	 */
	private static final String KEY_SETTING_SET_UPDATE_SCH = "SET_UPDATE_SCH";
	private static final String KEY_ACCEPTED_SYNC_SCHEDULE = "ACCEPTED_SYNC_SCHEDULE";
	private static final String KEY_DATA_TURN_ON_PWORER_CONNECTED = "TURN_ON_POWER";
	private static final String KEY_DATA_BT_DEVICE_CONNECTED = "BT_DEVICE_CONNECTED";
	private static final String KEY_BTCON_DEVICE_NAME = "KEY_AUTOCON_BT_DEVICE";
	private static final String KEY_HIDE = "HIDE";
	
	private static final String KEY_MACADDRESS =  "KEY_MACADDRESS";
	private static final String KEY_CARID = "KEY_CARID";
	private static final String KEY_CAR_RESNAME = "KEY_CAR_RESNAME";
	private static final String KEY_NEWSAFECOIN_TID = "KEY_NEWSAFECOIN_TID";		// 최신 FineSafeCoin TID
	
	/**
	 * Pattern for android.text.format.DateFormat: four-digit year, two-digit month, two-digit day.
	 * compareUpdateTime relies on the first six characters being year and month.
	 */
	public static final String DATEFORMAT_UPDATE_TIME = "yyyyMMdd";
	public static final char DELIMITER_CALENDAR_IDS = '/';
	
	//체크박스 여부
	private static final String KEY_AUTO_MUTE_SAVE = "AUTO_MUTE_SAVE";
	private static final String KEY_PARKING_SAVE = "PARKING_SAVE";
	private static final String KEY_HOTSPOT_AUTO_ON = "KEY_HOTSPOT_AUTO_ON";
	private static final String KEY_BT_AUTO_OFF = "KEY_BT_AUTO_OFF";
	private static final String KEY_DISCONNECT_AUTO_FINISH = "KEY_DISCONNECT_AUTO_FINISH";
	private static final String KEY_DRIVING_MODE_SAVE = "DRIVING_MODE_SAVE";
	private static final String KEY_NUM_LOCK_SAVE = "NUM_LOCK_SAVE";
	private static final String KEY_SCREEN_OFF_LOCK_SAVE = "SCREEN_OFF_LOCK_SAVE";			// 화면 자동 OFF시 화면 잠금 여부
	
	private static final String KEY_AUTO_FINISH = "KEY_AUTO_FINISH";
	
	private static final String KEY_LANE_WARNING = "KEY_LANE_WARNING";							// 차선이탈경보 사용 여부
	
	private static final String KEY_TTS_USE = "KEY_TTS_USE";												// TTS 사용 여부
	private static final String KEY_TTS_PHONEBOOK = "KEY_TTS_PHONEBOOK";			// TTS 표시 조건 관련
	private static final String KEY_AGREEMENT_1602 = "KEY_AGREEMENT_1602";
	private static final String KEY_AGREEMENT_1712 = "KEY_AGREEMENT_1712";
	
	private static final String KEY_PUSH_USE = "KEY_PUSH_USE";
	private static final String KEY_PUSH_NIGHT_USE = "KEY_PUSH_NIGHT_USE";
	
	private static final String KEY_USE_TEST_SERVER = "KEY_USE_TEST_SERVER";
	
	private static final String KEY_SSID_CHANGE = "KEY_SSID_CHANGE";
	private static final String KEY_USER_KEY_MEN = "KEY_USER_KEY_MEN";
	
	private static final String KEY_BT_TETHERING_NAVI = "KEY_BT_TETHERING_NAVI";
	
	private static final String KEY_PREVENT_AUTOSTART_WIFI = "KEY_PREVENT_AUTOSTART_WIFI";
	
	// 코인 공유 sns팝업창 버튼 표시 여부
	private static final String KEY_COIN_SNS_POPUP_DISABLE = "KEY_COIN_SNS_POPUP_DISABLE";
	
	private static final String KEY_SMART_AP = "KEY_SMART_AP";	// 스마트AP 사용 여부
	
	// BT연결 감지처리
	private static final String KEY_BT_AURO_RUN_INFO_MSG = "KEY_BT_AUTO_RUN_INFO_MSG";
	
	// AOS8대응 정보 팝업 안내 처리
	private static final String KEY_OREO_INFO_MSG = "KEY_OREO_INFO_MSG";
	
	// 로컬캐쉬 처리 관련
	private static final String KEY_USER_SSID = "KEY_USER_SSID";
	private static final String KEY_USER_PWD = "KEY_USER_PWD";
	
	private static final String KEY_KILLED = "KEY_KILLED";
	
	private static final String KEY_VISIBLE = "KEY_VISIBLE";
	private static final String KEY_WILL_SEND_DEST = "KEY_WILL_SEND_DEST";
	private static final String KEY_USER_WIFI_STATE = "KEY_USER_WIFI_STATE";
	private static final String KEY_AUTORUN_APP = "KEY_AUTORUN_APP";
	
	private static final String KEY_RECOVERY_DONE = "KEY_RECOVERY_DONE";
		
	// 이전 지역 정보 저장
	private static final String KEY_LAST_REGION = "KEY_LAST_REGION";
	
	// 자동 로그인시 복원 코드키 저장
	private static final String KEY_NOTI_KEY = "KEY_NOTI_KEY";
	
	// 단순 안내 인트로 팝업 NoMore 처리
	private static final String KEY_NOMORE_INTRO = "KEY_NOMORE_INTRO";

    // 핫스팟 정보 팝업 노 모어
    private static final String KEY_NOMORE_HOTSPOT_INFO = "KEY_NOMORE_HOTSPOT_INFO";
    
    /**
     * The one shared object. Once set, it stays in this static field and keeps the Context it was
     * built with.
     */
    private static DataInstance _instance;
	/**
	 * Used only to open the preference files and to find the private files directory.
	 */
	private Context _context;
	
	/**
	 * Private, so instances come only from createInstance.
	 */
	private DataInstance(Context context){
		_context = context;
	}
	
	/**
	 * The first call builds the instance and later calls return it and ignore their argument.
	 * Example: a call with context A, then one with context B, both return the instance holding A.
	 */
	public static DataInstance createInstance(Context context){
		if(_instance == null){
			_instance = new DataInstance(context);
		}
		return _instance;
	}

	/**
	 * First half of publishing a list: writes the backup file only, and copyFile must follow to
	 * make it the main file.
	 */
	public void saveList(ArrayList<Schedule> schs) throws IOException{
		File f = getBackUpSchFile();
		// An old backup is removed so the new file holds only this list.
		if(f.isFile()){
			f.delete();
		}
		f.createNewFile();
		BufferedWriter writer = new BufferedWriter(new FileWriter(f));
		// Each Schedule becomes one line of its toString followed by "\n", the same form compare
		// matches against. An empty list leaves an empty file.
		for(int i = 0;i < schs.size();i++){
			writer.write(schs.get(i).toString());
			writer.write("\n");
		}
		writer.close();
	}
	
	/**
	 * Second half of publishing. It returns false when saveList has not produced a backup since
	 * the last successful copy, and true once the backup is copied and removed.
	 */
	public boolean copyFile(String deviceName) throws IOException{
		// Device name and date are stored before the backup check, so a call that returns false
		// still updates both.
		setDevice(deviceName);
		// Current time as a Date, stored by setUpdateTime as yyyyMMdd text.
		Date d = new Date(Calendar.getInstance().getTimeInMillis());
		setUpdateTime(d);
		
		File backup = getBackUpSchFile();
		// With no backup the main file is left as it was.
		if(!backup.isFile()){
			return false;
		}
		
		File f = getSchFile();
		if(f.isFile()){
			f.delete();
		}
		
		f.createNewFile();
		BufferedReader reader = new BufferedReader(new FileReader(backup));
		BufferedWriter writer = new BufferedWriter(new FileWriter(f));
		String line;
		// readLine strips line endings, and writing each line back with "\n" restores the layout
		// saveList used. A last line without an ending gains one.
		while((line = reader.readLine()) != null){
			writer.write(line + "\n");
		}
		reader.close();
		writer.close();
		// The backup is deleted only after the copy, so a second copyFile without a new saveList
		// returns false.
		backup.delete();
		return true;
	}
	
	
	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so an
	 * immediate get sees the new value but no write failure is reported. The same holds for every
	 * setter here.
	 */
	public void setSchUpdate(boolean is){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_SETTING_SET_UPDATE_SCH, is);
    	edit.apply();
	}
	/**
	 * The id itself is the key. Passing false keeps the key but leaves it out of getIds and makes
	 * it count as off in hasNoCalendarIds.
	 */
	public void setId(String id, boolean is){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SYNC_SCH_IDS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(id, is);
		edit.apply();
	}
	
	/**
	 * Called only from copyFile. equalDevice later compares against this value.
	 */
	private void setDevice(String deviceName){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putString(KEY_SETTING_DEVICE, deviceName);
    	edit.apply();
	}

	/**
	 * DateFormat.format returns a CharSequence, which is turned into a String before storing.
	 */
	private void setUpdateTime(Date d){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putString(KEY_SETTING_UPDATE_TIME, DateFormat.format(DATEFORMAT_UPDATE_TIME, d).toString());
    	edit.apply();
	}

	/**
	 * Sets the acceptance flag to true. No method in this class sets it back to false.
	 */
	public void acceptSyncSch(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_ACCEPTED_SYNC_SCHEDULE, true);
		edit.apply();
	}

	/**
	 * Returns null when copyFile has never run, while equalDevice and compareUpdateTime read the
	 * same settings with an empty-string default.
	 */
	public String getUpdateTime(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING,Context.MODE_PRIVATE);
		return pref.getString(KEY_SETTING_UPDATE_TIME, null);
	}
	
	/**
	 * True only when the main file has exactly as many lines as the list and each line equals the
	 * toString of the element at the same position.
	 */
	public boolean compare(ArrayList<Schedule> schs) throws IOException{
		File f = getSchFile();
		if(!f.isFile()){
			return false;
		}
		// An empty list gives false even when the file is empty too.
		if(schs.isEmpty()){
			return false;
		}
		BufferedReader reader = new BufferedReader(new FileReader(f));
		boolean same = true;
		// File lines and list elements are walked in lock step, one line per element.
		String line = reader.readLine();
		Iterator<Schedule> it = schs.iterator();
		while(line != null){
			if(it.hasNext()){
				Schedule s = it.next();
				String t = s.toString();
				if(!line.equals(t)){//not same
					same = false;
					break;
				}
			}else{
				same = false;
				break;
			}
			line = reader.readLine();
		}
		// Lines are used up but elements remain. Example: file lines a, b and a list whose
		// elements print a, b, c; the loop ends after b and this check gives false.
		if(it.hasNext()){
			same = false;
		}
		reader.close();;
		return same;
	}

	/**
	 * Compares the device name stored by the last copyFile with the argument.
	 */
	public boolean equalDevice(String deviceName){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default: with no stored device, equalDevice("") returns true, and a null
		// argument gives false because String.equals(null) is false.
		String d = pref.getString(KEY_SETTING_DEVICE, new String());
		return d.equals(deviceName);
	}
	
	/**
	 * Compares only year and month, the first six characters of the stored yyyyMMdd value.
	 * Example: two days of the same month share their first six characters and compare equal,
	 * whatever the day digits are. updateTime needs at least six characters, otherwise substring
	 * throws StringIndexOutOfBoundsException. The stored value defaults to an empty string when
	 * copyFile has never run, and then the result is false.
	 */
	public boolean compareUpdateTime(String updateTime){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		String d = pref.getString(KEY_SETTING_UPDATE_TIME, new String());
		if(d.length() < 6){
			return false;
		}
		String d2 = d.substring(0,6);
		// The argument is cut without a null or length check, so null throws NullPointerException.
		// A value made with DATEFORMAT_UPDATE_TIME has the stored layout.
		String u = updateTime.substring(0,6);
		return d2.equals(u);
	}
	
	/**
	 * Only builds the path, and the file may not exist. copyFile and saveList check with isFile
	 * before use.
	 */
	public File getBackUpSchFile() throws IOException{
		return new File(_context.getFilesDir(), FILE_NAME_BACKUP);
	}
	
	/**
	 * Only builds the path to the main schedule file, without creating it.
	 */
	public File getSchFile() throws IOException{
		return new File(_context.getFilesDir(), FILE_NAME);
	}
	
	/**
	 * Default false when setSchUpdate has never been called.
	 */
	public boolean getSchUpdate(){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_SETTING_SET_UPDATE_SCH, false);
	}
	
	/**
	 * Default false, so an id never passed to setId counts as not selected.
	 */
	public boolean getCalendarId(String id){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SYNC_SCH_IDS, Context.MODE_PRIVATE);
		return pref.getBoolean(id, false);
	}
	
	/**
	 * Builds a parenthesized, comma-separated list of ids whose stored value is true. Example:
	 * true ids A, B, C met in that order give "(C,B,A)". One id gives "(A)" and none gives "()".
	 */
	public String getIds(){
		StringBuffer sb = new StringBuffer("()");
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SYNC_SCH_IDS, Context.MODE_PRIVATE);
		// getAll returns a map whose key order is not defined, so the order of ids in the result
		// can differ between calls.
		Set<String> keys = pref.getAll().keySet();
		Iterator<String> keysIt = keys.iterator();
		ArrayList<String> ids = new ArrayList<String>();
		while(keysIt.hasNext()){
			String id = keysIt.next();
			// Ids stored as false are skipped.
			if(pref.getBoolean(id, false)){
				ids.add(id);
			}
		}
		// Each id is inserted right after "(", in front of the earlier ones, which reverses the
		// order. Only ids after the first carry a trailing comma, so no comma is left before ")".
		for(int i = 0;i < ids.size();i++){
			if(i == 0){
				sb.insert(1, ids.get(i));
			}else{
				sb.insert(1, ids.get(i) + ",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Scans the calendar id file written by setId. It skips the three sync keys and returns
	 * false as soon as any other key holds true. It returns true when no such key is true,
	 * including when the file is empty.
	 */
	public boolean hasNoCalendarIds(){
		// Same ids file as getIds and setId.
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SYNC_SCH_IDS, Context.MODE_PRIVATE);
		Iterator<String> keysIt = pref.getAll().keySet().iterator();
		boolean hasEnabledId = false;
		// The loop stops at the first key whose value is true.
		while(keysIt.hasNext() && !hasEnabledId){
			String key = keysIt.next();
			// These three names are settings-file keys; in the ids file they are skipped only if a
			// calendar id has the same text. The non-short-circuit | evaluates all three equals
			// calls but gives the same result as ||.
			if(key.equals(KEY_SETTING_SET_UPDATE_SCH) |
					key.equals(KEY_SETTING_DEVICE) |
					key.equals(KEY_SETTING_UPDATE_TIME)){
				continue;
			}else{
				hasEnabledId = pref.getBoolean(key, false);		
			}
		}
		return !hasEnabledId;
	}
	
	/**
	 * Default false until acceptSyncSch runs.
	 */
	public boolean isAcceptedSch(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_ACCEPTED_SYNC_SCHEDULE, false);
	}

	public void putPowerConnectingGuide(boolean isGuide){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_DATA_TURN_ON_PWORER_CONNECTED, isGuide);
		edit.apply();
	}
	/**
	 * Default false when putPowerConnectingGuide has never run.
	 */
	public boolean getPowerConnectingGuide(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_DATA_TURN_ON_PWORER_CONNECTED, false);
	}
	
	public void putBTDeviceConnectingGuide(boolean isGuide){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_DATA_BT_DEVICE_CONNECTED, isGuide);
		edit.apply();
	}
	/**
	 * Unlike the power guide, the default here is true.
	 */
	public boolean getBTDeviceConnectingGuide(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_DATA_BT_DEVICE_CONNECTED, true);
	}

	//체크 박스 데이터 저장, 가져오기
	public boolean getParkingSave(){
		// Default true: parking saving counts as on until setParkingSave(false).
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_PARKING_SAVE, true);
	}
	
	public void setParkingSave(boolean save){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_PARKING_SAVE, save);
		edit.apply();
	}
	
	/**
	 * Shares KEY_HOTSPOT_AUTO_ON with setHotSpotAutoOn. Default true.
	 */
	public boolean getHotSpotAutoOnPrep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_HOTSPOT_AUTO_ON, true);
	}
	
	public void setHotSpotAutoOn(boolean isSave){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_HOTSPOT_AUTO_ON, isSave);
		edit.apply();
	}

	/**
	 * Reads KEY_DISCONNECT_AUTO_FINISH, written by setAutoFinish, a different key from
	 * KEY_AUTO_FINISH used by the AutoFinishUserDisable pair. Default true.
	 */
	public boolean getAutoFinishPrep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_DISCONNECT_AUTO_FINISH, true);
	}
	
	/**
	 * Writes the key read by getAutoFinishPrep, not the one read by getAutoFinishUserDisable.
	 */
	public void setAutoFinish(boolean isSave){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_DISCONNECT_AUTO_FINISH, isSave);
		edit.apply();
	}

	/**
	 * Shares KEY_BT_AUTO_OFF with setBtOff. Default false.
	 */
	public boolean getBtOffPrep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_BT_AUTO_OFF, false);
	}
	
	public void setBtOff(boolean isSave){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_BT_AUTO_OFF, isSave);
		edit.apply();
	}
	
	/**
	 * Shares KEY_DRIVING_MODE_SAVE with setDrivingModeSave. Default false.
	 */
	public boolean getDrivingMode(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_DRIVING_MODE_SAVE, false);
	}
	
	public void setDrivingModeSave(boolean isSave){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_DRIVING_MODE_SAVE, isSave);
		edit.apply();
	}
	
	/**
	 * Shares KEY_AUTO_MUTE_SAVE with setAutoMuteSave. Default true.
	 */
	public boolean getAutoMutePrep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_AUTO_MUTE_SAVE, true);
	}
	
	public void setAutoMuteSave(boolean isSave){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_AUTO_MUTE_SAVE, isSave);
		edit.apply();
	}
	
	/**
	 * Shares KEY_NUM_LOCK_SAVE with setNumLockSave. Default true.
	 */
	public boolean getNumLockPrep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_NUM_LOCK_SAVE, true);
	}
	
	public void setNumLockSave(boolean isFlag){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_NUM_LOCK_SAVE, isFlag);
		edit.apply();
	}
	
	
	
	/**
	 * 화면 자동 꺼지면 화면 잠금 여부
	 */
	public boolean getScreenOffLockPrep(){
		// Default true until setScreenOffLockFlag(false).
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_SCREEN_OFF_LOCK_SAVE, true);
	}
	
	/**
	 * 화면 자동 꺼지면 화면 잠금 여부
	 * @param isFlag	사용 여부
	 */
	public void setScreenOffLockFlag(boolean isFlag){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_SCREEN_OFF_LOCK_SAVE, isFlag);
		edit.apply();
	}
	
	/**
	 * Reads KEY_AUTO_FINISH, independent of getAutoFinishPrep. Default false.
	 */
	public boolean getAutoFinishUserDisable(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_AUTO_FINISH, false);
	}
	
    // 유저가 auto finish 를 disable 처리 여부
    public void setAutoFinishUserDisable(boolean isSave){
        SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(KEY_AUTO_FINISH, isSave);
        edit.apply();
    }
    
    /**
     * 차선이탈경보 사용 여부
     */
    public boolean getLaneWarningPrep(){
    	// Default false until setLaneWarningFlag(true).
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_LANE_WARNING, false);
    }
    
    /**
     * 차선이탈경보 사용 여부
     * @param isFlag 사용 여부
     */
    public void setLaneWarningFlag(boolean isFlag){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_LANE_WARNING, isFlag);
    	edit.apply();
    }
    
    /**
     * TTS 사용 여부
     */
    public boolean getTTSusePrep(){
    	// Default false until setTTSuseFlag(true).
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_TTS_USE, false);
    }
    
    /**
     * TTS 사용 여부
     */
    public void setTTSuseFlag(boolean isFlag){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_TTS_USE, isFlag);
    	edit.apply();
    }
    

    /**
     * Text To Speech를 전화번호부에 저장된 전화번호에서만 동작하는 여부
     */
    public boolean getTTS_SpeakOnlyInPhoneBookPrep(){
    	// Default false, stored under KEY_TTS_PHONEBOOK.
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_TTS_PHONEBOOK, false);
    }

    /**
     * Text To Speech를 전화번호부에 저장된 전화번호에서만 동작하도록 설정
     */
    public void setTTS_SpeakOnlyInPhoneBookFlag(boolean isFlag){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_TTS_PHONEBOOK, isFlag);
    	edit.apply();
    }
    
    /**
     * AGREEMENT 1602 동의 여부
     */
	public boolean getAgreement1602() {
		// Default false until setAgreement1602(true).
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_AGREEMENT_1602, false);
	}
	
    /**
     * AGREEMENT 1712 동의 여부
     */
	public boolean getAgreement1712() {
		// Default false until setAgreement1712(true).
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_AGREEMENT_1712, false);
	}
    
    /**
     * AGREEMENT 1602 동의 여부
     * @param isFlag
     */
    public void setAgreement1602(boolean isFlag){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_AGREEMENT_1602, isFlag);
    	edit.apply();
    }
    
    /**
     * AGREEMENT 1712 동의 여부
     * @param isFlag
     */
    public void setAgreement1712(boolean isFlag){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_AGREEMENT_1712, isFlag);
    	edit.apply();
    }
    
    
    /**
     * 푸시 수신 정보 사용 여부 플래그.
     */
    public boolean getPushUseFlag(){
    	// Default false until setPushUseFlag(true).
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_PUSH_USE, false);
    }
    
    public void setPushUseFlag(boolean isUse){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_PUSH_USE, isUse);
    	edit.apply();
    }
    
    /**
     * 야간 수신거부 처리
     */
    public boolean getPushNightUseFlag(){
    	// Default false, kept apart from KEY_PUSH_USE so both flags can be set independently.
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_PUSH_NIGHT_USE, false);
    }
    
    public void setPushNightUseFlag(boolean isUse){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_PUSH_NIGHT_USE, isUse);
    	edit.apply();
    }
    
    /**
     * WiFi 연결 시 종료 여부
     */
    public boolean getFinish_When_WiFi_Connected_Prep(){
    	// Reads KEY_PREVENT_AUTOSTART_WIFI, the key written by setFinish_When_WiFi_Connected_Flag.
    	// Default false.
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_PREVENT_AUTOSTART_WIFI, false);
    }

    /**
     * WiFi 연결 시 종료 여부
     * @param isFlag
     */
    public void setFinish_When_WiFi_Connected_Flag(boolean isFlag){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_PREVENT_AUTOSTART_WIFI, isFlag);
    	edit.apply();
    }
    
    /**
     * 코인 공유 팝업에 sns 버튼 표시 여부. 기본값은 false, 즉 표시함.
     */
    public boolean getCoinSharePopupDisablePrep(){
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	return pref.getBoolean(KEY_COIN_SNS_POPUP_DISABLE, false);
    }
    
    /**
     * 코인 공유 팝업에 sns 버튼 표시 여부
     * @param isFlag
     */
    public void setCoinSharePopupDisable(Boolean isFlag){
    	// The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
    	// unboxed for putBoolean.
    	SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putBoolean(KEY_COIN_SNS_POPUP_DISABLE, isFlag);
    	edit.apply();
    }
    
	
	/**
	 * BT 테더링 관련 자동 연결 대상에 등록된 BT 디바이스명 저장
	 */
	public void setBTConDeviceName(String deviceName){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	edit.putString(KEY_BTCON_DEVICE_NAME, deviceName);
    	edit.apply();
	}
    
	/**
	 * BT 테더링 관련 자동 연결 대상에 등록된 BT 디바이스명
	 */
	public String getBTConDeviceName(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
    	// Empty-string default, so callers test for "" rather than null when no device is
    	// registered.
    	return pref.getString(KEY_BTCON_DEVICE_NAME, "");
	}
	
	/**
	 * BT 연결시 자동 실행 안내 메시지 표시 여부
	 */
	public void putBTDeviceConnectingGuideMsgShow(boolean isGuide){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_BT_AURO_RUN_INFO_MSG, isGuide);
		edit.apply();
	}
	public boolean getBTDeviceConnectingGuideMsgShow(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default false until putBTDeviceConnectingGuideMsgShow(true).
		return pref.getBoolean(KEY_BT_AURO_RUN_INFO_MSG, false);
	}
	
	/**
	 * AOS8 안내 메시지 표시 여부
	 * */
	public void putOreoGuideMsgShow(boolean isGuide){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_OREO_INFO_MSG, isGuide);
		edit.apply();
	}
	public boolean getOreoGuideMsgShow(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default true, unlike the BT message flag above.
		return pref.getBoolean(KEY_OREO_INFO_MSG, true);
	}
	
	/**
	 * MAC Address
	 * */
	public void setMacAddress(String macAddress){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_MACADDRESS, macAddress);
		edit.apply();
	}
	public String getMacAddress_Prep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when setMacAddress has never run.
		return pref.getString(KEY_MACADDRESS, "");
	}
	
	/**
	 * 단말에 등록된 CarID
	 * */
	public void setCarID(String CarID){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_CARID, CarID);
		edit.apply();
	}
	public String getCarID_Prep(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when setCarID has never run.
		return pref.getString(KEY_CARID, "");
	}

	public String getCarResName(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Reads the value written by setCarResNamePrep. Empty-string default.
		return pref.getString(KEY_CAR_RESNAME, "");
	}
	public void setCarResNamePrep(String carResName){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_CAR_RESNAME, carResName);
		edit.apply();
	}

	/**
	 * 로컬캐쉬용 사용자 SSID
	 * */
	public void putUserSSID(String ssid){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_USER_SSID, ssid);
		edit.apply();
	}
	public String getUserSSID(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putUserSSID has never run.
		return pref.getString(KEY_USER_SSID, "");
	}

	/**
	 * 로컬캐쉬용 사용자 비밀번호
	 * */
	public void putUserPWD(String pwd){
		// Stored as a plain string in the settings file, opened with MODE_PRIVATE.
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_USER_PWD, pwd);
		edit.apply();
	}
	public String getUserPWD(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putUserPWD has never run.
		return pref.getString(KEY_USER_PWD, "");
	}

	public void putKilled(boolean bool){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_KILLED, bool);
		edit.apply();
	}
	public boolean getKilled(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default false until putKilled(true).
		return pref.getBoolean(KEY_KILLED, false);
	}
	
	public void putVisibility(boolean visibility){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_VISIBLE, visibility);
		edit.apply();
	}
	public boolean getVisibility(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default true until putVisibility(false).
		return pref.getBoolean(KEY_VISIBLE, true);
	}
	
	public void putDest(String dest){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_WILL_SEND_DEST, dest);
		edit.apply();
	}
	public String getDest(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putDest has never run.
		return pref.getString(KEY_WILL_SEND_DEST, "");
	}

	public void putUserWiFiState(boolean bool){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_USER_WIFI_STATE, bool);
		edit.apply();
	}
	/**
	 * Reads KEY_USER_WIFI_STATE, written by putUserWiFiState. Default false.
	 */
	public boolean getUseWiFiState(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		return pref.getBoolean(KEY_USER_WIFI_STATE, false);
	}
	
	public void putAutoRunApp(String packageName){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_AUTORUN_APP, packageName);
		edit.apply();
	}
	public String getAutoRunApp(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// The default is the four-character string "null", not a null reference, so a caller
		// checking for no app must compare with that text.
		return pref.getString(KEY_AUTORUN_APP, "null");
	}

	/*
	 * BT 테더링 지원 여부
	 */
	public void putSupportBT(boolean isSupport){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_BT_TETHERING_NAVI, isSupport);
		edit.apply();
	}
	public boolean getSupportBT(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Reads KEY_BT_TETHERING_NAVI, written by putSupportBT. Default false.
		return pref.getBoolean(KEY_BT_TETHERING_NAVI, false);
	}
	
	public void putSsidChange(boolean bool){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_SSID_CHANGE, bool);
		edit.apply();	
	}
	public boolean getSsidChange(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default true until putSsidChange(false).
		return pref.getBoolean(KEY_SSID_CHANGE, true);
	}
	
	/*	
	 * Server Switching
	 */
	public void putUseTestServer(String url){
		// The stored string is kept as given, and an empty value is indistinguishable from the
		// unset default.
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_USE_TEST_SERVER, url);
		edit.apply();
	}
	public String getUseTestServer(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putUseTestServer has never run.
		return pref.getString(KEY_USE_TEST_SERVER, "");
	}
	
	/**
	 * 핫스팟 정보 NoMore
	 */
	public void putNomoreHotspotInfo(boolean isNomore){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_NOMORE_HOTSPOT_INFO, isNomore);
		edit.apply();
	}
	public boolean getNomoreHotspotInfo(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default false until putNomoreHotspotInfo(true).
		return pref.getBoolean(KEY_NOMORE_HOTSPOT_INFO, false);
	}
	
	/**
	 * Intro NoMore
	 **/
	public void putNomoreIntro(boolean noMore){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_NOMORE_INTRO, noMore);
		edit.apply();
	}
	public boolean getNomoreIntro(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default false until putNomoreIntro(true).
		return pref.getBoolean(KEY_NOMORE_INTRO, false);
	}
	
	public void putRecoveryDone(boolean isDone){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_RECOVERY_DONE, isDone);
		edit.apply();
	}
	public boolean getRecoveryDone(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Default false until putRecoveryDone(true).
		return pref.getBoolean(KEY_RECOVERY_DONE, false);
	}

	/*
	 * Last Region
	 */
	public void putLastRegion(String lastRegion){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_LAST_REGION, lastRegion);
		edit.apply();
	}
	public String getLastRegion(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putLastRegion has never run.
		return pref.getString(KEY_LAST_REGION, "");
	}
	
	/**
	 * 자동 로그인시 복원 코드키 저장
	 * */
	public void putNotiKey(String notiKey){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_NOTI_KEY, notiKey);
		edit.apply();
	}
	public String getNotiKey(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putNotiKey has never run.
		return pref.getString(KEY_NOTI_KEY, "");
	}
	
	// 최신 Coin TID정보 저장
	public void putNewSafeCoinTID(String newSafeCoinTID){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_NEWSAFECOIN_TID, newSafeCoinTID);
		edit.apply();
	}
	
	public String getNewSafeCoinTID(){
		SharedPreferences pref = _context.getSharedPreferences(PREF_NAME_SETTING, Context.MODE_PRIVATE);
		// Empty-string default when putNewSafeCoinTID has never run.
		return pref.getString(KEY_NEWSAFECOIN_TID, "");
	}
}
