/*
 * Decodes the command 0xAB acknowledgement for a recovery data chunk: the chunk position followed
 * by a one-byte status. getBytes returns null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RecoverDataResultMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xAB;

	private int _position;
	private boolean _result;

	public RecoverDataResultMessage(int position, boolean result) {
		_position = position;
		_result = result;
	}

	@SuppressWarnings("unused")
	public RecoverDataResultMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		_position = reader.readLittleOrder32();
		// The status is inverted on read: a zero byte sets _result true, and any other byte sets
		// it false.
		_result = reader.readByte() == 0;
	}

	public int getPosition() {
		return _position;
	}

	public boolean getResult() {
		return _result;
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
