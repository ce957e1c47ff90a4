/*
 * Captures 16-bit mono PCM from the microphone for speech recognition: doInitialize sizes, creates
 * and starts an AudioRecord, doRead pulls samples from it, and doFinalize stops and releases it.
 * doRead and doFinalize both use the recorder that doInitialize stored in mAudioRecord, so they
 * need a successful doInitialize first.
 */
package com.priveno.speech.recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * a implementation of SpeechReader which records from the microphone with AudioRecord
 */
public class AndroidSpeechReader implements SpeechReader {
    private AudioRecord mAudioRecord;

    @Override
    public boolean doInitialize(int samplingRate) {
        int bufferSize = AudioRecord.getMinBufferSize(samplingRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the device rejects this rate and
        // format, so no recorder is built in that case.
        if (bufferSize <= 0)
            return false;
        // Twice the minimum size gives the recorder some room between reads.
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplingRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            return false;
        }
        mAudioRecord.startRecording();
        return true;
    }

    @Override
    public int doRead(short[] buf, int size) {
        // Count is in bytes, as FileSpeechReader returns it.
        int read = mAudioRecord.read(buf, 0, Math.min(size, buf.length));
        // The read count is in shorts, so it is doubled into bytes: 160 shorts read returns 320.
        // Any negative error code from read becomes -1.
        return read < 0 ? -1 : read * 2;
    }

    @Override
    public boolean doFinalize() {
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        return true;
    }
}
