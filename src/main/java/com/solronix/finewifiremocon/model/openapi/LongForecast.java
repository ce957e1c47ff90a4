/*
 * Gson target for a long-range forecast reply: paging counts plus an items wrapper that holds one
 * LongForecastItem.
 */
package com.solronix.finewifiremocon.model.openapi;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

public class LongForecast extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int pageNo;
	public int numOfRows;
	public int totalCount;
	public LongForecastItems items;
}
