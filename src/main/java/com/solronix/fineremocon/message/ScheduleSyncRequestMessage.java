/*
 * Sends command 0x90 with a zero-length payload and no fields of its own.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

/**
 * 일정데이터 동기화의 시작을 알린다.
 **/
public class ScheduleSyncRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x90;

	public ScheduleSyncRequestMessage() {

	}

	@Override
	protected byte[] getBytes() throws IOException {
		return new byte[0];
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
