/*
 * Holds a SafeCoin summary (score, car-type rank and name, update date, campaign message) filled
 * by hand from a JSON object.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinSummary extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public String LastUpdateDate;
	public long SafeCoin2Score;
	public long RankOfCarType;
	public String NameOfCarType;
	public String CampaignMessage;

	public SafeCoinSummary() {

	}
	
	
	/**
	 * Fills this instance in place and returns it, or returns null for a null object; a missing
	 * key throws JSONException after earlier fields are already set.
	 */
	public SafeCoinSummary toObject(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		SafeCoin2Score = json.getLong("SafeCoin2Score");
		LastUpdateDate = json.getString("LastUpdateDate");
		RankOfCarType = json.getLong("RankOfCarType");
		NameOfCarType = json.getString("NameOfCarType");
		CampaignMessage = json.getString("CampaignMessage");
		return this;
	}
}
