/*
 * Holds the support flag carried by command 0x97, decoded from one byte and re-encoded the same
 * way.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class ParkingSupportRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x97;

	private boolean _bSupport;

	public ParkingSupportRequestMessage(byte[] data) throws IOException {
		// Any nonzero first byte, such as 0x02, means true and is written back as 0x01; null or
		// empty data throws.
		_bSupport = data[0] != 0;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		byte[] bytes = { (byte) (_bSupport ? 1 : 0) };

		return bytes;
	}

	public boolean isSupport() {
		return _bSupport;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}

}
