package com.solronix.finewifiremocon.model.openapi;

import java.io.Serializable;

/**
 * 동네예보 항목 하나. 숫자로 와도 Gson 이 문자열로 담는다.
 */
public class ShortForecastItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String category;	// PTY, SKY, T3H, TMN, TMX ...
	public String fcstDate;	// yyyyMMdd
	public String fcstTime;	// HHmm
	public String fcstValue;
}
