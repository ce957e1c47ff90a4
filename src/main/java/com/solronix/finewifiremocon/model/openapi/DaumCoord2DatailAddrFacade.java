/*
 * Turns a latitude and longitude into a region address through the Kakao coordinate lookup, with a
 * cache in front. The first link reads CacheManager's OPEN_API_DAUM_COORD2ADDR store, and its
 * onSuccess writes the result back under the same key. chain1, marked as the network link, calls
 * the public API and parses the first document. The facade instance is built once at class load.
 */
package com.solronix.finewifiremocon.model.openapi;

import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.PublicOpenAPI;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DaumCoord2DatailAddrFacade extends DataFacade<DaumCoord2DatailAddrFacade.Parameter, DaumCoord2DetailAddr> {

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public double latitude;
		public double longitude;
	}
	
	public static DaumCoord2DatailAddrFacade instance;
	
	public static DaumCoord2DatailAddrFacade getInstance() {
		return instance;
	}
	
	
	public DaumCoord2DatailAddrFacade(DataChain<Parameter, DaumCoord2DetailAddr> chain) {
		super(chain);
	}
	
	
	static {
		DataChain<Parameter, DaumCoord2DetailAddr> chain = new DataChain<Parameter, DaumCoord2DetailAddr>() {
			@Override
			protected DaumCoord2DetailAddr getData(Parameter param) throws NetworkException, JSONException {
				DaumCoord2DetailAddr info = null;
				
				StringBuilder sb = new StringBuilder();
				// The key is the prefix plus both coordinates, so 37.5 and 127.0 give
				// "SHORTFORECAST=37.5,127.0". It must match the key built in onSuccess, or stored
				// results are never found. Other facades use the same prefix, and their entries
				// stay apart only because they use other cache types.
				sb.append("SHORTFORECAST=");
				sb.append(param.latitude);
				sb.append(",");
				sb.append(param.longitude);
				
				info = (DaumCoord2DetailAddr)CacheManager.getInstance().getCache(CacheManager.CacheType.OPEN_API_DAUM_COORD2ADDR, sb.toString());
				
				return info;
			}
			
			
			@Override
			protected DaumCoord2DetailAddr onSuccess(Parameter param, DaumCoord2DetailAddr result) {
				
				StringBuilder sb = new StringBuilder();
				sb.append("SHORTFORECAST=");
				sb.append(param.latitude);
				sb.append(",");
				sb.append(param.longitude);

				CacheManager.getInstance().insertCache(CacheManager.CacheType.OPEN_API_DAUM_COORD2ADDR, sb.toString(), result);
				
				return result;
			}
		};
		
		
		
		DataChain<Parameter, DaumCoord2DetailAddr> chain1 = new DataChain<Parameter, DaumCoord2DetailAddr>() {
			@Override
			protected DaumCoord2DetailAddr getData(Parameter param) throws NetworkException, JSONException {
				DaumCoord2DetailAddr info = null;
				
				try {
					// Any failure is printed; network errors are rethrown and others, including a response without a document, are thrown as JSONException.
					String response = PublicOpenAPI.getKakaoCoord2DetailAddr(param.latitude, param.longitude);
					// The response holds the address in the first document's address object.
					JSONObject address = new JSONObject(response).getJSONArray("documents").getJSONObject(0).getJSONObject("address");
					info = new DaumCoord2DetailAddr();
					// bcode takes the third-level region name. x holds the longitude and y the
					// latitude, each through String.valueOf, so 127.0 becomes "127.0".
					info.region = address.getString("address_name");
					info.bcode = address.getString("region_3depth_name");
					info.x = String.valueOf(param.longitude);
					info.y = String.valueOf(param.latitude);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof NetworkException) {
						throw (NetworkException) e;
					}
					throw new JSONException(e.toString());
				}
				
				return info;
			}
		};
		chain1.setNetworkChain();
		
		// chain1 is held only as the cache link's next link. The facade itself receives just the
		// cache link.
		chain.setNextChain(chain1);
		
		instance = new DaumCoord2DatailAddrFacade(chain);
	}
}
