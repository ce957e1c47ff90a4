/*
 * Queues blocks of 16-bit samples and plays them on one background thread through a SpeechWriter.
 * addSpeech appends under the lock, while the thread initializes the writer, takes and writes the
 * head block, and sleeps 20 ms when the queue is empty. It leaves the loop on stop(), on a writer
 * exception, or once the end flag is set and the queue has drained. It then writes silence,
 * finalizes the writer and clears the queue.
 */
package com.priveno.speech.tts;

import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SpeechWriterManager {
	// Variables for log tag
	private static final String TAG = "SpeechWriterManager";

	// Variables for speech data
	private static final int TEN_MILLI_SEC_SIZE = 16*10;
	private SpeechWriter mSpeechWriter = null;
	private LinkedList<short []> mAudioBuffer = new LinkedList<short []>();

	// Varibales for thread
	private Thread mThread = null;
	private volatile boolean mRunFlag = false;
	private volatile boolean mIsSpeechEnd = false;
	
	// Variables for synchronization
	private Lock mLock;
	
	public SpeechWriterManager() {
		mLock = new ReentrantLock();
	}
	
	public void setAudioWriter(SpeechWriter audioWriter) {
		mSpeechWriter = audioWriter;
	}
	
	public void start() {
		Log.d(TAG, "SpeechWriterManager - start");
		// A no-op while a thread reference remains, even a finished one, until stop() or join()
		// clears it.
		if(mThread != null) return;
		
		mRunFlag = true;
		mIsSpeechEnd = false;
		mThread = new Thread() {
			public void run() {
				
				// A writer that can't start plays nothing, and isRunning() turns false.
				if(mSpeechWriter != null && !mSpeechWriter.doInitialize()) {
					mRunFlag = false;
					return;
				}
				
				while(true) {
					
					Log.d(TAG, "Play TTS - " + getId() + ", runFlag: " + mRunFlag + ", isSpeechEnd: " + mIsSpeechEnd + ", queue size: " + mAudioBuffer.size());
					// The end flag is read before the queue, so a block queued just before the end
					// is still played.
					boolean end = mIsSpeechEnd;
					// A stop wins over queued blocks, which are dropped when the queue is cleared
					// after the loop.
					if(!mRunFlag) {
						break;
					} else if(mAudioBuffer.isEmpty()) {
						if(end) break;
						try {
							sleep(20, 0);
						} catch(InterruptedException e) {
						}
					} else {
						short[] soundSegment = null;
						
						mLock.lock();
						soundSegment = mAudioBuffer.getFirst();
						mAudioBuffer.remove(0);
						mLock.unlock();
						
						// Null or empty blocks are skipped without reaching the writer.
						if( soundSegment == null || soundSegment.length <= 0) continue;
						
						try {
							if(mSpeechWriter != null) mSpeechWriter.doWrite(soundSegment);
						} catch(Exception e) {
							// A writer exception ends playback like a stop, still followed by the
							// silence and finalize.
							break;
						}
					}
				}

				// Trailing silence: 30 blocks of 10 ms
				short[] buffer = new short[TEN_MILLI_SEC_SIZE];
				// 30 blocks of 160 samples give 4800 zero samples, which is 300 ms at
				// AndroidSpeechWriter's 16000 Hz.
				for(int i = 0; i < 30; ++i) {
					if(mSpeechWriter != null) mSpeechWriter.doWrite(buffer);
				}
				if(mSpeechWriter != null) {
					mSpeechWriter.doFinalize();
				}
				mLock.lock();
				try {
					mAudioBuffer.clear();
				} finally {
					mLock.unlock();
				}
				// Cleared last, so isRunning stays true until the writer is finalized.
				mRunFlag = false;
			}
		};
		
		mThread.start();
	}
	
	public void stop() {
		mRunFlag = false;
		if(mThread != null) {
			try {
				mThread.join();
			} catch(InterruptedException e) {
			}
			mThread = null;
		}
		
	}
	
	/**
	 * Waits without requesting a stop, so the thread runs until the end flag drains the queue.
	 */
	public void join() {
		if(mThread != null) {
			try {
				mThread.join();
			} catch(InterruptedException e) {
			}
			mThread = null;
		}
	}
	
	public boolean isRunning() {
		return mRunFlag;
	}
	
	public void addSpeech(short[] audioData) {
		Log.d(TAG, "addSpeech() - size: " + audioData.length);
		mLock.lock();
		try {
			mAudioBuffer.add(audioData);
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Only ends the thread once the queue is empty; start() resets it to false.
	 */
	public void setIsSpeechEnd(boolean end) {
		mIsSpeechEnd = end;
	}
}
