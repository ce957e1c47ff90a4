package com.priveno.speech.tts;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.priveno.speech.util.LibraryLoader;

/**
 * <h1>TextToSpeech 클래스</h1>
 * <ul>
 * <li>[용 도] SDS 클라이언트에서 구현할 TextToSpeech기능의 기본적인 장치  </li>
 * <li>[기 능] TextToSpeech기능의 제공 </li>
 * </ul>
 * @see com.priveno.speech.tts.SpeechWriter
 */
public class TextToSpeech {
	private static final String TAG = "TextToSpeech";
	private static boolean   isLibraryLoaded 	= false;	///< dynamic library loaded 되었는지 여부
	/**
	 * This is shared by all instances and is set only through initializeLibrary() with a non-null
	 * context.
	 */
	private static Context   mContextGet 		= null;

	/**
	 * This is the single shared instance. finalizeLibrary() only acts on this one.
	 */
	private static TextToSpeech mSavedTextToSpeech  = null;
    /**
     * The same manager is reused for every session of this instance.
     */
    private SpeechWriterManager mSpeechWriterManager = new SpeechWriterManager();
    private SpeechWriter        mSpeechWriter;

	/**
	 * <ul>
	 * <li> [용 도] run 함수에서 호출할 Listener </li>
	 * <li> [기 능] TextToSpeech 이벤트 처리  </li>
	 * </ul>
	 */
	public interface Listener {
		void onInactive();
		void onError(int error, String errorMessage);
	}

	private String mHost 		= "";			///< TextToSpeech에서 접속을 시도할 host str.
	private int    mPort 		= 0;			///< TextToSpeech에서 접속을 시도할 port no.
	private int    mTimeout 	= 5000; 		///< 접속 또는 I/O 시 Timeout millisec. Default 5000msec
	private String mApiKey 		= "unknown"; 	///< HTTP 통신에 필요한 API key
	private String mAppID 		= "unknown";	///< HTTP 통신에 필요한 APP 아이디
	private String mAppKey 		= "unknown";	///< App Key
	private String mLanguage 	= "ko_KR";		///< TextToSpeech에서 사용할 언어 \n\n ko_KR : Korean \n en_US : English
	private String mEncoding 	= "SPEEX";		///< TextToSpeech 방법으로 현재는 SPEEX, VORBIS가 가능함.
	private String mService 	= "TTS";		///< HTTP 통신에 필요한 Service 종류
	private String mUUID 		= "unknown";	///< HTTP 통신에 필요한 USER/일련번호
	private String mModel 		= Build.HARDWARE;
	private String mOS 			= "Android-" + Build.VERSION.RELEASE;

	private String mSpeechText 			= "";			///< Server로 보낼 말할 텍스트
	private String mSpeechVoice 		= "WOMAN_READ_CALM"; 	///< Server로 보낼 음성의 종류
	private double 	mSpeechSpeed 		= 1.0;			///< Server로 보낼 음성의 빠르기 default : 1.0
	private double 	mSpeechVolume 		= -1;			///< Server로 보낼 음성의 크기 default : -1
	private String mSpeechStyle 		= "READ";		///< "READ" : 책설화채 / "DIALOG" : 대화체

	private String mReserve1 = "";
	private String mReserve2 = "";
	private String mReserve3 = "";
	private String mReserve4 = "";
	private String mReserve5 = "";
	private String mReserve6 = "";
	private String mReserve7 = "";
	private String mReserve8 = "";
	private String mReserve9 = "";
	private String mReserve10 = "";
	
	private String mKakaoAK 			= "";			///< App key
	private String mKA 	 				= "";

	private int mAuthType               = 0;             //0: API Key 트래픽 1: VSS3 Tracker
	private int mEncryptTextFlag 		= 0;            //0:text not encrypted(cleartext) 1:text encrypted
	private int mPronMethod 			= 0;            // 0:모든 문장 pron, 1:source.intent로 입력한 발화의 문장만 pron
	private String mAveoConfPath		= "";           // For testing

	/**
	 * <ul>
	 * <li> [용 도] VR Server 종류 </li>
	 * <li> [기 능] VR Server 종류 제공  </li>
	 * </ul>
	 */
	public class Server {
		static public final String DEFAULT_HOST = "websrch.voice.search.example";
		static public final String NEWS_HOST  = "v2.voice.search.example";
		static public final String DEV_HOST   = "asrtest4.dev.example";
		static public final int DEFAULT_PORT  = 30000;
	}

	/**
	 * <ul>
	 * <li> [용 도] 음성 입력 언어  </li>
	 * <li> [기 능] TextToSpeech를 위한 음성의 언어 선택  </li>
	 * </ul>
	 */
	public class Language {
		static public final String LANGUAGE_KO = "ko_KR";
		static public final String LANGUAGE_EN = "en_US";
	}

	/**
	 * <ul>
	 * <li> [용 도] 음성 Encoding 방법  </li>
	 * <li> [기 능] TextToSpeech를 위한 음성 Encoding 방법 선택 </li>
	 * </ul>
	 */
	public class Encoding {
		static public final String SPEECH_SPEEX  = "SPEEX";
		static public final String SPEECH_VORBIS = "VORBIS";
	}

	public class SpeechMode {
		static public final String EMBEDDED       = "ETTS";
		static public final String NEWTONE_TALK_HTS = "TTS_HTS";
		static public final String NEWTONE_TALK_US  = "TTS_US";
	}

	public class SpeechVoice {
		static public final String MAN_DIALOG_BRIGHT     = "MAN_DIALOG_BRIGHT";
		static public final String MAN_READ_CALM    = "MAN_READ_CALM";
		static public final String WOMAN_DIALOG_BRIGHT     = "WOMAN_DIALOG_BRIGHT";
		static public final String WOMAN_READ_CALM    = "WOMAN_READ_CALM";
	}
	
	/**
	 * <ul>
	 * <li> [용 도] Error Code 종류 </li>
	 * <li> [기 능] 발생한 Error Code의 종류 제공  </li>
	 * </ul>
	 */
	public class ErrorCode {
		static public final int ERROR_NONE 		= 0;	///< 오류 없음
		static public final int ERROR_AUDIO 	= 1;	///< 오디오 오류
		static public final int ERROR_NETWORK 	= 2;    ///< 네트워크 오류
		static public final int ERROR_NETWORK_TIMEOUT = 3;    ///< 네트워크 타임아웃
		static public final int ERROR_NO_RESULT = 4;	///< 쿼리 결과 없음
		static public final int ERROR_CLIENT_INETRNAL = 5;	///< 클라이언트 내부 에러
		static public final int ERROR_SERVER_INTERNAL = 6;	///< 서버 내부 에러
		static public final int ERROR_SERVER_TIMEOUT = 7;	///< 서버 타임아웃
		static public final int ERROR_SERVER_AUTHENTICATION = 8; ///< 인증 실패
		static public final int ERROR_SERVER_SPEECH_TEXT_BAD   = 9; ///< 텍스트가 잘못된 경우 ( ex. 문자가 아닌 이진데이터 )
		static public final int ERROR_SERVER_SPEECH_TEXT_EXCESS = 10; ///< 입력 string이 긴 경우
		static public final int ERROR_SERVER_UNSUPPORT_SERVICE = 11; 	///< 서버에서 지원되지 않는 서비스인 경우
		static public final int ERROR_SERVER_USERDICT_EMPTY = 12; ///< 사용자 사전이 비어 있는 경우
		static public final int ERROR_SERVER_ALLOWED_REQUESTS_EXCESS = 13; ///< 허용된 요청 갯수를 초과하는 경우 -> Play Quota초과
		static public final int ERROR_SERVER_SPEECH_TEXT_FORBIDDEN = 14; ///< 금지된 단어가 포함된 경우
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 모듈의 Dynamic library loading </li>
	 * <li> [기 능] LibraryLoader를 통해 library loading </li>
	 * </ul>
	 * @param ctx Context class
	 * @return true DynamicLibrary loading success  <br> 
	 * false DynamicLibrary loading failure
	 * @remarks 호출주체 앱 \n
	 * App에서 시작할 때 호출하 library loading을 해야한다. event listener 등록 이전에 호출해서 디바이스 초기화가 완료가 완료되도록 한다.
	 * @see finalizeLibrary()
	 */
	static public boolean initializeLibrary(Context ctx) {
		// A non-null context is stored even when the library is already loaded. playTTS() and
		// checkBluetoothAndInit() dereference it, so this must be called first with a non-null
		// context.
		if(ctx != null) mContextGet = ctx;
		// Only success is remembered, so after a failure a later call tries loading again.
		if(isLibraryLoaded) return isLibraryLoaded;
		
		if(LibraryLoader.initializeLibrary()) {
			isLibraryLoaded = true;
			return true;
		} else return false;
		
		
	}
	
	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 모듈 정리 </li>
	 * <li> [기 능] 실행 중인 TextToSpeech가 있으면 취소하고 종료될 때까지 대기</li>
	 * </ul>
	 * @remarks 호출주체 앱 \n
	 * App 종료전에 호출하는 cleaning code
	 * @see initializeLibrary()
	 */
	static public void finalizeLibrary() {
		// Cancel and then join, so both the worker thread and the native session have ended before
		// returning.
		if(mSavedTextToSpeech != null && mSavedTextToSpeech.isRunning()) {
			mSavedTextToSpeech.cancel();
			mSavedTextToSpeech.join();
		}
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 모듈의 singlton instance 얻기 </li>
	 * <li> [기 능] TextToSpeech 객체의 생성 및 singlton instance의 refernece 반환</li>
	 * </ul>
	 * @return mSavedTextToSpeech : singlton reference of TextToSpeech
	 */
	static public TextToSpeech getInstance() {
		if(mSavedTextToSpeech == null)
			mSavedTextToSpeech = new TextToSpeech();

		// Each call replaces the writer with a new AndroidSpeechWriter, even on an existing
		// instance. The most recent getInstance call therefore decides where audio goes.
		mSavedTextToSpeech.mSpeechWriterManager.setAudioWriter(new AndroidSpeechWriter());
		return mSavedTextToSpeech;
	}

	static public TextToSpeech getInstance(SpeechWriter writer) {
		if(mSavedTextToSpeech == null)
			mSavedTextToSpeech = new TextToSpeech();

		// The writer is used as given. With null, the worker still runs its loop and its timing,
		// but writes nothing.
		mSavedTextToSpeech.mSpeechWriterManager.setAudioWriter(writer);
		return mSavedTextToSpeech;
	}
	
	static public native String getVersion();
	static public native String getSessionID();
	
	/**
	 * <ul>
	 * <li> [용 도] 접속할 TextToSpeech 서버의 host IP 및 port  </li>
	 * <li> [기 능] Server host IP 설과 Server port 설정 </li>
	 * </ul>
	 * @param host Server host IP
	 * @param port Server port number
	 * @remarks 필수로 설정해야하는 값
	 */
	public void setServer(String host, int port)
	{
		mHost = host;
		mPort = port;
	}

	/**
	 * <ul>
	 * <li> [용 도] Event listener 등록 </li>
	 * <li> [기 능] TextToSpeech 관련 event을 처리하기 위한 listner 등록</li>
	 * </ul>
	 * @param listener 실제 구현이 Overriding 된 listener
	 */
	public void setListener(Listener listener)
	{
		mListener = listener;
	}
	
	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech Service 종류 설정 </li>
	 * <li> [기 능] TextToSpeech 모드: Service 종류 설정</li>
	 * </ul>
	 * @param service Service type TextToSpeechtype 문자열
	 * @remarks 필수 설정값이며 최초 한번만 설정하는 것이 아니라 필요에따라 attribute값을 변경할 수 있음 \n
	 * @attention 만일 application에서 speech mode를 지정해 주지 않으면, default의 TTS로 설정되게 됨
	 * @see setReserve1(String reserve1), setReserve2(String reserve2)
	 */
	public void setService(String service)
	{
		mService = service;
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 언어 종류 설정 </li>
	 * <li> [기 능] TextToSpeech 언어 처리값 설정</li>
	 * </ul>
	 * @param language	TextToSpeech type 문자열
	 * @remarks 필수 설정값이며 최초 한번만 설정하는 것이 아니라 필요에따라 attribute값을 변경할 수 있음 \n
	 * @attention 만일 application에서 language를 지정해 주지 않으면, default의 ko_KR로 설정되게 됨
	 * @see setReserve1(String reserve1), setReserve2(String reserve2)
	 */
	public void setLanguage(String language)
	{
		mLanguage = language;
	}

	/**
	 * <ul>
	 * <li> [용 도] 생산일련 번호 set </li>
	 * <li> [기 능] 단말 고유의 식별이 가능한 값 설정</li>
	 * </ul>
	 * @param uuid 사용자의 고유번호 등 유니크한 string값
	 * @remarks 필수 설정값이며 최초 한번만 설정하는 것이 아니라 필요에따라 attribute값을 변경할 수 있음 \n
	 * @attention 만일 application에서 UUID를 지정해 주지 않으면, default의 "unknown"으로 설정되게 됨 
	 * @see setEncryptTextFlag(int encryptTextFlag), setReserve1(String reserve1), setReserve2(String reserve2)
	 */
	public void setUUID(String uuid)
	{
		mUUID = uuid;
	}

	/**
	 * <ul>
	 * <li> [용 도] API Key를 set </li>
	 * <li> [기 능] HTTP Connection을 위한 Authorization header의 APIKey(String) 생성자</li>
	 * </ul>
	 * @param apiKey API key
	 * @see setEncryptTextFlag(int encryptTextFlag), setReserve1(String reserve1), setReserve2(String reserve2)
	 */
	public void setAPIKey(String apiKey)
	{
		mApiKey = apiKey;
	}

	/**
	 * <ul>
	 * <li> [용 도] 연동에 필요한 APP KEY 설정 </li>
	 * <li> [기 능] 연동에 필요한 APP KEY</li>
	 * </ul>
	 * @param appKey App key
	 * @see setEncryptTextFlag(int encryptTextFlag), setReserve1(String reserve1), setReserve2(String reserve2)
	 */
	public void setAPPKey(String appKey)
	{
		mKakaoAK = appKey;
	}
	
	/**
	 * Setting this header also switches the auth type to 1. A later setAuthType(0) switches it
	 * back.
	 */
	public void setKAheader(String KAheader) {
		mKA = KAheader;
		setAuthType(1);
		Log.d("dev", "AuthType : 1");		
	}

	public void setAuthType(int authType) {
		mAuthType = authType;
	}
	
	/**
	 * <ul>
	 * <li> [용 도] HTTP에서 사용할 타임아웃을 설정 </li>
	 * <li> [기 능] 타임아웃 설정</li>
	 * </ul>
	 * @param timeout millisecond 단위의 timeout값
	 * @remarks 필수 설정값이며 타임아웃에 적당한 값을 설정 \n
	 * @attention 만일 application에서 timeout값을 지정해 주지 않으면, default의 5000msec로 설정 \n
	 * @see setEncryptTextFlag(int encryptTextFlag), setReserve1(String reserve1), setReserve2(String reserve2)
	 */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setSpeechText(String utteranceText) {
		mSpeechText = utteranceText;
	}

	public void setSpeechVoice(String utteranceVoice) {
		mSpeechVoice = utteranceVoice;
	}

	public void setSpeechSpeed(double utteranceSpeed) {
		mSpeechSpeed = utteranceSpeed;
	}

	public void setSpeechVolume(double utteranceVolume) {
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 시작 </li>
	 * <li> [기 능] Text를 보내서 출력 시킴</li>
	 * </ul>
	 * @return false인 경우
	 * @remarks Server에 접속하여 음성을 print 요청함 \n 
	 * @attention false인경우 이전 Session이 아직 실행 중이거나 요청이 실패한 경우
	 */
	public boolean playTTS() {
		
		// A new request is rejected while either the native session or the previous playback
		// thread is still active.
		if(isRunning()) return false;
		PackageInfo packaeInfo;
		Log.d(TAG," in makeTTSData()");
		try {
			
			// Throws a NullPointerException if initializeLibrary() never received a non-null
			// context.
			if ( mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0) !=null)
				Log.d(TAG,"playTTS() - " 
						+ "mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName()) ");
			
			packaeInfo = mContextGet.getPackageManager().getPackageInfo(mContextGet.getPackageName(), 0);
			if(makeTTSDataJNI(packaeInfo)) {
				Log.d(TAG," makeTTSDataJNI() true");
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives the same false result as a failed request.
			Log.d(TAG,"playTTS() - NameNotFoundException");
		}
		Log.d(TAG," makeTTSDataJNI() false");
		return false;
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 취소 </li>
	 * <li> [기 능] 진행중인 요청에 대해서 잘못된 요청이므로 취소해줌</li>
	 * </ul>
	 * @return false 취소 실패이거나 jni에서 취소 에러
	 * @remarks 진행 중인 TextToSpeech작업을 즉시 Canceling 완료되면 isRunning()이 false로 set됨 \n
	 * 즉 isRunning() == true, cancel(), join() 이런식으로 하면 한번에 다 처리하도록 함 \n
	 * join()은 Cancel이 잘처리 완료되었는가를 확인 \n
	 * cancel()을 수행하여도 바로 cancel이 되지 않을 수 있으므로, cancel()후에 isRunning()을 호출하면 동일한 쓰레드가 돔
	 * @see join(), isRunning()
	 */
	public boolean cancel() {
		Log.d(TAG, "TextToSpeech.cancel()");
		if(mSpeechWriterManager != null) {
			// stop() blocks until the worker exits, including its 300 ms of trailing silence,
			// before the native side is cancelled.
			mSpeechWriterManager.stop();
		}
		return cancelJNI();
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 종료 대기 </li>
	 * <li> [기 능] 인식요청에 따른 결과 메시지 처리 후 결과 메시지 반환 </li>
	 * </ul>
	 * @remarks 진행 중인 TextToSpeech작업이 완료되거나 cancel()에 의해서 종료될 때까지 대기 \n
	 * 즉 isRunning() == true, cancel(), join() 이런식으로 하면 한번에 다 처리하도록 함 \n
	 * join()은 Cancel이 잘처리 완료되었는가를 확인 \n
	 * cancel()을 수행하여도 바로 cancel이 되지 않을 수 있으므로, cancel()후에 isRunning()를 호출하면 동일한 쓰레드가 돔 \n
	 * @see cancel(), isRunning()
	 */
	public void join() {
		if(mSpeechWriterManager != null) {
			// Waits for playback to end first, then for the native session.
			mSpeechWriterManager.join();
		}
		joinJNI();
	}

	/**
	 * <ul>
	 * <li> [용 도] TextToSpeech 실행 여부 </li>
	 * <li> [기 능] native 쪽 실행 상태와 음성 출력 쓰레드의 실행 상태를 확인</li>
	 * </ul>
	 * @return  true TextToSpeech 진행중 <br> 
	 *  false TextToSpeech 진행중이 아님
	 * @remarks 호출주체 TextToSpeech 또는 앱 \n
	 * 만일 application에서 isRunning()가 true 일때 playTTS()함수를 호출하면 fail \n
	 * 즉 isRunning() == true, cancel(), join() 이런식으로 하면 한번에 다 처리하도록 함 \n
	 * join()은 Cancel이 잘처리 완료되었는가를 확인 \n
	 * cancel()을 수행하여도 바로 cancel이 되지 않을 수 있으므로, cancel()후에 isRunning()를 호출하면 그 전쓰레드의 running 상태임
	 * @see cancel(), join()
	 */
	public boolean isRunning() {
		if(mSpeechWriterManager != null) {
			// The native side can finish while queued audio is still playing, so both states are
			// checked.
			return isRunningJNI() || mSpeechWriterManager.isRunning();
		}
		return isRunningJNI();
	}

	public int getSentDataSizeSession() {
		return getSentDataSizeSessionJNI();
	}

	public int getRecvDataSizeSession() {
		return getRecvDataSizeSessionJNI();
	}

	private native boolean makeTTSDataJNI(PackageInfo packageInfo);

	private native boolean cancelJNI();

	private native void joinJNI();

	private native int getSentDataSizeSessionJNI();
	private native int getRecvDataSizeSessionJNI();

	private native boolean isRunningJNI();
	/**
	 * With no listener set, inactive and error events are dropped.
	 */
	private Listener mListener = null;

	public void checkBluetoothAndInit() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Below API level 23 (M), nothing is changed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mBluetoothAdapter == null) {
				// no bluetooth supported
				Log.d(TAG, "no bluetooth supported");
			} else if (mBluetoothAdapter.isEnabled()) {
				// if bluetooth enabled
				AudioManager audioManager = (AudioManager) mContextGet.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setSpeakerphoneOn(false);
				// Routes audio over Bluetooth SCO in call mode. The branch below undoes these
				// steps in reverse order.
				audioManager.setBluetoothScoOn(true);
				audioManager.startBluetoothSco();
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				// if bluetooth not enabled
				AudioManager audioManager = (AudioManager) mContextGet.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.stopBluetoothSco();
				audioManager.setBluetoothScoOn(false);
			}
		}
	}
	
	private void handleOnTTSFileLocation(String localPath) {
	}

	/**
	 * Blocks until the worker exits, which needs setIsSpeechEnd(true) or stop() first. Only then
	 * is the listener told.
	 */
	private void handleOnInactive() {
		if(mSpeechWriterManager != null) {
			mSpeechWriterManager.join();
		}
		if(mListener != null) mListener.onInactive();
	}
	
	private void handleOnReady() {
		// start() clears the end flag, and it is ignored while a previous thread is still held.
		mSpeechWriterManager.start();
	}
	
	/**
	 * sampleRate is not used. AndroidSpeechWriter plays every block at 16000 Hz.
	 */
	private void handleOnSpeech(short[] speech, int sampleRate) {
		if(mSpeechWriterManager != null)
			mSpeechWriterManager.addSpeech(speech);
	}
	
	private void handleOnSpeechEnd() {
		// After this, the worker exits as soon as its queue runs empty.
		if(mSpeechWriterManager != null)
			mSpeechWriterManager.setIsSpeechEnd(true);
	}

	private void handleOnError(int error, String errorMessage) {
		// Playback is stopped and joined before onError, so no audio is still playing when the
		// listener runs.
		if(mSpeechWriterManager != null) {
			mSpeechWriterManager.stop();
			mSpeechWriterManager.join();
		}

		if(mListener != null) mListener.onError(error, errorMessage);
	}

	public void setSpeechStyle(String speechStyle)
	{
	}
	public void setReserve1(String reservedTTS) {
		this.mReserve1 = reservedTTS;
	}

	public void setReserve2(String reservedTTS) {
		this.mReserve2 = reservedTTS;
	}

	public void setReserve3(String reservedTTS) {
		this.mReserve3 = reservedTTS;
	}

	public void setReserve4(String reservedTTS) {
		this.mReserve4 = reservedTTS;
	}

	public void setReserve5(String reservedTTS) {
		this.mReserve5 = reservedTTS;
	}
	public void setReserve6(String reservedTTS) {
		this.mReserve6 = reservedTTS;
	}

	public void setReserve7(String reservedTTS) {
		this.mReserve7 = reservedTTS;
	}

	public void setReserve8(String reservedTTS) {
		this.mReserve8 = reservedTTS;
	}

	public void setReserve9(String reservedTTS) {
		this.mReserve9 = reservedTTS;
	}

	public void setReserve10(String reservedTTS) {
		this.mReserve10 = reservedTTS;
	}

	public void setEncryptTextFlag(int flag) {
		this.mEncryptTextFlag = flag;
	}

	public void setPronMethod(int flag) {
		this.mPronMethod = flag;
	}

	public void setAveoConfPath(String flag) {
		this.mAveoConfPath = flag;
	}

}
