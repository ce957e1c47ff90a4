package com.solronix.finewifiremocon.wifi;

import android.text.TextUtils;

public class Wifi {
    private static final String TAG = "Wifi Connecter";

    /**
     * SSID 및 WEP Key와 같은 문자열 변수를 WifiConfiguration에 설정할때, 쌍 따옴표로 둘러싸인 문자열은 ASCII로,
     * 둘러싸이지 않은 문자열은 16진수로 취급한다. 이미 따옴표로 둘러싸인 문자열은 그대로 반환한다.
     *
     * @param string
     * @return String
     */
    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string))
            return "";

        final int lastPos = string.length() - 1;
        // lastPos > 0 needs at least two characters, so a lone quote is wrapped as three quotes.
        if (lastPos > 0 && (string.charAt(0) == '"' && string.charAt(lastPos) == '"'))
            return string;

        // For example, abc becomes "abc".
        return "\"" + string + "\"";
    }
}
