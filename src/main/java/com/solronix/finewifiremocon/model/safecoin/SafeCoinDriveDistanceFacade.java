/*
 * Serves lists of per-day driving-distance records through a cache link followed by a network
 * link. Both links build the request string REQA081?TID=<id>&<PERIOD>=<value> from the value of
 * Utils.getMACAddress and one period, chosen in the order week, month, year. The cache link reads
 * with that string as its key, and its onSuccess stores a list under the same key. The network
 * link fetches the string from SafeCoinAPI and maps the reply's data array with Gson. The static
 * initializer builds the single instance.
 */
package com.solronix.finewifiremocon.model.safecoin;

import android.text.TextUtils;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 안전코인 - 주행거리
 */
public class SafeCoinDriveDistanceFacade extends DataFacade<SafeCoinDriveDistanceFacade.Parameter, LinkedList<SafeCoinDriveDistance>> {

	// 싱글톤
	public static SafeCoinDriveDistanceFacade instance;

	// 체인오브레스폰서빌러티 사슬 체인
	static{
		// 인메모리 데이터 가져오기
		DataChain<Parameter, LinkedList<SafeCoinDriveDistance>> cache = new DataChain<Parameter, LinkedList<SafeCoinDriveDistance>>() {
			@Override
			protected LinkedList<SafeCoinDriveDistance> getData(Parameter parameter) throws NetworkException, JSONException {
				// mac is replaced on every call, so a caller-set Parameter.mac has no effect.
				parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				String condition = "";
				// Week beats month, and month beats year. For example, after setYear(y) then
				// setWeek(w), year is "" and the key is REQA081?TID=<mac>&WEEK=<w>. With no period
				// set, the key stays "" and is still looked up.
				if( !TextUtils.isEmpty(parameter.week)){
					condition = "REQA081?TID="+parameter.mac+"&WEEK="+parameter.week;
				}else if( !TextUtils.isEmpty(parameter.month)){
					condition = "REQA081?TID="+parameter.mac+"&MONTH="+parameter.month;
				}else if( !TextUtils.isEmpty(parameter.year)){
					condition = "REQA081?TID="+parameter.mac+"&YEAR="+parameter.year;
				}
				// The cast relies on SAFECOIN_DRIVE_DISTANCE entries being the lists that
				// onSuccess inserts.
				return (LinkedList<SafeCoinDriveDistance>) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_DRIVE_DISTANCE, condition);
			}
			@Override
			protected LinkedList<SafeCoinDriveDistance> onSuccess(Parameter parameter, LinkedList<SafeCoinDriveDistance> obj) {
				// A failure to read the device id is only printed, and mac keeps its earlier
				// value, normally the one set by getData on this Parameter.
				try {
					parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				} catch (NetworkException e) {
					e.printStackTrace();
				}
				// This must produce the same string as getData, or inserted lists will never be
				// found again.
				String condition = "";
				if( !TextUtils.isEmpty(parameter.week)){
					condition = "REQA081?TID="+parameter.mac+"&WEEK="+parameter.week;
				}else if( !TextUtils.isEmpty(parameter.month)){
					condition = "REQA081?TID="+parameter.mac+"&MONTH="+parameter.month;
				}else if( !TextUtils.isEmpty(parameter.year)){
					condition = "REQA081?TID="+parameter.mac+"&YEAR="+parameter.year;
				}
				CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_DRIVE_DISTANCE, condition, obj);
				return obj;
			}
		};


		// 네트워크 가져오기
		DataChain<Parameter, LinkedList<SafeCoinDriveDistance>> network = new DataChain<Parameter, LinkedList<SafeCoinDriveDistance>>() {
			@Override
			protected LinkedList<SafeCoinDriveDistance> getData(Parameter parameter) throws NetworkException, JSONException {
				parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				JSONArray json;
				JSONObject json2;
				if( !TextUtils.isEmpty(parameter.week)){
					json2 = SafeCoinAPI.get("REQA081?TID="+parameter.mac+"&WEEK="+parameter.week);
				}else if( !TextUtils.isEmpty(parameter.month)){
					json2 = SafeCoinAPI.get("REQA081?TID="+parameter.mac+"&MONTH="+parameter.month);
				}else if( !TextUtils.isEmpty(parameter.year)){
					json2 = SafeCoinAPI.get("REQA081?TID="+parameter.mac+"&YEAR="+parameter.year);
				}else{
					// Unlike the cache link, the network link throws ERROR_PARAMETER when no
					// period is set, instead of sending a request.
					throw new NetworkException(NetworkException.ERROR_PARAMETER, "no required parameters - week or month or year");
				}
				// getJSONArray throws JSONException when the reply has no data key.
				json = json2.getJSONArray("data");
				LinkedList<SafeCoinDriveDistance> list = new LinkedList<>();
				JSONObject data;
				if(json != null){
					for(int i = 0 ; i < json.length() ; i++){
						data = json.getJSONObject(i);
						// Each element is turned back into a string and mapped by Gson. Adding at
						// index i appends, so server order is kept.
						list.add(i, new Gson().fromJson(data.toString(), SafeCoinDriveDistance.class));
					}
				}
				return list;
			}
		};


		// 캐시 다음에 네트워크 체인 연결
		cache.setNextChain(network);


		// 싱글톤 생성자
		instance = new SafeCoinDriveDistanceFacade(cache);
	}

	/**
	 * 싱글톤 객체를 반환합니다.
	 */
	public static SafeCoinDriveDistanceFacade getInstance(){
		return instance;
	}

	/**
	 * 생성자
	 */
	public SafeCoinDriveDistanceFacade(DataChain<Parameter, LinkedList<SafeCoinDriveDistance>> chain) {
		super(chain);
	}



	// 안전코인 - 주행거리
	public static class Parameter implements Serializable{

		private static final long serialVersionUID = 1L;

		public String mac;
		private String week;
		private String month;
		/**
		 * All three periods start as null, which TextUtils.isEmpty treats like "".
		 */
		private String year;

		public String getWeek() {
			return week;
		}

		/**
		 * Each setter blanks the other two periods so only the latest one reaches the key. For
		 * example, setMonth after setWeek leaves week "".
		 */
		public void setWeek(String week) {
			this.week = week;
			this.year = "";
			this.month = "";
		}

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
			this.week = "";
			this.year = "";
		}

		public String getYear() {
			return year;
		}

		/**
		 * Setting the year also clears week and month, so the year is only used when it was the
		 * last period set.
		 */
		public void setYear(String year) {
			this.year = year;
			this.week = "";
			this.month = "";
		}
	}
}
