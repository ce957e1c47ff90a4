/*
 * Parses a JSON reply into a NaviInfo with a navigation device's tid, model name and socket
 * version. parse returns null for null or empty text.
 */
package com.solronix.finewifiremocon.model.connect;

import android.text.TextUtils;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviInfo extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String modelname;
	public String tid;
	public String sockver;

	
	public static NaviInfo parse(String response) {
		if(TextUtils.isEmpty(response)) {
			return null;
		}
		
		NaviInfo navi = new NaviInfo();
		try {
			// A missing key makes getString throw, so a reply lacking any of the three fields
			// gives null rather than a partly filled object.
			JSONObject json = new JSONObject(response);
			// A JSONException is printed and null is returned.
			navi.tid	= json.getString("tid");
			navi.modelname	= json.getString("modelname");
			navi.sockver	= json.getString("sockver");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return navi;
	}
}
