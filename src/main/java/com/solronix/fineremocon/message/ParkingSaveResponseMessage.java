/*
 * Encodes the command 0x9A reply to a parking save request as a single 16-bit error code written
 * with writeLittleOrder.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ParkingSaveResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x9A;

	private short _errorCode = 0;

	public ParkingSaveResponseMessage(short errorCode) {
		_errorCode = errorCode;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(message, "UTF-16LE");
		// The error code is the only field written, so the payload carries nothing else.
		writer.writeLittleOrder(_errorCode);
		return message.toByteArray();

	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
