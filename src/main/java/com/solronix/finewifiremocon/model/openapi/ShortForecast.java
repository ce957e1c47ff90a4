/*
 * Gson target for a short-range forecast reply: page fields, a total count and an items wrapper
 * holding the list.
 */
package com.solronix.finewifiremocon.model.openapi;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

public class ShortForecast extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int CurPgNo;
	public int pageNo;
	public int numOfRows;
	public int totalCount;
	public ShortForecastItems items;
}
