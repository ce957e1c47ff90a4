/*
 * Sends command 0x96 with a zero-length payload; the message carries no fields.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

/**
 * 일정데이터를 동기화를 완료 함을 알린다.
 **/
public class ScheduleSyncCompleteMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x96;

	public ScheduleSyncCompleteMessage() {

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
