/*
 * Builds the inner part of a frame for command-based messages: a one-byte command code, a length
 * field counting only the payload bytes, then the payload itself. AbstractMessage.toByteArray then
 * wraps this with STX, a checksum and ETX.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractExtendMessage extends AbstractMessage {

	@Override
	protected byte[] makeByteStream() throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		DataOutputStreamEx d = new DataOutputStreamEx(bao, CHARSET);

		byte[] body = getBytes();
		// When a subclass returns null, an empty body is sent instead, so LEN is written as zero
		// and only the command code carries meaning.
		if (body == null) {
			body = new byte[0];
		}
		d.writeByte(getCommandCode()); // CMD
		d.writeLittleOrder(body.length); // LEN
		d.write(body);
		return bao.toByteArray();
	}

	protected abstract byte[] getBytes() throws IOException;

	protected abstract byte getCommandCode();
}
