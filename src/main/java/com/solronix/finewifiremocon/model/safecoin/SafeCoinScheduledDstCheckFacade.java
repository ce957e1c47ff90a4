/*
 * Builds a singleton facade that loads scheduled-destination check records from the SafeCoin API.
 * A static block creates one network data chain, marks it with setNetworkChain and passes it to
 * the facade that getInstance returns. Unlike the recent-destination lookup, the request is keyed
 * by an application field rather than the MAC address, and it carries its own base URL.
 */
package com.solronix.finewifiremocon.model.safecoin;

import android.util.Log;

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

public class SafeCoinScheduledDstCheckFacade extends
		DataFacade<String, LinkedList<SafeCoinScheduledDstCheck>> {
	private static final String TAG = SafeCoinScheduledDstCheckFacade.class
			.getSimpleName();
	public static final String APIString = "REQF106?KEY=";
	public static SafeCoinScheduledDstCheckFacade instance;
	static {
		DataChain<String, LinkedList<SafeCoinScheduledDstCheck>> networkChain = new DataChain<String, LinkedList<SafeCoinScheduledDstCheck>>() {

			@Override
			protected LinkedList<SafeCoinScheduledDstCheck> getData(String id)
					throws NetworkException, JSONException {
				JSONObject json = null;
				JSONArray jData = null;
				// The query key comes from the application object; the id argument is ignored.
				String key = FineRemoconApp.getApp().smartFineFUCKey;
				// This overload also passes the base URL returned by getURL_14807 along with the
				// query.
				json = SafeCoinAPI.get(APIString + key,SafeCoinAPI.getURL_14807());
				if (json != null) {
					jData = json.getJSONArray("data");
				}
				Log.i(TAG, APIString + key);
				LinkedList<SafeCoinScheduledDstCheck> pi = new LinkedList<SafeCoinScheduledDstCheck>();
				if (jData != null) {
					Log.i(TAG, "JSONArray is size : " + jData.length());
					for (int i = 0; i < jData.length(); i++) {
						JSONObject j = jData.getJSONObject(i);
						SafeCoinScheduledDstCheck obj = new Gson().fromJson(
								j.toString(), SafeCoinScheduledDstCheck.class);
						// The list grows by one on each pass, so index i always equals its current
						// size; this appends, keeps the server's order and filters nothing out.
						pi.add(i, obj);
						Log.i(TAG, "JSONObject : " + obj.toString());
					}
				}
				return pi;
			}

	};
	networkChain.setNetworkChain();

	instance = new SafeCoinScheduledDstCheckFacade(networkChain);
	}

	public static SafeCoinScheduledDstCheckFacade getInstance() {
		return instance;
	}

	public SafeCoinScheduledDstCheckFacade(
			DataChain<String, LinkedList<SafeCoinScheduledDstCheck>> nextChain) {
		super(nextChain);
	}
	
	

}
