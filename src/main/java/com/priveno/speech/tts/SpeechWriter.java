package com.priveno.speech.tts;

/**
 * interface of audio sink for text to speech (16bit mono PCM)
 */
public interface SpeechWriter {
	boolean doInitialize();

	int doWrite(short[] data);

	boolean doFinalize();
}
