/*
 * Checked exception for a parking record that cannot be stored; its message is shown to the user
 * in an alert.
 */
package com.solronix.finewifiremocon;

public class SaveParkingInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	public SaveParkingInfoException() {
		super();
	}

	public SaveParkingInfoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SaveParkingInfoException(String detailMessage) {
		super(detailMessage);
	}

	public SaveParkingInfoException(Throwable throwable) {
		super(throwable);
	}

}
