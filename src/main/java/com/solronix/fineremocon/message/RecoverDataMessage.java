/*
 * Carries one chunk of recovery data under command 0xAA: a 32-bit position, a 32-bit length and
 * that many bytes. It can be built from a position and buffer for sending, or decoded from a
 * received payload laid out in the same order.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecoverDataMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xAA;

	private int _position;
	private byte[] _data;

	public RecoverDataMessage(int position, byte[] buffer) {
		_position = position;
		_data = buffer;
	}

	@SuppressWarnings("unused")
	public RecoverDataMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		_position = reader.readLittleOrder32();
		// The length is checked before the read: negative values and any value larger than the
		// whole input array are rejected with IOException, so a corrupt length such as 0x7FFFFFFF
		// never reaches readBytes.
		int datalen = reader.readLittleOrder32();
		if (datalen < 0 || datalen > data.length) {
			throw new IOException("Invalid data length: " + datalen);
		}
		_data = reader.readBytes(datalen);
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		// No charset is given here; only integers and raw bytes are written.
		DataOutputStreamEx writer = new DataOutputStreamEx(message);
		writer.writeLittleOrder(_position);
		// The length written is the buffer's own length, so a 10-byte chunk at position 4096
		// encodes as 4096, 10 and then the 10 bytes; a null buffer throws NullPointerException
		// here and in getSize.
		writer.writeLittleOrder(_data.length);
		writer.write(_data);
		return message.toByteArray();
	}

	public int getPosition() {
		return _position;
	}

	public int getSize() {
		return _data.length;
	}

	public byte[] getData() {
		return _data;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}

}
