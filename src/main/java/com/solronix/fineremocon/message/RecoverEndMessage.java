/*
 * Marks command 0xAC with an empty payload; the byte-array constructor ignores its input and
 * getBytes always returns a zero-length array.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class RecoverEndMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xAC;

	public RecoverEndMessage() {
	}

	@SuppressWarnings("unused")
	public RecoverEndMessage(byte[] data) throws IOException {

	}

	@Override
	protected byte[] getBytes() throws IOException {
		return new byte[] {};
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
