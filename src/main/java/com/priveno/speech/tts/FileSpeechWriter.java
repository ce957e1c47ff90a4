/*
 * Saves samples to a file as raw little-endian 16-bit PCM with no header. doInitialize opens the
 * stream, truncating any existing file, each doWrite appends one block, and doFinalize closes it;
 * failures return false or -1 instead of throwing.
 */
package com.priveno.speech.tts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class FileSpeechWriter implements SpeechWriter {
	private File mFile;
	private FileOutputStream mFileOutputStream;  
	
	public FileSpeechWriter(File file) {
		mFile = file;
	}
	
	@Override
	public boolean doInitialize() {
		try {
			mFileOutputStream = new FileOutputStream(mFile);
		} catch(FileNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public int doWrite(short[] data) {
		
		// Two bytes per sample; the byte order must be set before asShortBuffer, since the view
		// takes the buffer's order when it is created.
		ByteBuffer buffer = ByteBuffer.allocate(data.length *2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		ShortBuffer sBuffer = buffer.asShortBuffer();
		sBuffer.put(data);

		try {
			mFileOutputStream.write(buffer.array());
		} catch(IOException e) {
			return -1;
		}

		// Reports bytes written, for example 160 samples give 320.
		return buffer.capacity();
	}

	@Override
	public boolean doFinalize() {
		try {
			mFileOutputStream.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
