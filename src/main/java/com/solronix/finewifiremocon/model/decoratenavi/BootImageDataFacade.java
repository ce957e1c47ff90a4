/*
 * Requests boot image data for a navigation tid through the SafeCoin REQ0013 call. Gson maps the
 * JSON reply onto BootImageData. The single-link DataChain is built at class load.
 */
package com.solronix.finewifiremocon.model.decoratenavi;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BootImageDataFacade extends DataFacade<BootImageDataFacade.Parameter, BootImageData> {

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public String tid;
		public String mac;
	}
	
	public static BootImageDataFacade instance;	
	public static BootImageDataFacade getInstance() {
		return instance;
	}
	
	
	public BootImageDataFacade(DataChain<Parameter, BootImageData> chain) {
		super(chain);
	}
	
	
	static {
		DataChain<Parameter, BootImageData> chain = new DataChain<Parameter, BootImageData>() {
			@Override
			protected BootImageData getData(Parameter param) throws NetworkException, JSONException {
				
				// Overwrites the caller's mac with the device's own MAC. Any value passed in is
				// ignored, and the Parameter object is changed in place.
				param.mac = Utils.getMACAddress(FineRemoconApp.getApp());
				
				JSONObject json = null;
				json = SafeCoinAPI.get("REQ0013?TID=" + param.tid + "&BSSID=" + param.mac);
				
				// A null reply yields null. Otherwise Gson fills the fields by matching JSON key
				// names.
				if(json != null) {
					Gson gson = new Gson();
					return gson.fromJson(json.toString(), BootImageData.class);
				}
				return null;
			}
		};
		
		instance = new BootImageDataFacade(chain);
	}
}
