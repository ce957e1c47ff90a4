/*
 * Turns a string into an encrypted token using a caller-supplied key string. Any cipher error is
 * logged and returns an empty string, so callers must treat "" as failure.
 */
package com.solronix.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, 키와 IV 는 키 문자열의 UTF-8 앞 16바이트(모자라면 0). 결과는 URL 에 그대로 넣을 수 있는 Base64(URL_SAFE, 패딩 없음).
 */
public class FineCrypto {

    public String encryptString(String key, String text) {
        try {
            // copyOf cuts longer keys to 16 bytes and pads shorter ones with zeros, so the key
            // always fits AES-128: "abc" becomes 3 bytes plus 13 zeros.
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the token on one line with no newline characters.
            return Base64.encodeToString(enc, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }
}
