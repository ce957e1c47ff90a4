/*
 * Carries a network failure as either a numeric category from the ERROR_ constants or a server
 * FineError, along with a message. getMessage returns that stored message instead of the
 * superclass one. Each constructor sets only one of the two, so the other stays 0 or null.
 */
package com.solronix.network;

public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int ERROR_ALREADY_EXIST = 10008;
	public static final int ERROR_CLIENT = 10002;
	public static final int ERROR_CONNECT = 10007;
	public static final int ERROR_ENCODE = 10004;
	public static final int ERROR_IO = 10005;
	public static final int ERROR_JSON = 10006;
	public static final int ERROR_NO_ACTIVE_NETWORK = 10010;
	public static final int ERROR_PARAMETER = 10009;
	public static final int ERROR_RESPONSE = 10003;
	public static final int ERROR_SILENT = 10011;
	public static final int ERROR_URL = 10001;

	private FineError fineError;
	/**
	 * Left at 0 when the exception is built from a FineError.
	 */
	int code;
	String message;

	public NetworkException(FineError fineError, String message) {
		super();
		this.fineError = fineError;
		this.message = message;
	}

	public NetworkException(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}


	public FineError getFineError() {
		return fineError;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * Server result codes, each with display text and a popup flag.
	 */
	public enum FineError {
		ERROR_FORMAT(100, "메시지 포맷 오류", false),
		ERROR_NOT_DEFINED(200, "정의되지 않은 서버 오류", false),
		ERROR_NOT_REGIST_NAVI(301, "등록된 내비게이션 없음", false),
		ERROR_DISCONNECT_NAVI(302, "등록된 내비게이션과 연결 끊김", false),
		ERROR_ABNORMAL_DATA(303, "비정상 데이터가 등록됨", false),
		ERROR_NO_DATA(304, "요청한 정보가 없음", false),
		ERROR_USER_CHANGE(305, "내비게이션에 새 휴대폰이 등록되어\n기존 휴대폰으로 주행정보 조회가\n불가능 합니다.", true),
		ERROR_GET_MAC_ADDRESS(1000, "사용자 정보를 가져오지 못했습니다.\n잠시 후 다시 시도해 주십시오.", false)
		;

		public int code;
		public String message;
		public boolean isPopup;

		private FineError(int code, String message, boolean isPopup) {
			this.code = code;
			this.message = message;
			this.isPopup = isPopup;
		}

		/**
		 * Scans the constants in order and returns null for an unlisted code such as 999. A
		 * NetworkException built from that null has neither a FineError nor a nonzero code.
		 */
		public static FineError getFineError(int code) {
			for (FineError fineError : values()) { 
				if (fineError.code == code)
					return fineError;
			}
			return null;
		}
	}
}
