/*
 * Turns an origin and destination into a route-search query and maps the reply into RouteResult
 * with Gson. The chain has a single network link, so each get goes to the server.
 */
package com.solronix.finewifiremocon.model.atlan;

import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.AtlanAPI;
import com.solronix.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 출발점이 현재 위치라 매번 달라지므로 캐시 없이 네트워크에서만 읽는다.
 */
public class RouteResultDataFacade extends DataFacade<RouteResultDataFacade.Parameter, RouteResult> {

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * X holds longitude and Y latitude, matching the OrigPosX/OrigPosY and DestPosX/DestPosY
		 * query names.
		 */
		public double origPosX;	// 경도
		public double origPosY;	// 위도
		public double destPosX;
		public double destPosY;
	}

	public static final String APIString = "simplesearchroute?OrigPosX=";
	public static RouteResultDataFacade instance;

	public static RouteResultDataFacade getInstance() {
		return instance;
	}

	static {
		DataChain<Parameter, RouteResult> networkChain = new DataChain<Parameter, RouteResult>() {
			@Override
			protected RouteResult getData(Parameter param) throws NetworkException, JSONException {
				// Doubles are concatenated in their default string form, so 127.0 appears as
				// "127.0" in the query.
				String query = APIString + param.origPosX + "&OrigPosY=" + param.origPosY
						+ "&DestPosX=" + param.destPosX + "&DestPosY=" + param.destPosY;
				try {
					// A reply Gson cannot map becomes a NetworkException with ERROR_RESPONSE, so
					// callers only deal with NetworkException.
					return new Gson().fromJson(AtlanAPI.getSimpleSearchRoute(query).toString(), RouteResult.class);
				} catch(JsonParseException e) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
				}
			}
		};
		networkChain.setNetworkChain();

		instance = new RouteResultDataFacade(networkChain);
	}

	public RouteResultDataFacade(DataChain<Parameter, RouteResult> chain) {
		super(chain);
	}
}
