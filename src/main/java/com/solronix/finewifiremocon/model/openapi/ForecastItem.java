/*
 * Serializable type with no fields beyond its serialization version.
 */
package com.solronix.finewifiremocon.model.openapi;

import java.io.Serializable;

public class ForecastItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
