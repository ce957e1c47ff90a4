/*
 * Sends command 0x88 carrying a sender and a message text, with the text passed through
 * BadWordFilter once at construction.
 */
package com.solronix.fineremocon.message;

import com.solronix.common.BadWordFilter;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SMS_TTS_RequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x88;

	private String mSender = "";
	private String mText = "";

	BadWordFilter mBadWordFilter = null;

	public SMS_TTS_RequestMessage(String sender, String message) {
		mBadWordFilter = new BadWordFilter();

		// Filtering happens here, not in getBytes, so the stored text is already filtered by the
		// time it is encoded.
		mText = mBadWordFilter.removeBadWord(message);
		mSender = sender;
	}

	@Override
	protected byte[] getBytes() throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(message, "UTF-16LE");

		// Both strings are written, sender first, only when neither is null; otherwise the payload
		// is empty rather than half-filled.
		if (mSender != null && mText != null) {
			writer.writeString(mSender);
			writer.writeString(mText);

		}

		return message.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
