/*
 * Builds a remote-control frame directly in makeByteStream: the action's code byte, a one-byte
 * payload length, then the payload. A search query is turned into a UTF-16LE payload for the
 * search-by-name action.
 */
package com.solronix.fineremocon.message;

import com.solronix.fineremocon.view.RemoteAction;
import com.solronix.io.DataOutputStreamEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RemoconMessage extends AbstractMessage {

	private RemoteAction _action = null;
	private byte[] _data;
	
	public RemoconMessage(RemoteAction action) {
		_action = action;
		_data = new byte[0];
	}

	public RemoconMessage(RemoteAction action, byte[] buffer) {
		_action = action;
		_data = buffer;
	}
	
	public RemoconMessage(String querry) {
		_action = RemoteAction.ACT_SEARCH_FOR_NAME;

		try {
			// UTF-16LE takes two bytes per character, so "abc" becomes 6 bytes and at most 127
			// characters fit under the 255-byte limit; on any exception the payload falls back to
			// empty.
			_data = querry.getBytes("UTF-16LE");
		} catch (Exception ex) {
			_data = new byte[0];
		}
	}

	public RemoteAction getAction() {
		return _action;
	}
	
	@Override
	protected byte[] makeByteStream() throws IOException {
		ByteArrayOutputStream stm = new ByteArrayOutputStream();
		DataOutputStreamEx writer = new DataOutputStreamEx(stm);
		
		writer.writeByte(_action.getCode());

		// The length must fit in one unsigned byte, so 255 is the largest allowed payload; 200
		// bytes, for example, is written as length byte 0xC8.
		if (_data.length > 255)
			throw new IOException("Payload exceeds 255 bytes: " + _data.length);
		if (_data.length > 0) {
			writer.writeByte(_data.length);
			writer.write(_data);
		} else
			writer.writeByte(0x00);
			
		return stm.toByteArray();
	}

}
