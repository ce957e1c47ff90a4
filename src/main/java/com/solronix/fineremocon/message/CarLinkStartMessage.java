/*
 * Parses a start/stop flag from the first body byte. It sends no payload, because getBytes returns
 * null.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CarLinkStartMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte)0xAD;
	private boolean mbIsStart = true;

	public CarLinkStartMessage(byte[] body) throws IOException {
        DataInputStreamEx d = new DataInputStreamEx(new ByteArrayInputStream(body), CHARSET);
        // Zero means stop and any nonzero byte means start. The field starts as true, but this
        // constructor always reassigns it.
        int nData = d.readByte();
        if(0 == nData)
        	mbIsStart = false;
        else
        	mbIsStart = true;
	}
	
	public boolean getResult(){
		return mbIsStart;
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
