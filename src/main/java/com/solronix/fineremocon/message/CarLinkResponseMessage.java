/*
 * Outgoing status reply whose payload is one integer written with writeLittleOrder. The STATE_
 * constants list values from 0 to 5, but the constructor accepts any int and writes it unchanged.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CarLinkResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte)0xAE;

	private int result = 0;
	
	/**
	 * Values callers can pass as the result.
	 */
	public static final int STATE_NON = 0;
	public static final int STATE_WPA2_CONNECTED = 1;
	public static final int STATE_INSALL_WAITING = 2;
	public static final int STATE_UPDATE_START = 3;
	public static final int STATE_LOW_BATT = 4;
	public static final int STATE_CONNECTING = 5;

	public CarLinkResponseMessage(int result) {
		this.result = result;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);
		d.writeLittleOrder(result);
		return bao.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}

}
