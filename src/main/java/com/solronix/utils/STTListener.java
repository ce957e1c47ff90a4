/*
 * Callbacks through which STTUtil passes speech recognition events to its caller.
 */
package com.solronix.utils;

public interface STTListener {
	public void onBufferReceived(byte[] buffer);

	public void onResult(String str);

	public void onError(int error);

	public void onEndOfSpeech();

	public void onBeginningOfSpeech();
}
