/*
 * Decodes the peer's reply to a schedule data update. The byte constructor reads a little-endian
 * 32-bit position and then one result byte, and the getters return both values. The class only
 * parses this reply and never encodes it.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ScheduleUpdateDataResultMessage extends AbstractExtendMessage{
	public static final byte COMMAND_CODE = (byte) 0x95;    
	private final byte _result;
	private final int _position;
	
	/**
	 * Builds a result from known values without parsing any bytes.
	 */
	public ScheduleUpdateDataResultMessage(int position, byte result) {
		_position = position;
		_result = result;
	}

	public ScheduleUpdateDataResultMessage(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStreamEx dataIn = new DataInputStreamEx(bais, "UTF-16LE");
		
		// Field order matters here: the 4-byte position comes first, so reading the result byte
		// before it would misalign both values.
		_position = dataIn.readLittleOrder32();
		_result = dataIn.readByte();
	}

	public byte getResult(){
		return _result;
	}
	
	public int getPosition(){
		return _position;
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
