/*
 * Builds the raw frame for command 0x10 directly in makeByteStream, as a command byte followed by
 * a length byte and any data.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PingMessage extends AbstractMessage {
	public static final byte COMMAND_CODE = (byte)0x10;
	
	private static final byte[] PING_DATA = new byte[0];

	public PingMessage() {}
	
	@Override
	protected byte[] makeByteStream() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(message);

		writer.writeByte(COMMAND_CODE);
		
		// PING_DATA is empty, so the else branch runs and the frame is always the two bytes 0x10,
		// 0x00.
		if (PING_DATA.length > 0) {
			writer.writeByte(PING_DATA.length);
			writer.write(PING_DATA);
		}
		else
			writer.writeByte(0x00);

		return message.toByteArray();
	}

}
