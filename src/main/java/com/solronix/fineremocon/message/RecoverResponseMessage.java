/*
 * Answers a recovery request under command 0xA8 with a result flag, a record count and a total
 * size, encoded and decoded in that order. The flag uses an inverted byte: true is 0x00 and false
 * is 0x01.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecoverResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xA8;

	private boolean _result;
	private int _count;
	private int _size;

	public RecoverResponseMessage(boolean result, int count, int size) {
		_result = result;
		_count = count;
		_size = size;
	}

	@SuppressWarnings("unused")
	public RecoverResponseMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		_result = reader.readByte() == 0;
		_count = reader.readLittleOrder32();
		_size = reader.readLittleOrder32();
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(message, "UTF-16LE");
		// Matches the decoder, which treats only a zero byte as true; flipping one side alone
		// would invert every result.
		writer.writeByte((byte)(_result ? 0 : 1));
		writer.writeLittleOrder(_count);
		writer.writeLittleOrder(_size);

		return message.toByteArray();
	}

	public boolean getResult() {
		return _result;
	}

	public int getCount() {
		return _count;
	}

	/**
	 * Returns the stored int widened to long, so the value never leaves the int range of the
	 * field.
	 */
	public long getSize() {
		return _size;
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
