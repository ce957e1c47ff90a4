/*
 * Builds a singleton facade that loads the device's recent SafeCoin destinations from the SafeCoin
 * API. A static block creates one network data chain, marks it with setNetworkChain and hands it
 * to the facade that getInstance returns. The chain's getData ignores its id argument and
 * identifies the device by its MAC address instead.
 */
package com.solronix.finewifiremocon.model.safecoin;

import android.util.Log;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinRecentDstFacade extends
		DataFacade<String, LinkedList<SafeCoinRecentDst>> {
	private static final String TAG = SafeCoinRecentDstFacade.class
			.getSimpleName();
	/**
	 * Request prefix; the device MAC is appended to it to form the full query.
	 */
	public static final String APIString = "REQA003?TID=";
	public static SafeCoinRecentDstFacade instance;
	static {
		DataChain<String, LinkedList<SafeCoinRecentDst>> networkChain = new DataChain<String, LinkedList<SafeCoinRecentDst>>() {

			@Override
			protected LinkedList<SafeCoinRecentDst> getData(String id)
					throws NetworkException, JSONException {
				JSONObject json = null;
				JSONArray jData = null;
				String mac = Utils.getMACAddress(FineRemoconApp.getApp());
				json = SafeCoinAPI.get(APIString + mac);
				Log.i(TAG, APIString + mac);
				if (json != null) {
					// A response without a "data" array makes getJSONArray throw JSONException,
					// which getData passes on; a null response simply yields an empty list.
					jData = json.getJSONArray("data");
				}

				LinkedList<SafeCoinRecentDst> pi = new LinkedList<SafeCoinRecentDst>();
				if (jData != null) {
					Log.i(TAG, "JSONArray is size : " + jData.length());
					for (int i = 0; i < jData.length(); i++) {
						JSONObject j = jData.getJSONObject(i);
						SafeCoinRecentDst safeCoinRecentDst = new Gson()
								.fromJson(j.toString(),
										SafeCoinRecentDst.class);
						// An entry is kept only if it has a non-empty POI name or a non-empty
						// address: poi_name "" with a null address is dropped, while a null
						// poi_name with address "X" is kept. Dropped entries are still logged
						// below.
						if ((safeCoinRecentDst.poi_name != null && safeCoinRecentDst.poi_name.length() > 0)
								|| (safeCoinRecentDst.address != null && safeCoinRecentDst.address.length() > 0)) {
							pi.add(safeCoinRecentDst);
						}

						Log.i(TAG,
								"JSONObject : " + safeCoinRecentDst.toString());
					}
				}
				return pi;
		}
	};
		networkChain.setNetworkChain();
		instance = new SafeCoinRecentDstFacade(networkChain);
	}

	public static SafeCoinRecentDstFacade getInstance() {
		return instance;
	}

	public SafeCoinRecentDstFacade(
			DataChain<String, LinkedList<SafeCoinRecentDst>> nextChain) {
		super(nextChain);
	}

}
