/*
 * Decodes a command 0xA7 recovery request whose payload is a single UTF-16LE tid string. isFile
 * always reports false and getBytes returns null, so the message yields no payload of its own.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RecoverRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0xA7;

	private String _tid;

	public RecoverRequestMessage(String tid) {
		_tid = tid;
	}

	@SuppressWarnings("unused")
	public RecoverRequestMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		_tid = reader.readString();
	}

	public String getTid() {
		return _tid;
	}

	public boolean isFile() {
		return false;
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
