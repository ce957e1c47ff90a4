/*
 * Holds one scheduled-destination record parsed by Gson; fields start as empty strings, so keys
 * absent from the JSON stay "" rather than null.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

public class SafeCoinScheduledDstCheck extends BaseJsonObject implements
		Serializable {
	private static final long serialVersionUID = 1L;

	public String RKEY = "";
	public String POI_NAME = "";
	public String LAT = "";
	public String LON = "";
	public String BEGIN_DATETIME = "";
	public String END_DATETIME = "";

}
