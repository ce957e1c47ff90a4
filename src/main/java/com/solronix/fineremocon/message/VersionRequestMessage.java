/*
 * Represents the peer's version query, which has no payload. As a request, it builds its own
 * reply: a response holding this device's model name and the app's version name.
 */
package com.solronix.fineremocon.message;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.solronix.common.NetworkMessage;
import com.solronix.finewifiremocon.FineRemoconApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VersionRequestMessage extends AbstractExtendMessage implements IRequestMessage {
    public static final byte COMMAND_CODE = (byte)0x82;

    public VersionRequestMessage(){
    }

    /**
     * The data is ignored because this request has no body to parse.
     */
    public VersionRequestMessage(byte[] data) throws IOException {
	}

	@Override
	public List<NetworkMessage> getResponseMessage() {
		List<NetworkMessage> list = new ArrayList<NetworkMessage>();
		// Any failure in this block, such as the package info lookup throwing, is swallowed, and
		// the method then returns an empty list.
		try {
			PackageInfo pi = FineRemoconApp.getApp().getPackageInfo();
			String deviceName = Build.MODEL;
			list.add(new VersionResponseMessage(deviceName, pi.versionName));
		} catch (Exception e) {
		}

		return list;
	}

	@Override
	public boolean isFileDumpData() {
		return false;
	}

	@Override
	protected byte[] getBytes()  throws IOException {
		return new byte[]{};
	}

	@Override
	protected byte getCommandCode() {
		return COMMAND_CODE;
	}
}
