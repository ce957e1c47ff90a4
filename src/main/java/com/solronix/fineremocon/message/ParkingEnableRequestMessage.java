/*
 * Sends command 0x9B with a one-byte payload: 0x01 to enable, 0x00 to disable.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class ParkingEnableRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x9B;
	/**
	 * Defaults to true, but the only constructor always overwrites it.
	 */
	private boolean _enable = true;

	public ParkingEnableRequestMessage(boolean enable) {
		_enable = enable;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		byte[] bytes = { (byte) (_enable ? 1 : 0) };
		return bytes;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
