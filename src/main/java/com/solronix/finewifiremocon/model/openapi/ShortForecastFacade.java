/*
 * Gets a short-range forecast for a latitude and longitude, checking the cache before the public
 * forecast API. The first link reads CacheManager's OPEN_API_FORECAST store, and onSuccess writes
 * results back under the same key. chain1 is marked as the network link and set as the next link.
 * It converts the API's JSON into ShortForecast with Gson. The facade instance exists once the
 * class loads.
 */
package com.solronix.finewifiremocon.model.openapi;

import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.PublicOpenAPI;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortForecastFacade extends DataFacade<ShortForecastFacade.Parameter, ShortForecast> {

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public double latitude;
		public double longitude;
	}
	
	public static ShortForecastFacade instance;
	
	public static ShortForecastFacade getInstance() {
		return instance;
	}
	
	
	public ShortForecastFacade(DataChain<Parameter, ShortForecast> chain) {
		super(chain);
	}
	
	
	static {
		DataChain<Parameter, ShortForecast> chain = new DataChain<Parameter, ShortForecast>() {
			@Override
			protected ShortForecast getData(Parameter param) throws NetworkException, JSONException {
				ShortForecast info = null;
				
				StringBuilder sb = new StringBuilder();
				// For 37.5 and 127.0 the key is "SHORTFORECAST=37.5,127.0". LongForecastFacade
				// entries in the same cache type start with "LONGFORECAST=", so the two do not
				// clash. Any change here must be mirrored in onSuccess.
				sb.append("SHORTFORECAST=");
				sb.append(param.latitude);
				sb.append(",");
				sb.append(param.longitude);
				
				info = (ShortForecast)CacheManager.getInstance().getCache(CacheManager.CacheType.OPEN_API_FORECAST, sb.toString());
				
				return info;
			}
			
			@Override
			protected ShortForecast onSuccess(Parameter param, ShortForecast result) {
				
				StringBuilder sb = new StringBuilder();
				sb.append("SHORTFORECAST=");
				sb.append(param.latitude);
				sb.append(",");
				sb.append(param.longitude);

				CacheManager.getInstance().insertCache(CacheManager.CacheType.OPEN_API_FORECAST, sb.toString(), result);
				
				return result;
			}
		};
		
		
		
		DataChain<Parameter, ShortForecast> chain1 = new DataChain<Parameter, ShortForecast>() {
			@Override
			protected ShortForecast getData(Parameter param) throws NetworkException, JSONException {
				ShortForecast forecast = null;
				
				try {
					JSONObject json = PublicOpenAPI.getShortForecast(param.latitude, param.longitude);
					Gson gson = new Gson();
					forecast = gson.fromJson(json.toString(), ShortForecast.class);
				} catch(JsonSyntaxException e) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
				} catch(JsonParseException e) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
				}
				
				return forecast;
			}
		};
		chain1.setNetworkChain();
		
		// The facade receives only the cache link. chain1 can be reached only through it.
		chain.setNextChain(chain1);
		
		instance = new ShortForecastFacade(chain);
	}
}
