/*
 * Runs a SpeechReader on its own worker thread and forwards each frame of samples to a Listener.
 * start creates the worker, which initializes the reader, reads fixed-size frames while the
 * volatile status stays at run, then finalizes the reader and signals onStop. stop, cancel and
 * join act from other threads on the shared status and thread fields. stop clears the status and
 * waits for the worker, cancel clears it and interrupts, and join only waits. The worker reads the
 * sampling rate, frame size and buffer set by the setters without locking.
 */
package com.priveno.speech.recognition;

import android.util.Log;

/**
 *  program flow
 *
 *  start
 *    - onStart
 *    - doInitialize
 *    - doRead
 *    - onRecord
 *    ...
 *  stop call
 *    - doFinalize
 *    - onStop
 *
 */
public class SpeechReaderManager {

    private static final String TAG = SpeechReaderManager.class.getSimpleName();

    public interface Listener {
        void onStart();
        void onStop();
        void onError(int code);
        void onRecord(short[] buf);
    }
    private static final int FRAME_SIZE = 320; // 20ms = 320 frame = 640byte=0.64k
    private static final int SAMPLING_RATE = 16000; // times of voice per sec (Hz)
    private static final int FRAME_SIZE_8K = 160; // 8k 20ms = 160 frame = 320byte
    private static final int SAMPLING_RATE_8K = 8000; // times of voice per sec (Hz)
    private int mSamplingRate = SAMPLING_RATE; // times of voice in 1 sec (Hz)
    private int mFrameSize = FRAME_SIZE; // 320 for 16k, 160 for 8k
    /**
     * The same array is refilled on every read and handed to onRecord each time, so a listener
     * that keeps it sees it overwritten by the next frame.
     */
    private short[] mSpeechBuffer = new short[FRAME_SIZE];
    private static final int STATUS_STOP = 0;
    private static final int STATUS_READY = 1;
    private static final int STATUS_RUN = 2;
    /**
     * Volatile because start, stop and cancel write it on caller threads while the worker loop
     * polls it; READY marks a worker that has been created but has not yet begun running.
     */
    private volatile int mStatus = STATUS_STOP;

    private SpeechReader mSpeechReader;
    private Listener mListener;
    private Thread mThread;


    private short[] rightChannelspeeches;
    private short[] leftChannelspeeches;

    /**
     * Only exactly 8000 changes the frame size and buffer; any other value only changes the rate
     * passed to doInitialize and keeps the current frame size.
     */
    public void setSamplingRate(int samplingRate) {
        mSamplingRate = samplingRate;
        if(mSamplingRate == SAMPLING_RATE_8K){
            mFrameSize = FRAME_SIZE_8K;
            mSpeechBuffer = new short[mFrameSize];
        }
    }

    public void setAudioReader(SpeechReader reader) {
        mSpeechReader = reader;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void start(){
        Log.d(TAG,"SpeechReaderManager - start");
        // A second start while a worker exists reports onError with STATUS_READY, which is 1, and
        // leaves the running worker untouched.
        if (mThread != null) {
            if(mListener!=null) {
                mListener.onError(STATUS_READY);
            }
            return;
        }

        // Set before the thread starts so the check at the top of run sees a non-stop status; a
        // stop or cancel in between makes the worker return with no callbacks.
        mStatus = STATUS_READY;
        mThread = new Thread() {
            public void run() {
                // return if not started from start()
                if(mStatus == STATUS_STOP)
                    return;
                mStatus = STATUS_RUN;
                // signal onStart on Listener
                if(mListener!=null)
                    mListener.onStart();
                if(mSpeechReader != null){
                    // The sampling rate is what gets passed to doInitialize.
                    if(mSpeechReader.doInitialize(mSamplingRate)) {
                        while(mStatus == STATUS_RUN){ // running
                            // A negative result is only logged, so the loop keeps calling doRead
                            // until stop or cancel changes the status.
                            int readByte = mSpeechReader.doRead(mSpeechBuffer, mFrameSize);

                            if(readByte > 0){ // read byte
                                if(mListener!=null)
                                    mListener.onRecord(mSpeechBuffer);
                            }else if(readByte == 0){ // read nothing, byte==0
                                Log.d(TAG,"readByte == 0");
                                if(mListener!=null)
                                    mListener.onRecord(new short[0]);
                            }else{ // read error , no File or something else?
                                Log.d(TAG,"readByte < 0");
                                // TODO: need to handler error
                            }
                        } // while(mStatus == STATUS_RUN)
                        mSpeechReader.doFinalize();
                    } else {
                        // onStart has already fired by this point, but onError(1) is sent in place
                        // of onStop and doFinalize is not called.
                        mStatus = STATUS_STOP;
                        mThread = null;
                        if(mListener!=null)
                            mListener.onError(1);
                        return;
                    } // if init
                }
                if(mListener!=null)
                    mListener.onStop();
                // Cleared after onStop, so a start made inside onStop still finds mThread set and
                // gets onError.
                mStatus = STATUS_STOP;
                mThread = null;
                Log.d(TAG,"SpeechReaderManager - end");
            }
        };
        mThread.start();

    }


    public void stop(){
        Log.d(TAG,"SpeechReaderManager - stop");
        mStatus = STATUS_STOP;
        // The worker clears mThread as it ends, which can fall between this check and the join.
        Thread thread = mThread;
        if(thread!=null) {
            // Calling stop from the worker itself, for example inside onRecord, would make the
            // thread join itself and never return.
            synchronized (thread) {
                Log.d(TAG,"stop : mThread != null");
                try {
                    Log.d(TAG,"try join in stop");
                    // Returns once the worker has left its loop, finalized the reader and sent
                    // onStop; a reader blocked inside doRead holds this up.
                    thread.join();
                    Log.d(TAG,"done join in stop");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }else{
            Log.d(TAG,"stop : mThread == null");
        }
    }

    // waiting for audio reader finish, only end of AudioReader can
    // finished its thread.
    public void join(){
        Log.d(TAG,"SpeechReaderManager - join");
        // Unlike stop, this leaves the status as it is, so with a reader that never ends it waits
        // until another thread calls stop or cancel.
        if( mStatus != STATUS_STOP ) {
            Thread thread = mThread;
            if (thread != null) {
                synchronized (thread) {
                    try {
                        Log.d(TAG,"try join in join");
                        thread.join();
                        Log.d(TAG, "try join in join");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
        Log.d(TAG,"join : mTread == null && STATUS_STOP");
    }

    public void cancel(){
        Log.d(TAG,"SpeechReaderManager - cancel");

        mStatus = STATUS_STOP;
        Thread thread = mThread;
        if(thread!=null) {
            synchronized (thread) {
                // use interrupt() for more higher-responsive
                thread.interrupt();
                Log.d(TAG,"mThread were interrupted");
            }
        }else{
            Log.d(TAG,"mThread were null");
        }
    }


}
