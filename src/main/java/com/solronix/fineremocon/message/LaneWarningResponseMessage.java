/*
 * Decodes a one-byte lane warning flag received under command code 0x87 and exposes it as a
 * Boolean; getBytes returns null, so no payload is built from it.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class LaneWarningResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x87;

	public static final String BROADCAST_ACTION = "com.solronix.fineremocon.LaneWarningResponseMessage";
	public static final String EXTRA_ERROR_CODE = "ERROR_CODE";
	public static final String EXTRA_TRANS_ID = "TRANS_ID";

	private int miLaneWarning;

	public LaneWarningResponseMessage() {

	}

	public LaneWarningResponseMessage(byte[] bytes) throws IOException {
		if (bytes != null && bytes.length > 0) {
			// Only the first byte counts and it is sign-extended: 0x01 gives 1 and true, while
			// 0x00 or any byte from 0x80 up gives zero or less and reads as false. Null or empty
			// input leaves the field at 0.
			miLaneWarning = bytes[0];
		}
	}

	public Boolean getLaneWarning() {
		if (miLaneWarning > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected byte[] getBytes() throws IOException {
		return null;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}


}
