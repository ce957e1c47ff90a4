/*
 * Fetches the notice list through one network link and no cache. Parameter has no fields, so every
 * request is the same; the key in the path comes from the app object, not from the caller.
 */
package com.solronix.finewifiremocon.model;

import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFacade extends DataFacade<NoticeFacade.Parameter, LinkedList<NoticeData>> {

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	public static final String APIString = "REQF104?KEY=";
	public static NoticeFacade instance;

	public static NoticeFacade getInstance() {
		return instance;
	}

	static {
		DataChain<Parameter, LinkedList<NoticeData>> networkChain = new DataChain<Parameter, LinkedList<NoticeData>>() {
			@Override
			protected LinkedList<NoticeData> getData(Parameter param) throws NetworkException, JSONException {
				JSONObject json = SafeCoinAPI.get(APIString + FineRemoconApp.getApp().smartFineFUCKey, SafeCoinAPI.getURL_14807());
				LinkedList<NoticeData> list = new LinkedList<NoticeData>();
				// A null reply yields an empty list instead of an error, while a reply without a
				// "data" array throws JSONException from getJSONArray. Each array element is
				// turned back into a string and mapped by Gson into NoticeData.
				if (json != null) {
					JSONArray jData = json.getJSONArray("data");
					for (int i = 0; i < jData.length(); i++) {
						list.add(new Gson().fromJson(jData.getJSONObject(i).toString(), NoticeData.class));
					}
				}
				return list;
			}
		};
		networkChain.setNetworkChain();

		instance = new NoticeFacade(networkChain);
	}

	public NoticeFacade(DataChain<Parameter, LinkedList<NoticeData>> chain) {
		super(chain);
	}
}
