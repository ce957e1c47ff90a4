/*
 * Decodes a MAC address string from an incoming payload read with UTF-16LE text encoding; it
 * shares command code 0x8D with MacMessage, which encodes the same field for sending.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class MacAddressReceiveMsg extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x8D;

	private String mMacAddress;

	public MacAddressReceiveMsg(String macAddress) {
		mMacAddress = macAddress;

	}

	public MacAddressReceiveMsg(byte[] data) throws IOException {
		// The whole payload is taken as one string by readString; any bytes after it are ignored.
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		mMacAddress = reader.readString();
	}

	public String getMacAddress() {
		return mMacAddress;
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
