/*
 * Holds the one-byte result the peer returns for a schedule info message. The value is either
 * given directly or read as the first byte of a received payload.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ScheduleUpdateInfoResultMessage extends AbstractExtendMessage {
    public static final byte COMMAND_CODE = (byte) 0x93;
    
	/**
	 * Starts at 0xff, but both constructors overwrite it, so this default is never seen through
	 * getResult.
	 */
	private byte _result = (byte) 0xff;

	public ScheduleUpdateInfoResultMessage(byte result) {
		_result = result;
	}

	public ScheduleUpdateInfoResultMessage(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStreamEx dataIn = new DataInputStreamEx(bais, "UTF-16LE");
			_result = dataIn.readByte();
	}
	
	public byte getResult() {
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
