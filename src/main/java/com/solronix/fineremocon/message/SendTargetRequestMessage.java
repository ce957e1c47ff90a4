/*
 * Builds the request that sends a point of interest to the peer. Each instance gets a transaction
 * ID when it is created. getBytes writes that ID, the point's name, then longitude and latitude in
 * big-endian order, all through the UTF-16LE stream writer.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;
import com.solronix.send2navi.poi.POI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendTargetRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x84;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	/**
	 * A single counter shared by every instance; only createTransID reads or changes it.
	 */
	private static int SEQUENCE = 0;
	private String _transID = null;
	private POI _poi = null;
	
	public SendTargetRequestMessage(POI poi) {
		_transID = createTransID();
		_poi = poi;
	}

	@Override
	protected byte[] getBytes() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStreamEx stream = new DataOutputStreamEx(output, "UTF-16LE");
        stream.writeString(_transID);
        stream.writeString(_poi.getName());
        stream.writeBigOrder(_poi.getLongitude());
        stream.writeBigOrder(_poi.getLatitude());

        return output.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}

	public String getTransID() {
		return _transID;
	}
	
	/**
	 * Synchronized on the class so concurrent callers never get the same counter value and never
	 * use the shared date formatter at the same time. The ID is the formatted current time
	 * followed by the counter padded to four digits, so counter 7 adds "0007".
	 */
	public synchronized static String createTransID() {
		String date = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
		
		// The counter restarts only after it goes past 10000. A call that starts at 10000 returns
		// "10001", because %04d pads but never cuts; the next call resets the counter and returns
		// "0001".
		if (SEQUENCE > 10000) {
			SEQUENCE = 0;
		}
		
		return date + String.format("%1$04d", ++SEQUENCE);
	}

}
