// Stand-in for Naver's MACManager URL signing: the app never initialises a key, so the URL goes out unchanged.
package com.naver.api.security.client;

public class MACManager {
    public static String getEncryptUrl(String url) {
        return url;
    }
}
