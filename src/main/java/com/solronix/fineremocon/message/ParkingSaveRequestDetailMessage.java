/*
 * Decodes a command 0x9D parking record: building name, floor, zone, address, coordinates and up
 * to two length-prefixed images. Every field is read strictly in wire order in the constructor and
 * exposed through getters; getBytes returns an empty array.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataInputStreamEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ParkingSaveRequestDetailMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x9D;

	private String mBuildingName = "";
	private String mParkingZone = "";
	private int mFloor = 0;
	private String _addr;
	private double _longitude;
	private double _latitude;
	private byte[] _image1;
	private byte[] _image2;

	@SuppressWarnings("unused")
	public ParkingSaveRequestDetailMessage(byte[] data) throws IOException {
		DataInputStreamEx reader = new DataInputStreamEx(new ByteArrayInputStream(data), "UTF-16LE");

		// Order matters: building name, then a 32-bit floor, then zone, address, longitude and
		// latitude; swapping any two reads shifts every later field.
		mBuildingName = reader.readString();
		mFloor = reader.readLittleOrder32();
		mParkingZone = reader.readString();
		_addr = reader.readString();
		_longitude = reader.readLittleOrderDouble();
		_latitude = reader.readLittleOrderDouble();
		int imageSize = reader.readLittleOrder32();

		// 3 * 1024 * 1024 is 3,145,728 bytes; a length of 0 passes and gives an empty array, not
		// null.
		if (imageSize >= 0 && imageSize <= (3 * 1024 * 1024))// 3MB 이하 확인
		{
			_image1 = new byte[imageSize];
			reader.readFully(_image1);

			// The second length sits after the first image's bytes, so it is read only when the
			// first length passed the check.
			imageSize = reader.readLittleOrder32();
			if (imageSize >= 0 && imageSize <= (3 * 1024 * 1024)) {
				_image2 = new byte[imageSize];
				reader.readFully(_image2);
			} else {
				_image2 = null;
			}
		} else {
			// An out-of-range first length stops decoding here: neither image's bytes nor the
			// second length are read, and both images are null.
			_image1 = _image2 = null;
		}

	}



	public String getBuildingName() {
		return mBuildingName;
	}

	public String getParkingZone() {
		return mParkingZone;
	}

	public int getFloor() {
		return mFloor;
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
