/*
 * Java front end for a native speech recognition engine. One shared instance holds connection and
 * request settings, starts a native session, and feeds recorded audio to it. A SpeechReaderManager
 * pulls buffers from a pluggable SpeechReader, and each buffer goes through addSpeech, whose
 * return value becomes an energy event. Engine events reach the app's Listener through the private
 * handleOn methods: energy, partial and confidence-scored final results are posted to a Handler,
 * while the others are called on the thread that triggers them. Callers run initializeLibrary with
 * a Context, obtain the instance through getInstance, set options and a listener, then call
 * startListening.
 */
package com.priveno.speech.recognition;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priveno.speech.util.LibraryLoader;

import java.io.File;

public class SpeechRecognizer
{
	final private static String TAG = "SpeechRecognizer";

	// Message codes for SpeechEventHandler
	private static final int EVENT_ENERGY                 = 0;
	/**
	 * Codes 0, 1 and 2 are distinct, so they can be told apart in Message.what when
	 * SpeechEventHandler dispatches posted events.
	 */
	private static final int EVENT_PARTIAL                = EVENT_ENERGY + 1;
	private static final int EVENT_FINAL                  = EVENT_ENERGY + 2;

	/**
	 * Becomes true once LibraryLoader succeeds and is never reset, so later initializeLibrary
	 * calls skip loading. finalizeLibrary does not reset it either.
	 */
	private static boolean isLibraryLoaded = false;

	/**
	 * Context stored by initializeLibrary and read by startListening and the Bluetooth helpers. If
	 * it was never set, those calls throw NullPointerException.
	 */
	private static Context mContextGet;

	public class Encoding
	{
		final static public String SPEECH_SPEEX = "SPEEX";
		final static public String SPEECH_ADPCM = "ADPCM";
	}

	public class Language
	{
		final static public String LANGUAGE_KO = "ko_KR";
		final static public String LANGUAGE_EN = "en_US";
		final static public String LANGUAGE_JA = "ja_JP";
	}

	/**
	 * Codes passed to Listener.onError; when the audio reader fails, its own code is forwarded
	 * unchanged.
	 */
	public class ErrorCode
	{
		final static public int ERROR_NONE                      = 0;
		final static public int ERROR_AUDIO                     = 1;
		final static public int ERROR_NETWORK                   = 2;
		final static public int ERROR_NETWORK_TIMEOUT           = 3;
		final static public int ERROR_NO_RESULT                 = 4;
		final static public int ERROR_CLIENT_INETRNAL           = 5;
		final static public int ERROR_SERVER_INTERNAL           = 6;
		final static public int ERROR_SERVER_TIMEOUT            = 7;
		final static public int ERROR_SERVER_AUTHENTICATION     = 8;
		final static public int ERROR_SERVER_SPEECH_TEXT_BAD    = 9;
		final static public int ERROR_SERVER_SPEECH_TEXT_EXCESS = 10;
		final static public int ERROR_SERVER_UNSUPPORT_SERVICE  = 11;
		final static public int ERROR_SERVER_USERDICT_EMPTY     = 12;
		final static public int ERROR_SERVER_ALLOWED_REQUESTS_EXCESS  = 13;
		final static public int ERROR_SERVER_SPEECH_TEXT_FORBIDDEN = 14;
		final static public int ERROR_AUDIO_DATA_WAIT_TIMEOUT = 15;
	}

	/**
	 * onEnergyChanged, onPartialResult and onFinalResultConf arrive on the Handler's thread. The
	 * other callbacks run on whatever thread raises them.
	 */
	public interface Listener {
		public void onReady();
		public void onBeginPointDetect();
		public void onEnergyChanged(int value);
		public void onPartialResult(String result);
		public void onEndPointDetect();
		public void onFinalResult(String[] result);
		public void onFinalResultConf(String[] result, int[] conf);
		public void onInactive();
		public void onError(int errCode, String errMsg);
	}

	/**
	 * Takes one recorded buffer and returns an int that is forwarded as the energy level.
	 */
	private native int addSpeech(short[] buf);
	private native boolean cancelJNI();
	private native void joinJNI();
	private native boolean isRunningJNI();
	private native int getSentDataSizeSessionJNI();
	private native int getRecvDataSizeSessionJNI();
	/**
	 * Receives the host app's PackageInfo. Its boolean result decides whether audio capture
	 * starts.
	 */
	private native boolean startListeningJNI(PackageInfo packageInfo);
	private native boolean stopListeningJNI();
	public native static String getVersion();
	public native static String getSessionID();
	private native void sendSpeechLoggingJNI();

	/**
	 * Created lazily by either getInstance overload and never cleared. finalizeLibrary stops it if
	 * it is still running.
	 */
	private static SpeechRecognizer mSavedSpeechRecognizer = null;

	private String mHost;
	private int mPort;
	private int mTimeout;
	private int mRecordSpeechInterval;
	private int mSendSpeechInterval;
	private int mRecognitionInterval;

	private String mApiKey;
	private String mAppID;
	private String mAppKey;
	private String mLanguage;
	private String mEncoding;
	private String mService;
	private String mUUID;
	private String mModel;
	private String mOS;
	private String mUserDict;
	private String mPingpongDictPath;
	private String mPingpongConfPath;
	private int mPingpongConfFlag;
	private String mReserve1;
	private String mReserve2;
	private String mReserve3;
	private String mReserve4;
	private String mReserve5;
	private String mReserve6;
	private String mReserve7;
	private String mReserve8;
	private String mReserve9;
	private String mReserve10;
	private String mKakaoAK;
	private String mKA;
	private int mAuthType;
	private int mRecordingFlag;
	private String mRecordingPath;
	private int mEncryptTextFlag;
	private String mNBest;

	private int mSampleRate;

	private int mNBestConfCut;

	/**
	 * Listener for Recognizer Event
	 */
	private Listener mListener = null;

	/**
	 * Captures audio from mSpeechReader and reports each buffer to the listener installed in the
	 * constructor.
	 */
	private SpeechReaderManager mSpeechReaderManager = new SpeechReaderManager();
	/**
	 * Replaced on every getInstance call.
	 */
	private SpeechReader mSpeechReader = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first calls getInstance. If
	 * that thread has no Looper, construction throws.
	 */
	private SpeechEventHandler mSpeechEventHandler;

	/**
	 * Only getInstance calls this constructor. Defaults include a 5000 timeout, 20/100/20
	 * intervals, a 16000 sample rate, LANGUAGE_KO, SPEECH_SPEEX and DICTATION.
	 */
	private SpeechRecognizer() {
		mHost = "";
		mPort = 0;
		mTimeout = 5000;
		mRecordSpeechInterval = 20;
		mSendSpeechInterval = 100;
		mRecognitionInterval = 20;

		mApiKey = "unknown";
		mAppID = "unknown";
		mAppKey = "unknown";
		mLanguage = Language.LANGUAGE_KO;
		mEncoding = Encoding.SPEECH_SPEEX;
		mService = "DICTATION";
		mUUID = "unknown";
		// Model and OS come from the device build, for example "Android-" followed by the release
		// string.
		mModel = android.os.Build.HARDWARE;
		mOS = "Android-" + android.os.Build.VERSION.RELEASE;
		mUserDict = "";
		mPingpongDictPath = "";
		mPingpongConfPath = "";
		mPingpongConfFlag = 0;
		mReserve1 = "";
		mReserve2 = "";
		mReserve3 = "";
		mReserve4 = "";
		mReserve5 = "";
		mReserve6 = "";
		mReserve7 = "";
		mReserve8 = "";
		mReserve9 = "";
		mReserve10 = "false";
		mKakaoAK = "";
		mKA = "";
		mAuthType = 0;
		mRecordingFlag = 0;
		mRecordingPath = "";
		mEncryptTextFlag = 0;
		mNBest = "nbest";
		mSampleRate = 16000;
		mNBestConfCut = 0;

		mSpeechReaderManager = new SpeechReaderManager();

		// Bridges the reader manager to the native engine and the app listener.
		mSpeechReaderManager.setListener(new SpeechReaderManager.Listener() {
			@Override
			public void onRecord(short[] buf) {
				// Each buffer goes to the native side first; the returned value is then posted as
				// an energy event.
				int ret = addSpeech(buf);
				handleOnEnergyChanged(ret);
			}

			@Override
			public void onError(int errCode) {
				// Reader failures carry a fixed message. handleOnError cancels the reader before
				// notifying the listener.
				handleOnError(errCode, "failed AudioRecorder");
			}

			@Override
			public void onStart() {
				// onReady fires when recording starts, which happens only after startListeningJNI
				// succeeded.
				if (mListener != null)
					mListener.onReady();
			}

			@Override
			public void onStop() {
			}
		});

		mSpeechEventHandler = new SpeechEventHandler();
	}

	/**
	 * Runs on the Handler's Looper thread. Unknown message codes are ignored.
	 */
	final class SpeechEventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_ENERGY:
					// obtainMessage boxed the int energy into an Integer, which is unboxed here.
					handleEventEnergy((Integer) msg.obj);
					break;
				case EVENT_PARTIAL:
					handleEventPartial((String) msg.obj);
					break;
				case EVENT_FINAL:
					handleEventFinal((FinalResultConf) msg.obj);
					break;
			}
		}
	}

	/**
	 * A Message holds a single object, so the texts and confidences travel together in this
	 * holder.
	 */
	final class FinalResultConf {
		String[] texts;
		int[] intAryConf;
	};

	/**
	 * A non-null ctx always replaces the stored Context, even when the library is already loaded.
	 * Loading is attempted until it succeeds once; after that the call returns true immediately.
	 */
	static public boolean initializeLibrary(Context ctx) {
		if(ctx != null)
			mContextGet = ctx;
		
		if (isLibraryLoaded == true) {
			return true;
		}

		boolean libLoaded = LibraryLoader.initializeLibrary();
		if (libLoaded) {
			isLibraryLoaded = true;

			return true;
		}

		return false;
	}

	/**
	 * Stops and waits for the shared instance only if it exists and is running. The instance and
	 * the loaded flag stay as they are.
	 */
	static public void finalizeLibrary() {
		if (mSavedSpeechRecognizer != null) {
			if (mSavedSpeechRecognizer.isRunning()) {
				mSavedSpeechRecognizer.stopListening();
				mSavedSpeechRecognizer.join();
			}
		}
	}

	/**
	 * Each call installs a fresh AndroidSpeechReader. Calling this after getInstance(speechReader)
	 * therefore replaces the custom reader.
	 */
	static public SpeechRecognizer getInstance() {
		if (mSavedSpeechRecognizer == null) {
			mSavedSpeechRecognizer = new SpeechRecognizer();
		}

		mSavedSpeechRecognizer.mSpeechReader = new AndroidSpeechReader();
		mSavedSpeechRecognizer.mSpeechReaderManager.setAudioReader(mSavedSpeechRecognizer.mSpeechReader);

		return mSavedSpeechRecognizer;
	}

	/**
	 * Same as getInstance(), but the caller supplies the reader, which is handed to the manager.
	 */
	static public SpeechRecognizer getInstance(SpeechReader speechReader) {
		if (mSavedSpeechRecognizer == null) {
			mSavedSpeechRecognizer = new SpeechRecognizer();
		}

		mSavedSpeechRecognizer.mSpeechReader = speechReader;
		mSavedSpeechRecognizer.mSpeechReaderManager.setAudioReader(mSavedSpeechRecognizer.mSpeechReader);

		return mSavedSpeechRecognizer;
	}

	public void setServer(String host, int port) {
		Log.d(TAG, "server : " + host + ", port : " + port + " is set");
		mHost = host;
		mPort = port;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	// Maps service aliases to the names the recognizer expects; unknown names pass through
	public void setService(String service) {
		// Maps aliases to canonical names: "SERVICE_EIWR" and "EIWR" become "EWORD", and "SEARCH"
		// becomes "WEB". Unmatched strings are stored unchanged, and a null argument throws on
		// equals.
		if (service.equals("SERVICE_WAKEUP") || service.equals("WAKEUP"))
			service = "WAKEUP";
		else if (service.equals("SERVICE_EIWR") || service.equals("EIWR") || service.equals("EWORD"))
			service = "EWORD";
		else if (service.equals("SERVICE_IWR") || service.equals("WORD"))
			service = "WORD";
		else if (service.equals("SERVICE_DICTATION") || service.equals("DICTATION"))
			service = "DICTATION";
		else if (service.equals("SERVICE_WEB") || service.equals("WEB") || service.equals("SEARCH"))
			service = "WEB";
		else if (service.equals("SERVICE_LOCAL") || service.equals("LOCAL"))
			service = "LOCAL";
		else if (service.equals("SERVICE_KIDSAPP") || service.equals("KIDSAPP"))
			service = "KIDSAPP";
		else if (service.equals("SERVICE_TEST") || service.equals("TEST"))
			service = "TEST";
		else if (service.equals("KAKAO"))
			service = "KAKAO";
		else if (service.equals("LGUP_DICTATION"))
			service = "LGUP_DICTATION";
		else if (service.equals("LGUP_WORD"))
			service = "LGUP_WORD";
		else if (service.equals("LGUP_PHNNUM"))
			service = "LGUP_PHNNUM";

		mService = service;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public void setUserDict(String userDictStr) {
		mUserDict = userDictStr;
	}

	public void setUUID(String uuid) {
		mUUID = uuid;
	}

	public void setAPIKey(String key) {
		mApiKey = key;
	}

	public void setAPPKey(String key) {
		mKakaoAK = key;
	}

	/**
	 * Also sets mAuthType to 1, so a later setAuthType call overrides it.
	 */
	public void setKAheader(String str) {
		mKA = str;
		setAuthType(1);
		Log.d("tomas", "AuthType : " + 1 + ", KA header is set");
	}

	public void setAuthType(int authType) {
		mAuthType = authType;
	}

	public void setTimeout(int timeout) {
		this.mTimeout = timeout;
	}

	public void setPingpongDictPath(String path) {
		mPingpongDictPath = path;
	}

	public void setReserve1(String reserve) {
		mReserve1 = reserve;
	}

	public void setReserve2(String reserve) {
		mReserve2 = reserve;
	}

	public void setReserve3(String reserve) {
		mReserve3 = reserve;
	}

	public void setReserve4(String reserve) {
		mReserve4 = reserve;
	}

	public void setReserve5(String reserve) {
		mReserve5 = reserve;
	}

	public void setReserve6(String reserve) {
		mReserve6 = reserve;
	}

	public void setReserve7(String reserve) {
		mReserve7 = reserve;
	}

	public void setReserve8(String reserve) {
		mReserve8 = reserve;
	}

	public void setReserve9(String reserve) {
		mReserve9 = reserve;
	}

	public void setReserve10(String reserve) {
		mReserve10 = reserve;
	}

	public void setPingpongConfPath(String path) {
		mPingpongConfPath = path;
	}

	public void setPingpongConfFlag(int flag) {
		mPingpongConfFlag = flag;
	}

	public void setRecordingPath(String recordingPath) {
		Log.d(TAG, "setRecordingPath() - recordingPath : " + recordingPath);

		// A failure to create the directory is only logged; the path is stored regardless.
		File recordingPathFile = new File(recordingPath);
		if (recordingPathFile.exists() == false) {
			if (recordingPathFile.mkdirs() == false) {
				Log.d(TAG, "setRecordingPath() - create directory failed");
			}
		}

		mRecordingPath = recordingPath;
	}

	public void setRecordingFlag(int recordingFlag) {
		mRecordingFlag = recordingFlag;
	}

	public void setEncryptTextFlag(int encryptTextFlag) {
		mEncryptTextFlag = encryptTextFlag;
	}

	public void setNBest(String nBest) {
		mNBest = nBest;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
		// The rate is pushed to the reader manager immediately as well as stored.
		mSpeechReaderManager.setSamplingRate(mSampleRate);
	}

	public void setNBestConfCut(int nBestConfCut) {
		mNBestConfCut = nBestConfCut;
	}

	public void setRecordSpeechInterval(int interval) 	{
		mRecordSpeechInterval = interval;
	}

	public void setSendSpeechInterval(int interval) 	{
		mSendSpeechInterval = interval;
	}

	public void setRecognitionInterval(int interval) 	{
		mRecognitionInterval = interval;
	}


	/**
	 * Static and shared across instances. checkBluetoothAndInit captures these values before it
	 * changes audio routing.
	 */
	static int oldAudioMode;
	static int oldRingerMode;
	static boolean isSpeakerPhoneOn;

	/**
	 * With Bluetooth enabled, this saves the audio state, turns the speakerphone off and starts
	 * SCO routing. With Bluetooth disabled, it forces MODE_NORMAL and stops SCO. With no adapter
	 * at all, it only logs.
	 */
	public void checkBluetoothAndInit(){
		BluetoothAdapter mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBlueToothAdapter == null) {
			Log.d(TAG, "no bluetooth supported");
		} else {
			if (mBlueToothAdapter.isEnabled()) {
				AudioManager audioMgr = (AudioManager) mContextGet.getSystemService(Context.AUDIO_SERVICE);
				oldAudioMode = audioMgr.getMode();
				oldRingerMode = audioMgr.getRingerMode();
				isSpeakerPhoneOn = audioMgr.isSpeakerphoneOn();
				audioMgr.setSpeakerphoneOn(false);
				audioMgr.setBluetoothScoOn(true);
				audioMgr.startBluetoothSco();
			} else {
				AudioManager audioMgr = (AudioManager) mContextGet.getSystemService(Context.AUDIO_SERVICE);
				audioMgr.setMode(AudioManager.MODE_NORMAL);
				audioMgr.stopBluetoothSco();
				audioMgr.setBluetoothScoOn(false);
			}
		}
	}
	/**
	 * Reverses checkBluetoothAndInit. The speakerphone is restored from isSpeakerPhoneOn, which is
	 * false if the init method never ran with Bluetooth enabled.
	 */
	public void releaseBluetooth(){
		BluetoothAdapter mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBlueToothAdapter == null) {
			Log.d(TAG, "no bluetooth supported");
		} else {
			if (mBlueToothAdapter.isEnabled()) {
				AudioManager audioMgr = (AudioManager)mContextGet.getSystemService(Context.AUDIO_SERVICE);
				audioMgr.setSpeakerphoneOn(isSpeakerPhoneOn);
				audioMgr.setBluetoothScoOn(false);
				audioMgr.stopBluetoothSco();
			} else {
				AudioManager audioMgr = (AudioManager)mContextGet.getSystemService(Context.AUDIO_SERVICE);
				audioMgr.setMode(AudioManager.MODE_NORMAL);
				audioMgr.stopBluetoothSco();
				audioMgr.setBluetoothScoOn(false);
			}
		}
	}

	/**
	 * SpeechRecognizer 를 시작, 인식을 시작하기 위해 필요하다.
	 * @return 성공 시 true, 에러 발생 시 false
	 */
	public boolean startListening() {
		Log.d(TAG, "startListening()");

		try {
			Log.d(TAG, "startListening()" + mContextGet.getPackageName());
			// This lookup only feeds the log; the native start below fetches the PackageInfo
			// again.
			PackageInfo packageInfo = mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0);
			if(packageInfo != null){
				Log.d(TAG, "startListening() - mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
			}

			// Capture starts only after the native start returns true, so a failed start leaves
			// the reader idle and returns false.
			if (startListeningJNI(mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0))) {
				mSpeechReaderManager.start();
				return true;
			}else{
				Log.d(TAG, "startListening() - startListeningJNI: false");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "startListening() - NameNotFoundException");
		}

		return false;
	}

	/**
	 * SpeechRecognizer 를 중지한다.
	 * @return 성공 시 true, 에러 발생 시 false
	 */
	public boolean stopListening() {
		// Stops the native session only. The reader is stopped when handleOnEndPointDetect or
		// handleOnInactive runs.
		return stopListeningJNI();
	}

	/**
	 * SpeechRecognizer 의 모든 동작을 취소한다.
	 * @return 성공 시 true, 에러 발생 시 false
	 */
	public boolean cancel() {
		return cancelJNI();
	}

	/**
	 * SpeechRecognizer 가 종료되기까지 기다린다.
	 */
	public void join() {
		// Blocks in native code. finalizeLibrary calls it right after stopListening.
		joinJNI();
	}

	/**
	 * SpeechRecognizer 의 동작 상태를 조회한다.
	 * @return 동작 중 이면 true, 그렇지 않으면 false
	 */
	public boolean isRunning() {
		return isRunningJNI();
	}

	/**
	 * 현재 연결을 통해 송신된 데이터 크기를 조회한다.
	 * @return 송신된 데이터의 크기
	 */
	public int getSentDataSizeSession() {
		return getSentDataSizeSessionJNI();
	}

	/**
	 * 현재 연결을 통해 수신한 데이터 크기를 조회한다.
	 * @return 수신된 데이터의 크기
	 */
	public int getRecvDataSizeSession() {
		return getRecvDataSizeSessionJNI();
	}

	/**
	 * Stops capture, pauses 10 ms, then notifies onInactive. An interrupt during the pause is
	 * swallowed.
	 */
	private void handleOnInactive() {
		if(mSpeechReaderManager != null)
			mSpeechReaderManager.stop();
		Log.d("SpeechRecognizer", "handleOnInactive");
		try {
			Thread.sleep(10);
		} catch (java.lang.Exception e) {}

		if (mListener != null)
			mListener.onInactive();
	}

	/**
	 * Only logs. The listener's onReady comes from the reader manager's onStart instead.
	 */
	private void handleOnReady() {

		Log.d("SpeechRecognizer", "handleOnReady");
	}

	private void handleOnBeginPointDetect() {

		Log.d("SpeechRecognizer", "handleOnBeginPointDetect");
		if (mListener != null)
			mListener.onBeginPointDetect();
	}

	/**
	 * The listener is checked both here and at delivery, so clearing it between the two drops the
	 * event.
	 */
	private void handleOnEnergyChanged(int value) {
		if (mListener != null)
			mSpeechEventHandler.sendMessage(mSpeechEventHandler.obtainMessage(EVENT_ENERGY, value));
	}

	private void handleEventEnergy(int value) {
		if (mListener != null)
			mListener.onEnergyChanged(value);
	}

	private void handleOnPartialResult(String text) {
		if (mListener != null)
			mSpeechEventHandler.sendMessage(mSpeechEventHandler.obtainMessage(EVENT_PARTIAL, text));
	}

	private void handleEventPartial(String text) {
		if (mListener != null)
			mListener.onPartialResult(text);
	}

	/**
	 * Capture stops before onEndPointDetect, so no more buffers reach addSpeech afterwards.
	 */
	private void handleOnEndPointDetect() {
		Log.d("SpeechRecognizer", "handleOnEndPointDetect");
		if(mSpeechReaderManager != null)
			mSpeechReaderManager.stop();

		if (mListener != null)
			mListener.onEndPointDetect();
	}

	/**
	 * Calls the listener directly on the current thread rather than posting through the Handler.
	 */
	private void handleOnFinalResult(String[] results) {
		Log.d("SpeechRecognizer", "handleOnFinalResult");

		if (mListener != null)
			mListener.onFinalResult(results);
	}

	private void handleOnFinalResultConf(String[] results, int[] conf) {
		Log.d("SpeechRecognizer", "handleOnFinalResultConf");

		FinalResultConf fr = new FinalResultConf();
		fr.texts = results;
		fr.intAryConf = conf;

		if (mListener != null) {
			// Concatenating arrays logs their identity strings, not their contents.
			Log.d("SpeechRecognizer", "Final Result - texts: " + results + ", confidences: " + conf);
			mSpeechEventHandler.sendMessage(mSpeechEventHandler.obtainMessage(EVENT_FINAL, fr));
		}

	}

	/**
	 * Unpacks the holder on the Handler's thread and passes both arrays on unchanged.
	 */
	private void handleEventFinal(FinalResultConf fr) {
		String[] results = fr.texts;
		int	[] conf = fr.intAryConf;

		if (mListener != null)
			mListener.onFinalResultConf(results, conf);
	}

	/**
	 * Cancels the reader rather than stopping it, then reports the code and message to the
	 * listener.
	 */
	private void handleOnError(int err_code, String err_msg) {
		Log.d("SpeechRecognizer", "handleOnError - ["  + err_code + "] " + err_msg);

		if(mSpeechReaderManager != null)
			mSpeechReaderManager.cancel();

		if (mListener != null)
			mListener.onError(err_code, err_msg);
	}

	/**
	 * Logs, then asks the native side to send its logging data.
	 */
	public void sendSpeechLogging() {
		Log.d("SpeechRecognizer", "sending wakeup log");
		sendSpeechLoggingJNI();
	}
};
