/*
 * Wraps the single LongForecastItem found under the reply's items key.
 */
package com.solronix.finewifiremocon.model.openapi;

import java.io.Serializable;

public class LongForecastItems implements Serializable {
	private static final long serialVersionUID = 1L;

	public LongForecastItem item;
}
