/*
 * Carries a search service error: displayMsg becomes the exception message, while code and msg are
 * kept for getCode and getErrorMessage.
 */
package com.solronix.send2navi.poi;

public class POISearchException extends Exception {
	private static final long serialVersionUID = 1L;
	private String _code;
	private String _msg;
	
	public POISearchException(String code, String msg, String displayMsg) {
		super(displayMsg);

		_code = code;
		_msg = msg;
	}
	
	
	public String getCode() {
		return _code;
	}

	public String getErrorMessage() {
		return _msg;
	}
}
