package com.solronix.common;

public class OpenAPIConst {
    // T map SDK 앱 키 (원래 값은 트리에 없음, 다른 SDK 키처럼 자리표시 값)
    public static final String TAMP_SDK_APP_KEY = "YOUR_TMAP_APP_KEY";
}
