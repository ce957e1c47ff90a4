/*
 * Supplies 16-bit little-endian PCM samples from a file through the SpeechReader lifecycle.
 * doInitialize opens a stream on the current file, each doRead decodes the next chunk into a short
 * buffer, and doFinalize closes the stream, so they must be called in that order.
 */
package com.priveno.speech.recognition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * a implementation of SpeechReader which read pcm audio file
 *
 * NOTE : sampling rate must set to audio file's sampling rate ( default : 16000hz )
 */
public class FileSpeechReader implements SpeechReader{
    private static final String TAG = FileSpeechReader.class.getSimpleName();

    private File mFile;
    private FileInputStream mFileInputStream = null;


    public FileSpeechReader(File srcFile){
        mFile = srcFile;
    }

    /**
     * Takes effect at the next doInitialize; a stream that is already open keeps reading the
     * earlier file.
     */
    public void setFile(File srcFile){
        mFile = srcFile;
    }

    @Override
    public boolean doInitialize(int frameSize){
        try {
            // frameSize is not used here; only the file set by the constructor or setFile decides
            // what is opened.
            mFileInputStream = new FileInputStream(mFile);
            return true;
        } catch (FileNotFoundException e) {
        }
        return false;
    }

    @Override
    public int doRead(short[] buf, int size) {
        int readByte = 0;
        // Two bytes per sample, sized from buf rather than size, so a 320-sample buffer requests
        // 640 bytes.
        byte[] speeches = new byte[buf.length * 2]; //short = byte + byte
        try {
            readByte = mFileInputStream.read(speeches);
        } catch (IOException e) {
            return -1;
        }
        ByteBuffer bb = ByteBuffer.wrap(speeches);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.asShortBuffer().get(buf);
        // Returns bytes, not samples: a full 320-sample frame gives 640, and at end of stream read
        // gives -1, which is passed on unchanged.
        return readByte;
    }

    @Override
    public boolean doFinalize() {
        try {
            mFileInputStream.close();
            return true;
        } catch (IOException e) {
        }
        return false;
    }
}
