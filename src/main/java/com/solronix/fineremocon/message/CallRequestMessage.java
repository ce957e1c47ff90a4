/*
 * Outgoing message whose only payload is the caller string, written in CHARSET with writeString.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CallRequestMessage extends AbstractExtendMessage {

	public static final byte COMMAND_CODE = (byte) 0x8C;

	private String mCaller;

	/**
	 * The caller string is stored as given and is encoded only when a frame is built.
	 */
	public CallRequestMessage(String caller) {
		mCaller = caller;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
		d.writeString(mCaller);
		return bao.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
