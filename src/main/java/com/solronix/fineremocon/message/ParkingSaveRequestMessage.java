/*
 * Decodes a command 0x99 parking save request holding an address, longitude, latitude and up to
 * two images, each image preceded by a 32-bit length. The layout matches
 * ParkingSaveRequestDetailMessage without the building, floor and zone fields; getBytes returns an
 * empty array.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ParkingSaveRequestMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x99;

	private String _addr;
	private double _longitude;
	private double _latitude;
	private byte[] _image1;
	private byte[] _image2;

	@SuppressWarnings("unused")
	public ParkingSaveRequestMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");
		_addr = reader.readString();
		_longitude = reader.readLittleOrderDouble();
		_latitude = reader.readLittleOrderDouble();
		int imageSize = reader.readLittleOrder32();

		// Each length must lie between 0 and 3,145,728 bytes; 0 yields an empty array.
		if (imageSize >= 0 && imageSize <= (3 * 1024 * 1024))// 3MB 이하 확인
		{
			_image1 = new byte[imageSize];
			reader.readFully(_image1);

			imageSize = reader.readLittleOrder32();
			if (imageSize >= 0 && imageSize <= (3 * 1024 * 1024)) {
				_image2 = new byte[imageSize];
				reader.readFully(_image2);
			} else {
				_image2 = null;
			}
		} else {
			// When the first length is out of range the second length is never read and both
			// images stay null; a bad second length nulls only the second image.
			_image1 = _image2 = null;
		}

	}

	public String getAddr() {
		return _addr;
	}

	public double getLongitude() {
		return _longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public byte[] getImage1() {
		return _image1;
	}

	public byte[] getImage2() {
		return _image2;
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
