package com.priveno.speech.recognition;

/**
 * interface of audio source for speech recognition (16bit mono PCM)
 */
public interface SpeechReader {
    boolean doInitialize(int samplingRate);

    int doRead(short[] buf, int size);

    boolean doFinalize();
}
