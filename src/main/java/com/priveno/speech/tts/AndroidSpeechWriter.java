/*
 * Plays 16-bit mono PCM at 16000 Hz through an Android AudioTrack in streaming mode. doInitialize
 * creates and starts the track, doWrite streams samples into it, and doFinalize stops and releases
 * it, so doWrite needs a prior doInitialize.
 */
package com.priveno.speech.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AndroidSpeechWriter implements SpeechWriter {
	private static final int SAMPLE_RATE = 16000;
	private static final String TAG = "AndroidSpeechWriter";
    private AudioTrack audioTrack;

    @Override
	public boolean doInitialize() {
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 10240, AudioTrack.MODE_STREAM);
		audioTrack.play();
		return true;
	}
	@Override
	public int doWrite(short[] data) {
		// Returns AudioTrack's result: shorts written, or a negative error code.
		return audioTrack.write(data, 0, data.length);
	}

	@Override
	public boolean doFinalize() {
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;		
		return true;
	}
}
