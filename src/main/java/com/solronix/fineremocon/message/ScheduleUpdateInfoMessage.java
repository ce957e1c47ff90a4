/*
 * Encodes the message that announces a schedule upload to the peer: a count and a file size, each
 * written little-endian, sent under its own command code.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ScheduleUpdateInfoMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x92;
	
	private final int _count;
	private final int _fileSize;
	
	public ScheduleUpdateInfoMessage(int count, int fileSize){
		_count = count;
		_fileSize = fileSize;
	}
	
	@Override
	protected byte[] getBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStreamEx dataOut = new DataOutputStreamEx(baos, "UTF-16LE");

        // The count is written before the size, so whoever reads the payload must read the two
        // values in that same order.
        dataOut.writeLittleOrder(_count);
        dataOut.writeLittleOrder(_fileSize);
        
        return baos.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
