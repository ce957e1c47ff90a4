/*
 * Fetches the navigation devices linked to this phone's MAC address through the SafeCoin REQA001
 * request. A single facade instance is built when the class loads. Its one DataChain link sends
 * the request, turns each tidinfo entry into a NaviInfo and records each model name as an
 * analytics user property.
 */
package com.solronix.finewifiremocon.model.connect;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.MainActivity;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviInfoFacade extends DataFacade<String, ArrayList<NaviInfo>> {

	/**
	 * Assigned once in the static initializer, so getInstance returns a ready facade once the
	 * class has loaded.
	 */
	private static NaviInfoFacade instance;
	
	public static NaviInfoFacade getInstance() {
		return instance;
	}
	
	
	@Override
	public ArrayList<NaviInfo> get(String param) throws NetworkException, JSONException {
		return super.get(param);
	}
	
	
	static {
		DataChain<String, ArrayList<NaviInfo>> chain = new DataChain<String, ArrayList<NaviInfo>>() {
			@Override
			protected ArrayList<NaviInfo> getData(String param) throws NetworkException, JSONException {
				JSONObject json = null;
				json = SafeCoinAPI.get("REQA001?RSSID=" + Utils.getMACAddress(FineRemoconApp.getApp()));
				if(json == null) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "no data");
				}
				
				// getJSONArray throws JSONException when tidinfo is missing or is not an array. An
				// empty array returns null, not an empty list.
				JSONArray tdiinfo = json.getJSONArray("tidinfo");
				if(tdiinfo != null && tdiinfo.length() == 0) {
					return null;
				}
				
				if(tdiinfo != null && tdiinfo.length() > 0) {
					ArrayList<NaviInfo> list = new ArrayList<>();
					for(int i=0;i<tdiinfo.length();i++) {
						JSONObject info = tdiinfo.getJSONObject(i);
						NaviInfo naviInfo = new NaviInfo();
						naviInfo.modelname = info.getString("modelname");
						naviInfo.tid = info.getString("tid");
						naviInfo.sockver = info.getString("sockver");
						list.add(naviInfo);

						// GA
						if (MainActivity.getmFirebaseAnalytics() != null) {
							MainActivity.getmFirebaseAnalytics().setUserProperty(
									"connect_navi_model", naviInfo.modelname);
						}
					}
					return list;
				}
				
				throw new NetworkException(NetworkException.ERROR_RESPONSE, "no data");
			}
		};
		chain.setNetworkChain();
		
		instance = new NaviInfoFacade(chain);
	}
	
	public NaviInfoFacade(DataChain<String, ArrayList<NaviInfo>> chain) {
		super(chain);
	}
}
