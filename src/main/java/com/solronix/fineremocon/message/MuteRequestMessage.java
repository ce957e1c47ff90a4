/*
 * Builds the command 0x8A request whose payload is a single flag byte.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MuteRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x8A;

	private boolean _result;

	public MuteRequestMessage(boolean result) {
		_result = result;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(message, "UTF-16LE");
		// true is sent as 0x01 and false as 0x00, so the payload is always exactly one byte long;
		// the writer's text encoding plays no part in a single byte.
		writer.writeByte((byte)(_result ? 1 : 0));
		return message.toByteArray();

	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
