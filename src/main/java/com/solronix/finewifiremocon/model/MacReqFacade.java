/*
 * Looks up a registration record by TID through a single network link with no cache link, so each
 * get goes to the server.
 */
package com.solronix.finewifiremocon.model;

import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MacReqFacade extends DataFacade<String, MacReqData> {
	public static final String APIString = "REQA002?TID=";
	public static MacReqFacade instance;

	public static MacReqFacade getInstance() {
		return instance;
	}

	static {
		DataChain<String, MacReqData> networkChain = new DataChain<String, MacReqData>() {
			@Override
			protected MacReqData getData(String tid) throws NetworkException, JSONException {
				// The TID is appended to the path as given; a null reply becomes a
				// NetworkException, so callers see an error instead of a null result.
				JSONObject json = SafeCoinAPI.get(APIString + tid);
				if (json == null) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "no data");
				}
				return new Gson().fromJson(json.toString(), MacReqData.class);
			}
		};
		networkChain.setNetworkChain();

		instance = new MacReqFacade(networkChain);
	}

	public MacReqFacade(DataChain<String, MacReqData> chain) {
		super(chain);
	}
}
