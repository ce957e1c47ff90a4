/*
 * Holds the ShortForecastItem list. getForecastItemByIndex returns null for a null list or for an
 * index at or past the size.
 */
package com.solronix.finewifiremocon.model.openapi;

import java.io.Serializable;
import java.util.List;

public class ShortForecastItems implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<ShortForecastItem> item;
	
	
	public ShortForecastItem getForecastItemByIndex(int index) {
		if(item != null && index < item.size()) {
			return item.get(index);
		}
		
		return null;
	}
}
