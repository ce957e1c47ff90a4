/*
 * Gets a long-range forecast for a region code, trying the cache before the public forecast API.
 * The first link reads CacheManager's OPEN_API_FORECAST store, and its onSuccess writes results
 * back to it. chain1 is the network link chained after it and maps the API's JSON onto
 * LongForecast with Gson.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LongForecastFacade extends DataFacade<String, LongForecast> {

	public static LongForecastFacade instance;
	
	public static LongForecastFacade getInstance() {
		return instance;
	}
	
	static {
		DataChain<String, LongForecast> chain = new DataChain<String, LongForecast>() {
			@Override
			protected LongForecast getData(String regiionCode) throws NetworkException, JSONException {
				LongForecast info = null;
				
				StringBuilder sb = new StringBuilder();
				sb.append("LONGFORECAST=");
				// Region code "R1" gives the key "LONGFORECAST=R1", and a null code gives
				// "LONGFORECAST=null". ShortForecastFacade uses the same cache type, so this
				// prefix is what keeps the two apart.
				sb.append(regiionCode);
				
				info = (LongForecast)CacheManager.getInstance().getCache(CacheManager.CacheType.OPEN_API_FORECAST, sb.toString());
				
				return info;
			}
			
			@Override
			protected LongForecast onSuccess(String regiionCode, LongForecast result) {
				
				StringBuilder sb = new StringBuilder();
				sb.append("LONGFORECAST=");
				sb.append(regiionCode);

				CacheManager.getInstance().insertCache(CacheManager.CacheType.OPEN_API_FORECAST, sb.toString(), result);
				
				return result;
			}
		};
		
		
		
		DataChain<String, LongForecast> chain1 = new DataChain<String, LongForecast>() {
			@Override
			protected LongForecast getData(String regiionCode) throws NetworkException, JSONException {
				LongForecast forecast = null;
				
				try {
					JSONObject json = PublicOpenAPI.getLongForecast(regiionCode);
					Gson gson = new Gson();
					forecast = gson.fromJson(json.toString(), LongForecast.class);
				} catch(JsonSyntaxException e) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
				} catch(JsonParseException e) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
				}
				
				return forecast;
			}
		};
		// Only the API link is marked as the network link. The cache link is not.
		chain1.setNetworkChain();
		
		chain.setNextChain(chain1);
		
		instance = new LongForecastFacade(chain);
	}
	
	
	public LongForecastFacade(DataChain<String, LongForecast> chain) {
		super(chain);
	}
}
