/*
 * Carries the command 0x98 enable flag as a single byte, either built from a boolean or decoded
 * from received data.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class ParkingSupportResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x98;

	private boolean _bEnable = false;

	public ParkingSupportResponseMessage(boolean bEnable) {
		_bEnable = bEnable;
	}

	public ParkingSupportResponseMessage(byte[] data) throws IOException {
		// Only data[0] is examined: zero is false, anything else true; an empty array throws
		// ArrayIndexOutOfBoundsException.
		_bEnable = (data[0] != 0);
	}

	@Override
	protected byte[] getBytes() throws IOException {
		byte[] bytes = { (byte) (_bEnable ? 1 : 0) };

		return bytes;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
