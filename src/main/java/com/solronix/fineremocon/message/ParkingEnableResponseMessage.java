/*
 * Decodes the 16-bit error code returned under command 0x9C; getBytes returns null, so nothing is
 * encoded from it.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ParkingEnableResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x9C;

	/**
	 * Stays 0 when built with the no-argument constructor.
	 */
	private short _errorCode = 0;

	public ParkingEnableResponseMessage() {

	}

	public ParkingEnableResponseMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		// Only the first two bytes are consumed by readLittleOrder16; any further bytes are
		// ignored.
		_errorCode = reader.readLittleOrder16();
	}

	public short getErrorCode() {
		return _errorCode;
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
