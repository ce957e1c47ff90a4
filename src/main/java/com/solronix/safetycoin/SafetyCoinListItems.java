/*
 * Holds one drive record as strings. The single constructor fills every field and the getters read
 * them back, with no setters to change them later. Values are stored as given, without parsing or
 * checks. SafetyCoinListAdapter reads the coin, date, distance and time values and formats the
 * date and distance itself.
 */
package com.solronix.safetycoin;

/* 
 * listview에 ArrayList를 넣기 위한  DTO 
 */
public class SafetyCoinListItems {
	/**
	 * These "0" defaults never remain, because the only constructor assigns every field.
	 */
	private String mStrCoin      = "0";	// 코인
	/**
	 * The list adapter inserts a colon before the last two characters of this value.
	 */
	private String mStrDepartDate= "0";	//출발일시
	/**
	 * The list adapter treats this as metres. Values longer than three characters are shown in km
	 * with one decimal, and shorter ones in m.
	 */
	private String mStrMileage   = "0";	//마일리지(Km)
	private String mStrDrivingTime ="0";//주행시간(min)
	private String mStrAvrSpeed  = "0";	//평균속도(Km)
	private String mStrAvrFuelEff= "0";	//평균연비(km/L)
	private String mStrObeyPercent= "0";	//주행규정 준수율(%)
	private String mStrOBD 	     = "0";	//OBD기록
	private String mStrQuickStart_GPS= "0";//급가속/GPS
	private String mStrQuickStop_GPS = "0";//급감속/GPS
	private String mStrIdle_GPS      = "0";//공회전/GPS
	private String mStrQuickStart_OBD= "0";//급가속/OBD
	private String mStrQuickStop_OBD = "0";//급감속/OBD
	private String mStrIdle_OBD      = "0";//공회전/OBD
	
	/* 생성자 */
	public SafetyCoinListItems( String strCoin, String strDepartDate, String strMileage
			                      , String strDrivingTime, String strAvrSpeed, String strAvrFuelEff
			                      , String strObeyPercent, String strOBD, String strQuickStart_GPS
			                      , String strQuickStop_GPS, String strIdle_GPS, String strQuickStart_OBD
			                      , String strQuickStop_OBD, String strIdle_OBD ) {
		// Null arguments are stored as they are. The adapter calls length() on the date and
		// distance values, so a null there fails while that row is being bound.
		this.mStrCoin	       = strCoin;
		this.mStrDepartDate  = strDepartDate;
		this.mStrMileage     = strMileage;
		this.mStrDrivingTime = strDrivingTime;
		this.mStrAvrSpeed    = strAvrSpeed;
		this.mStrAvrFuelEff  = strAvrFuelEff;
		this.mStrObeyPercent = strObeyPercent;
		this.mStrOBD         = strOBD;
	    this.mStrQuickStart_GPS = strQuickStart_GPS;
	    this.mStrQuickStop_GPS  = strQuickStop_GPS;
	    this.mStrIdle_GPS       = strIdle_GPS;
	    this.mStrQuickStart_OBD = strQuickStart_OBD;
	    this.mStrQuickStop_OBD  = strQuickStop_OBD;
	    this.mStrIdle_OBD       = strIdle_OBD; 
	}
	
	/**
	 * Each getter returns the stored string itself. The adapter uses only the coin, date, distance
	 * and time getters.
	 */
	public String getCoin() {
		return mStrCoin;
	}
	
	public String getDate() {
		return mStrDepartDate;
	}
	
	public String getDist() {
		return mStrMileage;
	}
	
	public String getTime() {
		return mStrDrivingTime;
	}
	
	public String getAvrSpeed() {
		return mStrAvrSpeed;
	}
	
	public String getAvrFuelEff() {
		return mStrAvrFuelEff;
	}
	
	public String getObeyPercent() {
		return mStrObeyPercent;
	}
	
	public String getOBD() {
		return mStrOBD;
	}
	
	public String getQuickStart_GPS() {
		return mStrQuickStart_GPS;
	}
		
	public String getQuickStop_GPS() {
		return mStrQuickStop_GPS;
	}
	
	public String getIdle_GPS() {
		return mStrIdle_GPS;
	}
	
	public String getQuickStart_OBD() {
		return mStrQuickStart_OBD;
	}
	
	public String getQuickStop_OBD() {
		return mStrQuickStop_OBD;
	}
	
	public String getIdle_OBD() {
		return mStrIdle_OBD;
	}
}
