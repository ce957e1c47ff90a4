/*
 * Carries one on/off flag under command 0x8B, parsed from the first body byte and written back as
 * 0x01 or 0x00.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class AccStatusResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x8B;

	private boolean mIsAccOn;

	/**
	 * Any nonzero first byte counts as on, and the body must hold at least one byte.
	 */
	public AccStatusResponseMessage(byte[] body) throws IOException {
		mIsAccOn = body[0] == 0x00 ? false : true;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		return new byte[] {(byte)(mIsAccOn ? 0x01 : 0x00)};
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}

	public boolean isAccOn() {
		return mIsAccOn;
	}

}
