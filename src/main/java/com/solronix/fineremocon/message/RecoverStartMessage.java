/*
 * Decodes the command 0xA9 start reply as a single status byte; getBytes returns null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RecoverStartMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xA9;

	private boolean _result;

	public RecoverStartMessage(boolean result) {
		_result = result;
	}

	@SuppressWarnings("unused")
	public RecoverStartMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		// Zero maps to true here, as in the other recovery replies: 0x00 gives true and any other
		// byte false.
		_result = reader.readByte() == 0;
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
