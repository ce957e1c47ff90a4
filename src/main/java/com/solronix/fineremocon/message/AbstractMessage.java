/*
 * Frames a message for the wire as STX, then the byte stream the subclass builds in
 * makeByteStream, then an XOR checksum of that stream, then ETX.
 */
package com.solronix.fineremocon.message;

import com.solronix.common.NetworkMessage;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractMessage implements NetworkMessage {
	public static final String CHARSET = "UTF-16LE";
	public static final byte[] STX = { 0x10, 0x02 };
	public static final byte[] ETX = { 0x10, 0x03 };

	/**
	 * XORs every byte together, so {0x8B, 0x01} gives 0x8A, while a null or empty input gives
	 * 0x00.
	 */
	private byte makeCheckSum(byte[] src) {
		byte ret = (byte) 0x00;
		if (src == null || src.length == 0) {
			return ret;
		}
		ret = src[0];
		for (int i = 1; i < src.length; i++) {
			ret = (byte) (ret ^ src[i]);
		}
		return ret;
	}

	protected abstract byte[] makeByteStream() throws IOException;

	@Override
	public byte[] toByteArray() {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStreamEx d = new DataOutputStreamEx(bo);
		try {
			d.write(STX);
			byte[] body = makeByteStream();
			byte checksum = makeCheckSum(body);

			d.write(body);
			d.writeByte(checksum);
			d.write(ETX);
			return bo.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
