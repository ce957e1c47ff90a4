/*
 * Encodes one piece of schedule data under command 0x94 as a 32-bit position followed by a
 * UTF-16LE string; dataSize reports how many bytes that string takes in this encoding.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ScheduleUpdateDataMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x94;

	private final int _position;
	private final String _buffer;

	public ScheduleUpdateDataMessage(int position, String buffer) {
		_position = position;
		// A null buffer is replaced by an empty string, so getBytes and dataSize never meet null.
		if (buffer != null)
			_buffer = buffer;
		else
			_buffer = new String();
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(message, "UTF-16LE");

		writer.writeLittleOrder(_position);
		writer.writeString(_buffer);
		return message.toByteArray();
	}

	public int dataSize() {
		try {
			// Counts encoded bytes, not characters: "ab" gives 4; returns 0 if UTF-16LE is
			// unavailable.
			return _buffer.getBytes("UTF-16LE").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
