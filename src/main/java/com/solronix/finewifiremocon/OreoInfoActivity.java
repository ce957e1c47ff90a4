/*
 * Shows a yes/no popup explaining that the navigation device must use the name and password from
 * the phone's own hotspot settings. Both buttons close the activity. Only Yes writes false through
 * putOreoGuideMsgShow; No leaves the stored setting unchanged.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;

/**
 * Android 8.0 이상 핫스팟 안내 팝업. Yes turns the guide off for good, No just closes.
 */
public class OreoInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_yes_no);

        ((TextView) findViewById(R.id.textDesc)).setText("Android 8.0 이상에서는 앱이 핫스팟 이름과 비밀번호를 바꿀 수 없습니다. 내비게이션을 휴대폰 핫스팟 설정의 이름과 비밀번호로 연결해 주세요.\n이 안내를 다시 보지 않으시겠습니까?");

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataInstance.createInstance(getApplicationContext()).putOreoGuideMsgShow(false);
                finish();
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
