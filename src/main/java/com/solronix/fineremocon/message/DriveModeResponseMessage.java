/*
 * Carries one drive-mode flag: any nonzero first body byte is true, and encoding writes it back as
 * 0x01 or 0x00.
 */
package com.solronix.fineremocon.message;

import java.io.IOException;

public class DriveModeResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x86;

	private boolean mIsDriveMode;

	/**
	 * The body must hold at least one byte.
	 */
	public DriveModeResponseMessage(byte[] body) throws IOException {
		mIsDriveMode = body[0] == 0x00 ? false : true;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		return new byte[] {(byte)(mIsDriveMode ? 0x01 : 0x00)};
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}

	public boolean isDriveMode() {
		return mIsDriveMode;
	}

}
