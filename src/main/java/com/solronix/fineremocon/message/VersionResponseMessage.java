/*
 * Encodes the reply to a version query as two strings, the device name and then the version,
 * through the UTF-16LE stream writer.
 */
package com.solronix.fineremocon.message;

import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VersionResponseMessage extends AbstractExtendMessage {
	public static final byte COMMAND_CODE = (byte) 0x83;
	
	private String _deviceName;
	private String _version;
	
	/**
	 * Both values are stored as given; VersionRequestMessage passes the device model and the app's
	 * version name here.
	 */
	public VersionResponseMessage(String deviceName, String version){
		_deviceName = deviceName;
		_version = version;
	}

	@Override
	protected byte[] getBytes() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStreamEx stream = new DataOutputStreamEx(output, "UTF-16LE");
        stream.writeString(_deviceName);
        stream.writeString(_version);

        return output.toByteArray();
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
	
	public String getDeviceName(){
		return _deviceName;
	}
	
	public String getVersion(){
		return _version;
	}
}
