/*
 * Reformats one stored number into dashed Korean domestic form. getParsedPhoneNum keeps only
 * digits and '+', turns +82 into a leading 0, then splits the number into area code, middle part
 * and last four digits.
 */
package com.solronix.common;

/**
 * 수신 번호를 TTS 가 전화번호로 읽도록 국내 형식으로 나눈다. 예: "+821012345678" -> "010-1234-5678", "0212345678" -> "02-1234-5678".
 */
public class PhoneNumberParser {
    private final String mNumber;

    public PhoneNumberParser(String number) {
        mNumber = number;
    }

    public String getParsedPhoneNum() {
        String n = mNumber.replaceAll("[^0-9+]", "");
        if (n.startsWith("+82")) n = "0" + n.substring(3);
        n = n.replace("+", "");
        int len = n.length();
        // 대표번호 1588-0000
        if (len == 8 && n.startsWith("1")) return n.substring(0, 4) + "-" + n.substring(4);
        int area = n.startsWith("02") ? 2 : 3;
        if (!n.startsWith("0") || len < area + 7 || len > area + 8) return n;
        // The middle part takes what is left: for "0311234567", area is 3 and len is 10, so mid =
        // 10-3-4 = 3 and the result is 031-123-4567. Numbers outside the checked lengths come back
        // as plain digits.
        int mid = len - area - 4;
        return n.substring(0, area) + "-" + n.substring(area, area + mid) + "-" + n.substring(area + mid);
    }
}
