/*
 * Static helpers that build plain-HTTP request URLs for the app's servers and either return the
 * reply as a JSONObject or String or throw NetworkException. Host choice goes through getURL_8081
 * and getURL_14807, which switch to the test addresses when FineRemoconApp.BUILD_USE_TEST_SERVER
 * is set. The get variants parse a reply beginning with '{' and treat a nonzero Result as a server
 * error mapped through FineError. The send methods build REQF request strings from the app key and
 * return silently when that key is empty; some of them run the request inside a started Command.
 */
package com.solronix.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solronix.finewifiremocon.FineRemoconApp;
import com.google.api.client.http.GenericUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinAPI {
	/**
	 * The 8081 and 14807 host strings end with '/' so a path can be appended directly after them.
	 */
	public static String HOST_8081 = "api.example:8081/";
	public static String HOST_TEST_8081 = "203.0.113.10:8081/";
	public static String HOST_TEST_14807 = "203.0.113.10:14807/";
	public static String HOST_14807 = "api.example:14807/";
	public static String LEGACY_URL = "legacy.example:8196/dayscore.do";
	
	private static final String TAG = "SafeCoinAPI";	
	
	private static final String PROTOCOL = "http";
	
	public static String getURL_8081(){
		if(FineRemoconApp.BUILD_USE_TEST_SERVER) return HOST_TEST_8081;
		else return HOST_8081;
	}
	
	public static String getURL_14807(){
		if(FineRemoconApp.BUILD_USE_TEST_SERVER) return HOST_TEST_14807;
		else return HOST_14807;
	}
	
	/**
	 * The request runs in doAction after start(), so any exception leaves doAction rather than
	 * reaching this caller. key and param are final so the anonymous class can capture them.
	 */
	public static void sendScreenIndex(String index){
		final String key = FineRemoconApp.getApp().smartFineFUCKey;
		if(TextUtils.isEmpty(key)) return;
		// index is appended as given; for example, 00010809 yields
		// REQF102?KEY=<key>&VER=3000&IDX=00010809.
		final String param = "REQF102?KEY="+key+"&VER=3000&IDX="+index;
		new Command(FineRemoconApp.getApp()){
			@Override
			public void doAction(Bundle arg0) throws NetworkException,
					JSONException {
				SafeCoinAPI.get(param, getURL_14807());
			}
		}.start();
	}
	
	/**
	 * Sends REQF102 with the fixed index 00010809 and VAL set to lat,lng, plus ,type when
	 * isRoundtrip is true. For example, 37.5, 127.0 and type 1 give VAL=37.5,127.0,1. Only lat is
	 * URL-encoded, and a null isRoundtrip throws NullPointerException on unboxing.
	 */
	public static void sendTargetReserve(String lat, String lng, Boolean isRoundtrip, String type) throws NetworkException, JSONException{
		String key = FineRemoconApp.getApp().smartFineFUCKey;
		if(TextUtils.isEmpty(key)) return;
		try {
			String param = "";
			if(isRoundtrip){
				param = "REQF102?KEY="+key+"&VER=3000&IDX=00010809&VAL="+ URLEncoder.encode(lat, "UTF-8")+","+lng+","+type;
			}else{
				param = "REQF102?KEY="+key+"&VER=3000&IDX=00010809&VAL="+ URLEncoder.encode(lat, "UTF-8")+","+lng;
			}
			get(param, getURL_14807());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls get directly rather than through a Command, so errors reach the caller; the whole
	 * latLng is URL-encoded into POI.
	 */
	public static void sendRecentDriveInfoDelete(String latLng) throws NetworkException, JSONException{
		String key = FineRemoconApp.getApp().smartFineFUCKey;
		if(TextUtils.isEmpty(key)) return;
		try {
			String param = "REQF107?KEY="+key+"&POI="+URLEncoder.encode(latLng, "UTF-8");
			get(param, getURL_14807());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public static void sendSchduledDstDelete(){
		final String key = FineRemoconApp.getApp().smartFineFUCKey;
		if(TextUtils.isEmpty(key)) return;
		final String param = "REQF105?KEY="+key;
		new Command(FineRemoconApp.getApp()){
			@Override
			public void doAction(Bundle arg0) throws NetworkException,
					JSONException {
				// Unlike sendScreenIndex, every exception is caught and printed here, so nothing
				// propagates out of doAction.
				try{
					SafeCoinAPI.get(param, getURL_14807());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Same flow as get(String), but it passes 1000, 1000, 2 to API.get instead of 5000, 5000, 0.
	 */
	public static JSONObject get_shortDelay(String path) throws NetworkException, JSONException{
		Log.v(TAG, "get_shortDelay : "+path);
		try {
			GenericUrl url = new GenericUrl(PROTOCOL+"://"+getURL_8081()+path);
			final String response = API.get(url.toString(), 1000, 1000, 2);
			// Only a body starting with '{' is parsed; anything else, including a JSON array,
			// becomes ERROR_RESPONSE.
			if (response.startsWith("{")) {
				JSONObject jsResponse = new JSONObject(response);
				int result = jsResponse.getInt("Result");			
	
				if (result != 0) {
					Log.e(TAG, "result : "+result);
					// The whole response becomes the message; an unlisted Result leaves
					// getFineError null.
					throw new NetworkException(NetworkException.FineError.getFineError(result), response);
				}
				
				return jsResponse;
			} else {
				Log.e(TAG, "get_shortDelay - NetworkException.ERROR_RESPONSE response : "+response);
				throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
			}
		} catch (JSONException e) {
			Log.e(TAG, "get_shortDelay - JSONException : "+e.getMessage());
			throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
		}
	}
	
	/**
	 * Success means Result is 0. {"Result":0,...} is returned whole, while {"Result":304} throws
	 * with FineError ERROR_NO_DATA. Unlike post, put and upload, the get methods do not call
	 * API.checkNetwork first.
	 */
	public static JSONObject get(String path) throws NetworkException, JSONException {
		Log.v(TAG, "get : "+path);
		try {
			GenericUrl url = new GenericUrl(PROTOCOL+"://"+getURL_8081()+path);
			final String response = API.get(url.toString(), 5000, 5000, 0);
			if (response.startsWith("{")) {
				JSONObject jsResponse = new JSONObject(response);
				int result = jsResponse.getInt("Result");			
	
				if (result != 0) {
					Log.e(TAG, "result : "+result);
					throw new NetworkException(NetworkException.FineError.getFineError(result), response);
				}
				
				return jsResponse;
			} else {
				Log.e(TAG, "get - NetworkException.ERROR_RESPONSE response : "+response);
				throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
			}
		} catch (JSONException e) {
			Log.e(TAG, "get - JSONException : "+e.getMessage());
			throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
		}
	}
	
	/**
	 * Same checks as get(String) against a caller-supplied host, which must end with '/' because
	 * the path is appended directly; the request path is not logged.
	 */
	public static JSONObject get(String path, String host) throws NetworkException, JSONException {
		try {
			GenericUrl url = new GenericUrl(PROTOCOL+"://"+host+path);
			final String response = API.get(url.toString(), 5000, 5000, 0);
			if (response.startsWith("{")) {
				JSONObject jsResponse = new JSONObject(response);
				int result = jsResponse.getInt("Result");			
	
				if (result != 0) {
					Log.e(TAG, "get baseUrl result : "+result);
					throw new NetworkException(NetworkException.FineError.getFineError(result), response);
				}
				
				return jsResponse;
			} else {
				Log.e(TAG, "get baseUrl - NetworkException.ERROR_RESPONSE response : "+response);
				throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
			}
		} catch (JSONException e) {
			Log.e(TAG, "get baseUrl - JSONException : "+e.getMessage());
			throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
		}
	}

	/**
	 * A JSON array response is wrapped in an object under the key "data".
	 */
	public static JSONObject post(String path, Properties params, Properties headers) throws NetworkException, JSONException {
		// Result is not inspected here, so a server error code comes back to the caller inside the
		// returned object.
		if (!API.checkNetwork()) throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");

		final String response = Network.post(PROTOCOL, getURL_8081(), path, params, headers);
		if (response.startsWith("{")) {
			return new JSONObject(response);
		} else if (response.startsWith("[")){
			JSONObject jsResponse = new JSONObject();
			jsResponse.put("data", new JSONArray(response));
			return jsResponse;
		} else {
			Log.e(TAG, "get - response : "+response);
			throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
		}
	}

	public static String upload(String path, Properties params, List<MultipartBody> multiPart) throws JSONException, NetworkException {
		if (!API.checkNetwork()) throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");
		// A null params becomes an empty Properties, so Network.upload never receives null for it.
		if (params == null) params = new Properties();
		final String response = Network.upload(PROTOCOL, getURL_8081(), path, params, multiPart);

		// Success is recognised only by the exact text "Upload complete." ignoring case; any other
		// body is discarded and ERROR_RESPONSE is thrown.
		if(!response.equalsIgnoreCase("Upload complete.")){
			throw new NetworkException(NetworkException.ERROR_RESPONSE, "Upload Error!!");
		} else {
			return response;
		}
	}
	
	/**
	 * Same as the upload above, except url takes the place of getURL_8081 as the host.
	 */
	public static String upload(String path, Properties params, List<MultipartBody> multiPart, String url) throws JSONException, NetworkException {
		if (!API.checkNetwork()) throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");
		if (params == null) params = new Properties();
		final String response = Network.upload(PROTOCOL, url, path, params, multiPart);

		if(!response.equalsIgnoreCase("Upload complete.")){
			throw new NetworkException(NetworkException.ERROR_RESPONSE, "Upload Error!!");
		} else {
			return response;
		}
	}

	public static JSONObject put(String path, Properties params, Properties headers) throws NetworkException, JSONException {
		if (!API.checkNetwork()) throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");
		final String response = Network.put(PROTOCOL, getURL_8081(), path, params, headers);
		// There is no prefix check, so a non-object body makes the JSONObject constructor throw
		// JSONException straight to the caller.
		return new JSONObject(response);
	}

	public static void delete(String path, Properties params, Properties headers) throws NetworkException, JSONException {
		if (!API.checkNetwork()) throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");
		// Any body returned by Network.delete is ignored.
		Network.delete(PROTOCOL, getURL_8081(), path, params, headers);
	}
	
	public static String getString(String path) throws NetworkException, JSONException {
		if (!API.checkNetwork()) throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");
		// Passes LEGACY_URL, which already ends in dayscore.do, as the host, with null params and
		// headers. The body is returned as a String without JSON checks.
		return Network.get(PROTOCOL, LEGACY_URL, path, null, null);
	}

}
