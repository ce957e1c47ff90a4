/*
 * Decodes the peer's answer to a point-of-interest request: a string transaction ID followed by a
 * little-endian 16-bit error code. It also defines a broadcast action name and two extra keys that
 * match those two decoded fields.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SendTargetResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x85;
	public static final String BROADCAST_ACTION = "com.solronix.fineremocon.SendTargetResponseMessage";
	
	public static final String EXTRA_ERROR_CODE = "ERROR_CODE";
	public static final String EXTRA_TRANS_ID = "TRANS_ID";
	
	private String _transID;
	private short _errorCode;
	
	/**
	 * With this constructor the ID stays null and the error code stays 0.
	 */
	public SendTargetResponseMessage() {
	}
	
	public SendTargetResponseMessage(byte[] data) throws IOException {
        DataInputStreamEx stream = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
        // The ID is read first and the error code follows it; swapping the two reads would
        // misparse the payload.
        _transID = stream.readString();
        _errorCode = stream.readLittleOrder16();
	}

	public String getTransID() {
		return _transID;
	}
	
	public short getErrorCode() {
		return _errorCode;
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
