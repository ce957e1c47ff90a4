/*
 * Encodes a MAC address as a single UTF-16LE string payload under command code 0x8D, the outgoing
 * counterpart of MacAddressReceiveMsg.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MacMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x8D;

	private String mMacAddress;

	public MacMessage(String macAddress) {
		mMacAddress = macAddress;

	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		// The byte layout of the string comes from writeString on a writer set to UTF-16LE, and
		// the address is the only field written.
		DataOutputStreamEx writer = new DataOutputStreamEx(message, "UTF-16LE");
		writer.writeString(mMacAddress);
		return message.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
