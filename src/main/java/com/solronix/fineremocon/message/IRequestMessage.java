/*
 * Lets a request supply the messages to send in reply, and report whether it is file dump data.
 */
package com.solronix.fineremocon.message;

import com.solronix.common.NetworkMessage;

import java.util.List;

public interface IRequestMessage {
	public List<NetworkMessage> getResponseMessage();
	
	public boolean isFileDumpData();
}
