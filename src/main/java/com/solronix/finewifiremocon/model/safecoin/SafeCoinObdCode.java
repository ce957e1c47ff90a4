package com.solronix.finewifiremocon.model.safecoin;

import android.util.Log;

import java.io.Serializable;

public class SafeCoinObdCode implements Serializable {
    private static final long serialVersionUID = 1L;
    public int mErrCode;
    public String mErrValue;

    /**
     * The packed DTC value is decoded when the object is built.
     */
    public SafeCoinObdCode(int digit) {
        sortDiagCode(digit);
    }

    public void sortDiagCode(int digit) { //DTC code 처리에 대한 것
//        데이터를 받는 형태는 아래와 같습니다.
//        - 이진벡터 두 개 중 앞의 이진벡터 두자리가 P(Description:Powertrain,값:0)
//        C(Description:Chassis,값:1) B(Description:Body,값:2) U(Description:Network
//        Communication,값:3)를뜻하고,
//        나머지 14 이진벡터 값이 P, C, B, U 따라붙는 순수 값입니다.


        byte arDtcCode = (byte) ((digit & 0xC000) >> 14);
        // The top two bits give the category 0 to 3 (P, C, B, U), and the low 14 bits give the
        // code as four hex digits. For example, 0x4123 gives category 1 and "0123", shown as
        // "C0123".
        String dtcValue = String.format("%04X", (digit & 0x3FFF));
        // dtCode is used only in the log line.
        String dtCode = String.format("%04X", arDtcCode);

        Log.v("DTC", "Digit = " + digit + ", dtcValue == " + dtcValue + ", dtCode == " + dtCode);

        mErrValue = dtcValue;
        mErrCode = arDtcCode;
    }

    //obd diagcode 분류에 대한 설명
    public String getCodeDesc() {

        // Categories 4 to 6 never come from sortDiagCode, because its two-bit mask caps the value
        // at 3.
        if (mErrCode == 0) {
            return "파워트레인";
        } else if (mErrCode == 1) {
            return "섀시";
        } else if (mErrCode == 2) {
            return "바디";
        } else if (mErrCode == 3) {
            return "네트워크 통신";
        } else if (mErrCode == 4) { //무언가 custom code가 있기때문에
            return "냉각수 온도 이상";
        } else if (mErrCode == 5) {
            return "미션오일 온도 이상";
        } else if (mErrCode == 6) {
            return "배터리 전압 이상";
        } else
            return "정의안됨";

    }

    //obd diagcode 분류에 따른 코드 값
    public String getCodeValue() {

        if (mErrCode == 0) {
            return "P" + mErrValue;
        } else if (mErrCode == 1) {
            return "C" + mErrValue;
        } else if (mErrCode == 2) {
            return "B" + mErrValue;
        } else if (mErrCode == 3) {
            return "U" + mErrValue;
        } else if (mErrCode == 4) { //무언가 custom code가 있기때문에
            // These categories show "-" instead of a code. Unknown categories show the raw value.
            return "-";
        } else if (mErrCode == 5) {
            return "-";
        } else if (mErrCode == 6) {
            return "-";
        } else
            return mErrValue;
    }

}
