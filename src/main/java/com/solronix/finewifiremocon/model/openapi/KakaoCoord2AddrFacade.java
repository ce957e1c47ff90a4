package com.solronix.finewifiremocon.model.openapi;

import android.util.Log;

import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.PublicOpenAPI;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoCoord2AddrFacade extends DataFacade<KakaoCoord2AddrFacade.Parameter, KakaoCoord2AddrAddress> {


	public static KakaoCoord2AddrFacade instance;
	
	public static KakaoCoord2AddrFacade getInstance() {
		return instance;
	}

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public double latitude;
		public double longitude;
	}
	
	public KakaoCoord2AddrFacade(DataChain<Parameter, KakaoCoord2AddrAddress> chain) {
		super(chain);
	}

	
	static {
		DataChain<Parameter, KakaoCoord2AddrAddress> chain = new DataChain<Parameter, KakaoCoord2AddrAddress>() {
			@Override
			protected KakaoCoord2AddrAddress getData(Parameter param) throws NetworkException, JSONException {
				KakaoCoord2AddrAddress info = null;
				
				// Same key shape as the Daum facade, but a separate cache type keeps the entries
				// apart.
				StringBuilder sb = new StringBuilder();
				sb.append("SHORTFORECAST=");
				sb.append(param.latitude);
				sb.append(",");
				sb.append(param.longitude);

				info = (KakaoCoord2AddrAddress)CacheManager.getInstance().getCache(CacheManager.CacheType.OPEN_API_KAKAO_COORD2ADDR, sb.toString());
				return info;
			}
			@Override
			protected KakaoCoord2AddrAddress onSuccess(Parameter param, KakaoCoord2AddrAddress result) {
				
				StringBuilder sb = new StringBuilder();
				sb.append("SHORTFORECAST=");
				sb.append(param.latitude);
				sb.append(",");
				sb.append(param.longitude);

				// Must match the key built in getData exactly.
				CacheManager.getInstance().insertCache(CacheManager.CacheType.OPEN_API_KAKAO_COORD2ADDR, sb.toString(), result);
				return result;
			}
		};
		
		
		DataChain<Parameter, KakaoCoord2AddrAddress> chain1 = new  DataChain<Parameter, KakaoCoord2AddrAddress>() {
			@Override
			protected KakaoCoord2AddrAddress getData(Parameter param) throws NetworkException {
				// A failed request or parse throws, so the caller's onFail falls back to the last saved region.
				KakaoCoord2AddrAddress addr = new KakaoCoord2AddrAddress();
				try {
					String response = PublicOpenAPI.getKakaoCoord2DetailAddr(param.latitude, param.longitude);
					Log.e("CSLA", "### KakaoCoord2Addr response : " + response);
					
					JSONObject json = new JSONObject(response);
					// Only the first document is used; an empty documents array throws and ends up
					// in the catch.
					JSONObject jsonDocument = json.getJSONArray("documents").getJSONObject(0);
					
					String address_name = jsonDocument.getJSONObject("address").getString("address_name");
					if(address_name != null) {
						// Fields are read in order, so a missing key stops here with the earlier
						// fields set and the rest left null.
						addr.address_name = jsonDocument.getJSONObject("address").getString("address_name");
						addr.region_1depth_name = jsonDocument.getJSONObject("address").getString("region_1depth_name");
						addr.region_2depth_name = jsonDocument.getJSONObject("address").getString("region_2depth_name");
						addr.region_3depth_name = jsonDocument.getJSONObject("address").getString("region_3depth_name");
						addr.mountain_yn = jsonDocument.getJSONObject("address").getString("mountain_yn");
						addr.main_address_no = jsonDocument.getJSONObject("address").getString("main_address_no");
						addr.sub_address_no = jsonDocument.getJSONObject("address").getString("sub_address_no");
						addr.zip_code = jsonDocument.getJSONObject("address").getString("zip_code");
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new NetworkException(10003, e.getMessage());
				}
				
				return addr;
			}
		};
		chain1.setNetworkChain();
		
		// The cache link runs first and the network link second.
		chain.setNextChain(chain1);
		
		instance = new KakaoCoord2AddrFacade(chain);
	}
}
