/*
 * Serves the event list of one drive, selected by its index, through a cache link followed by a
 * network link. Both links build the key REQA071?TID=<id>&PIDX=<index>, reading the id fresh from
 * Utils.getMACAddress each time. The network link fetches that path from SafeCoinAPI and maps each
 * element of the reply's data array to a SafeCoinDriveDetail with Gson. The cache link's onSuccess
 * stores a list under the same key. The static initializer builds the singleton once.
 */
package com.solronix.finewifiremocon.model.safecoin;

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
 * 안전코인 - 주행 상세
 */
public class SafeCoinDriveDetailFacade extends DataFacade<SafeCoinDriveDetailFacade.Parameter, LinkedList<SafeCoinDriveDetail>> {

	// 싱글톤
	public static SafeCoinDriveDetailFacade instance;

	// 체인오브레스폰서빌러티 사슬 체인
	static{
		// 인메모리 데이터 가져오기
		DataChain<Parameter, LinkedList<SafeCoinDriveDetail>> cache = new DataChain<Parameter, LinkedList<SafeCoinDriveDetail>>() {
			@Override
			protected LinkedList<SafeCoinDriveDetail> getData(Parameter parameter) throws NetworkException, JSONException {
				parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				// index is an int that defaults to 0, so a Parameter whose index was never set
				// asks for PIDX=0.
				String condition = "REQA071?TID="+parameter.mac+"&PIDX="+parameter.index;
				return (LinkedList<SafeCoinDriveDetail>) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_DRIVE_DETAIL, condition);
			}
			@Override
			protected LinkedList<SafeCoinDriveDetail> onSuccess(Parameter parameter, LinkedList<SafeCoinDriveDetail> obj) {
				// If reading the device id throws, the exception is only printed and the key uses
				// whatever mac already held, normally the value getData set.
				try {
					parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				} catch (NetworkException e) {
					e.printStackTrace();
				}
				// This must match the key built in getData, or stored lists cannot be read back.
				String condition = "REQA071?TID="+parameter.mac+"&PIDX="+parameter.index;
				CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_DRIVE_DETAIL, condition, obj);
				return obj;
			}
		};


		// 네트워크 가져오기
		DataChain<Parameter, LinkedList<SafeCoinDriveDetail>> network = new DataChain<Parameter, LinkedList<SafeCoinDriveDetail>>() {
			@Override
			protected LinkedList<SafeCoinDriveDetail> getData(Parameter parameter) throws NetworkException, JSONException {
				parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				String condition = "REQA071?TID="+parameter.mac+"&PIDX="+parameter.index;
				JSONObject json2 = SafeCoinAPI.get(condition);
				// A null reply yields an empty list. A reply lacking data makes getJSONArray throw
				// JSONException.
				JSONArray json = json2 != null ? json2.getJSONArray("data") : null;
				LinkedList<SafeCoinDriveDetail> list = new LinkedList<>();
				JSONObject data;
				if(json != null){
					for(int i = 0 ; i < json.length() ; i++){
						data = json.getJSONObject(i);
						// Adding at index i equals appending, so the list keeps the server's
						// order.
						list.add(i, new Gson().fromJson(data.toString(), SafeCoinDriveDetail.class));
					}
				}
				return list;
			}
		};


		// 네트워크 이용하도록 설정
		network.setNetworkChain();
		cache.setNextChain(network);


		// 싱글톤 생성자
		instance = new SafeCoinDriveDetailFacade(cache);
	}

	/**
	 * 싱글톤 객체를 반환합니다.
	 */
	public static SafeCoinDriveDetailFacade getInstance(){
		return instance;
	}

	/**
	 * 생성자
	 */
	public SafeCoinDriveDetailFacade(DataChain<Parameter, LinkedList<SafeCoinDriveDetail>> chain) {
		super(chain);
	}



	// 안전코인 - 주행 상세
	public static class Parameter implements Serializable{

		private static final long serialVersionUID = 1L;

		public String mac;
		/**
		 * This is the only value besides the device id that enters the request key.
		 */
		public int index; // 주행 목록의 index 값
		public int resID;
	}
}
