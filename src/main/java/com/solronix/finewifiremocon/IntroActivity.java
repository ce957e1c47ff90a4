/*
 * Runs the app's entry screen: it picks a date-dependent background, waits briefly, then checks
 * the system-write and runtime permissions before deciding whether to open MainActivity or walk
 * the user through welcome, terms, model-selection and result panels. All panels live in one
 * layout, and setViewMode shows exactly one of them, or none for MODE_INIT, and records the mode
 * in a static field. A Handler sequences the timed steps: HND_INIT runs the permission checks,
 * HND_WELCOME builds the welcome UI, and HND_FINISH stores the no-more-intro flag, starts
 * MainActivity and closes this screen. Agreement and model choices are written to DataInstance as
 * the user ticks boxes and picks list rows, and static helpers at the end classify a stored device
 * version and read two setting flags.
 */
package com.solronix.finewifiremocon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.common.FineUtil;
import com.solronix.common.PrefUtil;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.network.FirebaseEventAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Back presses are swallowed, so the user leaves this screen only through buttons, dialogs or the
 * handler's finish step.
 */
public class IntroActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    public static final String EXTRA_MODEL_NAME = "MODEL";
    public static final String EXTRA_TID = "TID";
    public static final int REQUEST_ENABLE_AP = 1;

    /**
     * Codes returned by checkSafetyCoinActivity, chosen from the stored default device version.
     */
    public static final int RESULT_OLD_SAFECOIN = 100;
    public static final int RESULT_NEW_SAFECOIN = 101;
    public static final int RESULT_FIRST_USE = 102;
    public static final int RESULT_SAFECOIN_GUIDE = 103;
    /**
     * 인트로 표시 시간(ms)
     */
    private static final int SHOW_INTRO_TIME = 1000;

    /**
     * Opened in an external viewer through FineUtil.openURL by the how-to button on welcome 2;
     * URL_DETAIL below is opened the same way by the detail button on welcome 4.
     */
    private final static String URL_HOWTO = "http://cdn.example/web/drive/howto.jpg";
    private final static String URL_DETAIL = "http://cdn.example/web/drive/detail.jpg";

    /**
     * 환영1 레이아웃
     */
    private RelativeLayout mrlWelcome1;
    private Button mbtnWel1_next;

    /**
     * 환영2 레이아웃
     */
    private RelativeLayout mrlWelcome2;
    private Button mbtnWel2_next;
    private Button mbtnWel2_select;
    private Button mbtnWel2_howto;
    private TextView mtvSsidPwd;

    /**
     * 환영3 레이아웃
     */
    private LinearLayout mllWelcome3;
    private Button mbtnWel3_back;

    /**
     * 환영4 레이아웃
     */
    private RelativeLayout mrlWelcome4;
    private FrameLayout mflWelcome4BoxLayout;
    private ImageView mivWel4Box;
    private TextView mtvWel4Err;
    private TextView mtvModelName;
    private Button mbtnWel4_prev;
    private Button mbtnWel4_done;
    private Button mbtnWel4_detail;

    /**
     * Sorry 레이아웃
     */
    private RelativeLayout mrlWelcomeSorry;
    private Button mbtnSorryPrev;
    private Button mbtnSorryDone;
    private TextView mtvSorryModelName;

    // 인트로 배경
    private ImageView mivIntroBg;

    // 모델의 index 값을 이용하여 관리함.
    private int mnModelIdx;
    /**
     * Display name of the picked list row, set together with mnModelIdx in the list click handler
     * and shown on the welcome 4 and sorry panels, so a model must be picked before either panel
     * is shown.
     */
    private String mstrModelName;
    /**
     * 디바이스 목록 리스트 adapter
     */
    private ArrayAdapter<String> mDeviceListAdapter;
    /**
     * 디바이스 리스트 뷰
     */
    private ListView mlvDevicelList;

    protected ArrayList<NaviInfo> naviInfoList;

    private Context mContext;
    /**
     * Set to true when one of the first seven list rows is picked; being static, it can be read
     * from other classes after this activity finishes.
     */
    public static boolean mbNewNavi;

    // Acceptance checkbox
    private CheckBox mcbAll, mcbAgree_Personal_1, mcbAgree_Personal_2, mcbAgree_Location, mcbAgree_Age14, mcbSel, mcbBenefit, mcbNight;

    // Acceptance button
    private Button mbtnAgree, mbtnDisAgree;

    /**
     * Acceptance layout
     */
    private RelativeLayout mrlAgreement;
    /**
     * Looked up only when the agreement panel opens for a returning user, to retitle it as a
     * change notice.
     */
    private TextView mtvAgreementTitle;

    //----------------------------------------------------------------------
    // WebView
    // WebView를 이용한 약관 보여주기 위한 부분
    //----------------------------------------------------------------------
    private WebView mWebView;
    /**
     * Counts reload attempts made from onReceivedError; it starts at zero and nothing here resets
     * it.
     */
    protected int webViewLoadCount;
    //----------------------------------------------------------------------
    // -- End WebView --
    //----------------------------------------------------------------------

    //----------------------------------------------------------------------
    // 진입 모드 정리 함수
    //----------------------------------------------------------------------
    private static final int MODE_INIT = 0x00;
    /**
     * Panel modes handled by setViewMode; each non-initial mode makes exactly one panel visible.
     */
    private static final int MODE_WELCOME_1 = 0x01;
    private static final int MODE_WELCOME_2 = 0x02;
    private static final int MODE_WELCOME_3 = 0x03;
    private static final int MODE_WELCOME_4 = 0x04;
    private static final int MODE_AGREEMENT = 0x05;
    private static final int MODE_SORRY = 0x06;
    /**
     * Static, so the last mode outlives this instance; it is written only inside setViewMode.
     */
    private static int VIEW_MODE = MODE_INIT;

    //----------------------------------------------------------------------
    // -- End 진입 모드 정리 함수 --
    //----------------------------------------------------------------------

    /**
     * intro 화면에서 핸들러 이벤트 동작 정리
     */
    private static final int HND_FINISH = 0x00;
    private static final int HND_WELCOME = 0x01;
    private static final int HND_INIT = 0x02;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, the main thread, and all delayed steps below can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First step after the intro delay; on API 23 and up the system-write permission
                // is checked before any runtime permission, and below 23 the flow goes straight to
                // agreementCheck.
                case HND_INIT: {
                    try {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // android 6.0 이상
                            if (!Settings.System.canWrite(getApplicationContext())) {
                                // Without system-write access the dialog's OK button finishes this
                                // screen and opens the system screen for granting it, so the flow
                                // ends here and resumes only on a later launch.
                                showOpenPermissionAlertDialog("파인드라이브", "앱 사용을 위해, 휴대기기의 시스템 설정 수정에 대한 권한이 필요합니다. " + "시스템 설정화면으로 이동합니다.");
                            } else {
                                // Request permission.
                                checkPermissionsForAboveMarshmallow();
                            }
                        } else {
                            // below android 6.0
                            agreementCheck();
                        }
                    } catch (Exception e) {
                        // An exception here is only logged, and no later handler message is posted
                        // from this branch.
                        e.printStackTrace();
                    }
                }
                break;

                case HND_WELCOME: {
                    // Hiding everything first is safe before init_Welcome_UI because MODE_INIT
                    // touches only the panel layouts found in onCreate; init_Welcome_UI must then
                    // run before any mode that uses the views it binds.
                    setViewMode(MODE_INIT);
                    init_Welcome_UI();
                    setViewMode(MODE_WELCOME_1);
                }
                break;

                case HND_FINISH:
                {
                    // Storing this flag makes agreementCheck skip the welcome flow on later
                    // launches when no device is registered.
                    DataInstance.createInstance(getApplicationContext()).putNomoreIntro(true);
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Closing the intro means pressing back in MainActivity does not return here.
                    finish();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Routes the user once permissions are settled: an empty default TID with the intro never
     * finished goes to the welcome flow; otherwise a stored agreement goes to MainActivity after
     * one second, and a missing agreement opens the agreement panel in change-notice mode. For
     * example, a registered device with no stored agreement sets mb1702AgreementChecking and shows
     * MODE_AGREEMENT directly.
     */
    private void agreementCheck() {
        // An empty TID from Environment is treated as no registered device.
        if (new Environment(mContext).getDefaultDeviceTID().length() == 0) {
            // Remocon이 등록된게 없다?
            if (DataInstance.createInstance(getApplicationContext()).getNomoreIntro()) {
                // 다시 보지 않기 한 경우
                if(DataInstance.createInstance(getApplicationContext()).getAgreement1712())
                {
                    // Same one-second wait as SHOW_INTRO_TIME, so the intro background stays
                    // visible before MainActivity opens.
                    mHandler.sendEmptyMessageDelayed(HND_FINISH, 1000);
                }
                else
                {
                    // This flag makes the agreement panel retitle itself and makes the agree
                    // button jump to HND_FINISH instead of continuing to welcome 2, because this
                    // user has already been through the welcome flow.
                    mb1702AgreementChecking = true;
                    setViewMode(MODE_INIT);
                    init_Welcome_UI();
                    setViewMode(MODE_AGREEMENT);
                }
            } else {
                // A first run, or one where the intro was never finished, gets the full welcome
                // sequence after the intro delay.
                mHandler.sendEmptyMessageDelayed(HND_WELCOME, SHOW_INTRO_TIME);
            }
        } else {
            // Remocon registered
            if(DataInstance.createInstance(getApplicationContext()).getAgreement1712())
            {
                // With a device registered, the welcome flow is skipped whatever the no-more-intro
                // flag holds; only the agreement state decides between MainActivity and the
                // agreement panel.
                mHandler.sendEmptyMessageDelayed(HND_FINISH, 1000);
            }
            else
            {
                mb1702AgreementChecking = true;
                setViewMode(MODE_INIT);
                init_Welcome_UI();
                setViewMode(MODE_AGREEMENT);
            }
        }
    }

    /**
     * Static and assigned on every onCreate, so other classes can reach the analytics instance
     * once this screen has been created.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so listeners, dialogs and DataInstance calls made inside anonymous classes can
        // reach this activity.
        mContext = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // One layout holds the intro image and every panel; the panels are toggled by visibility
        // rather than replaced.
        setContentView(R.layout.intro);
        mivIntroBg = (ImageView) findViewById(R.id.intro_bg);
        mrlWelcome1 = (RelativeLayout) findViewById(R.id.intro_welcome1);
        mrlWelcome2 = (RelativeLayout) findViewById(R.id.intro_welcome2);
        mllWelcome3 = (LinearLayout) findViewById(R.id.intro_welcome3);
        mrlWelcome4 = (RelativeLayout) findViewById(R.id.intro_welcome4);
        mrlAgreement = (RelativeLayout) findViewById(R.id.intro_agrement);
        mflWelcome4BoxLayout = (FrameLayout) findViewById(R.id.intro_welcome4_box_layout);
        mrlWelcomeSorry = (RelativeLayout)findViewById(R.id.intro_welcome_sorry);

        mivWel4Box = (ImageView) findViewById(R.id.intro_welcome4_box);

        // 계절에 맞는 배경 처리를 위한 부분
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12 for the comparisons below.
        int nMonth = calendar.get(Calendar.MONTH) + 1;
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);

        Log.i(TAG, "Date : " + nMonth + "/" + nDay);
        // Every month and day range below sets an image; for example 16 September falls in the
        // 14–18 window and gets the holiday image, 20 September gets the fall image, and 22
        // December gets the Christmas image.
        if (1 == nMonth) {
            if (1 <= nDay && nDay <= 31) {
                mivIntroBg.setBackgroundResource(R.drawable.intro_happynewyear);
            }
        }
        else if (2 == nMonth) {
            if(6 <= nDay && nDay <= 10) {
                mivIntroBg.setBackgroundResource(R.drawable.intro_kor_happynewyear);
            }
            else {
                mivIntroBg.setBackgroundResource(R.drawable.intro_winter);
            }
        }
        else if (3 <= nMonth && nMonth <= 5) {
            mivIntroBg.setBackgroundResource(R.drawable.intro_spring);
        }
        else if (6 <= nMonth && nMonth <= 8) {
            mivIntroBg.setBackgroundResource(R.drawable.intro_summer);
        }
        else if (9 == nMonth) {
            if (14 <= nDay && nDay <= 18) {
                mivIntroBg.setBackgroundResource(R.drawable.intro_korthanksgivingday);
            }
            else {
                mivIntroBg.setBackgroundResource(R.drawable.intro_fall);
            }
        }
        else if (10 <= nMonth && nMonth <= 11) {
            mivIntroBg.setBackgroundResource(R.drawable.intro_fall);
        }
        else if (12 == nMonth) {
            if (1 <= nDay && nDay <= 19) {
                mivIntroBg.setBackgroundResource(R.drawable.intro_winter);
            }
            else if (20 <= nDay && nDay <= 25) {
                mivIntroBg.setBackgroundResource(R.drawable.intro_cristmas);
            }
            else if (26 <= nDay && nDay <= 31) {
                mivIntroBg.setBackgroundResource(R.drawable.intro_happynewyear);
            }
        }

        // Starts the chain: after SHOW_INTRO_TIME the handler runs HND_INIT, which leads to
        // agreementCheck either directly or after the permission dialogs.
        mHandler.sendEmptyMessageDelayed(HND_INIT, SHOW_INTRO_TIME);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Stores the mode and shows the matching panel, logging a Firebase screen view for every mode
     * except MODE_INIT. WELCOME_4 and SORRY read views bound in init_Welcome_UI and the model
     * fields set by the list, so they must not be reached before both have run.
     */
    private void setViewMode(int nMode)
    {
        VIEW_MODE = nMode;
        switch (VIEW_MODE) {
            case MODE_INIT:
                mrlWelcome1.setVisibility(View.GONE);
                mrlWelcome2.setVisibility(View.GONE);
                mllWelcome3.setVisibility(View.GONE);
                mrlWelcome4.setVisibility(View.GONE);
                mrlAgreement.setVisibility(View.GONE);
                mrlWelcomeSorry.setVisibility(View.GONE);
                break;

            case MODE_WELCOME_1:
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "A101000000", "환영합니다");

                mrlWelcome1.setVisibility(View.VISIBLE);
                mrlWelcome2.setVisibility(View.GONE);
                mllWelcome3.setVisibility(View.GONE);
                mrlWelcome4.setVisibility(View.GONE);
                mrlAgreement.setVisibility(View.GONE);
                mrlWelcomeSorry.setVisibility(View.GONE);

                break;

            case MODE_WELCOME_2:
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "A103000000", "내비게이션등록");

                mrlWelcome1.setVisibility(View.GONE);
                mrlWelcome2.setVisibility(View.VISIBLE);
                mllWelcome3.setVisibility(View.GONE);
                mrlWelcome4.setVisibility(View.GONE);
                mrlAgreement.setVisibility(View.GONE);
                mrlWelcomeSorry.setVisibility(View.GONE);
                break;

            case MODE_WELCOME_3:
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "A103010000", "모델선택");

                mrlWelcome1.setVisibility(View.GONE);
                mrlWelcome2.setVisibility(View.GONE);
                mllWelcome3.setVisibility(View.VISIBLE);
                mrlWelcome4.setVisibility(View.GONE);
                mrlAgreement.setVisibility(View.GONE);
                mrlWelcomeSorry.setVisibility(View.GONE);
                break;

            case MODE_WELCOME_4:
            {
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "A105000000", "감사합니다");


                mrlWelcome1.setVisibility(View.GONE);
                mrlWelcome2.setVisibility(View.GONE);
                mllWelcome3.setVisibility(View.GONE);
                mrlWelcome4.setVisibility(View.VISIBLE);
                mrlAgreement.setVisibility(View.GONE);
                mrlWelcomeSorry.setVisibility(View.GONE);

                // The auto-setup box is shown only for the first seven list rows (indices 0 to 6)
                // on API levels below 26, the same rows and condition for which the list handler
                // stores putSsidChange(true).
                mtvModelName.setText(mstrModelName);
                if(mnModelIdx <= 6 && Build.VERSION.SDK_INT < 26) {
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

                    WifiConfiguration wifiConf = null;
                    String oldWifiInfo = "";
                    try {
                        // The current hotspot configuration is read by looking up
                        // getWifiApConfiguration by name at runtime; if the lookup fails or
                        // returns null, the catch leaves oldWifiInfo empty, and wifiConf stays
                        // null when nothing was returned.
                        Method getWifiApConfiguration = wifiManager.getClass().getMethod("getWifiApConfiguration");
                        wifiConf = (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);
                        oldWifiInfo = ("기존 : " + wifiConf.SSID + " / " + wifiConf.preSharedKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        // getLine1Number can return null or an empty string, and it throws
                        // SecurityException without phone-state permission; that exception is
                        // caught below.
                        String strPhoneNumber = tm.getLine1Number();


                        // The proposed hotspot name and password come from the last four digits of
                        // the phone number. For "01012345678" the tail is "5678", so the name is
                        // the fixed prefix plus "5678" and the password is "56785678"; numbers
                        // shorter than eight characters take the error branch.
                        if (strPhoneNumber != null && strPhoneNumber.length() >= 8) {
                            // 전화번호 끝 4자리로 변경될 SSID / 비밀번호 표시
                            String tail = strPhoneNumber.substring(strPhoneNumber.length() - 4, strPhoneNumber.length());

                            String newSetSSID = ("변경 : SmartFine" + tail + " / " + tail + tail);

                            mtvSsidPwd.setText(oldWifiInfo + "\n" + newSetSSID);
                            mivWel4Box.setBackgroundResource(R.drawable.welcome4_box);

                            mtvWel4Err.setVisibility(View.INVISIBLE);
                            mtvSsidPwd.setVisibility(View.VISIBLE);
                            mbtnWel4_detail.setVisibility(View.VISIBLE);
                        } else {
                            // With no usable number the SSID change is recorded as off, and the
                            // error text shows the current hotspot credentials, or nothing if they
                            // could not be read.
                            DataInstance.createInstance(getApplicationContext()).putSsidChange(false);
                            mtvWel4Err.setText(wifiConf != null ? wifiConf.SSID + " / " + wifiConf.preSharedKey : "");


                            mivWel4Box.setBackgroundResource(R.drawable.welcome4_err_box);

                            mtvWel4Err.setVisibility(View.VISIBLE);
                            mtvSsidPwd.setVisibility(View.INVISIBLE);
                            mbtnWel4_detail.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        // If an exception is caught, the box's inner views keep whatever
                        // visibility they had before, while the box layout itself is still made
                        // visible just after.
                        e.printStackTrace();
                    }
                    // 이젠 무조건 VISIBLE
                    mflWelcome4BoxLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // 자동설정 부분 Hide
                    mflWelcome4BoxLayout.setVisibility(View.INVISIBLE);
                }

                break;
            }

            case MODE_AGREEMENT:
                // Only the returning-user path sets this flag, so first-run users see the layout's
                // own title.
                if(mb1702AgreementChecking)
                {
                    mtvAgreementTitle = findViewById(R.id.tv_agreement_title);
                    mtvAgreementTitle.setText("약관 변경 알림");
                }

                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "A102000000", "약관동의");

                mrlWelcome1.setVisibility(View.GONE);
                mrlWelcome2.setVisibility(View.GONE);
                mllWelcome3.setVisibility(View.GONE);
                mrlWelcome4.setVisibility(View.GONE);
                mrlAgreement.setVisibility(View.VISIBLE);
                mrlWelcomeSorry.setVisibility(View.GONE);
                break;

            // Reached from welcome 2 when one of the last two list rows was picked; it shows the
            // chosen name with a back button and a button that closes the app.
            case MODE_SORRY:
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "A104000000", "죄송합니다");

                mtvSorryModelName.setText(mstrModelName);

                mrlWelcome1.setVisibility(View.GONE);
                mrlWelcome2.setVisibility(View.GONE);
                mllWelcome3.setVisibility(View.GONE);
                mrlWelcome4.setVisibility(View.GONE);
                mrlAgreement.setVisibility(View.GONE);
                mrlWelcomeSorry.setVisibility(View.VISIBLE);
                break;
        }
    }

    //----------------------------------------------------------------------
    // Welcome UI 설정 부분
    //----------------------------------------------------------------------
    private void init_Welcome_UI() {
        // 뒤 배경을 미리 정리함.
        mivIntroBg.setBackgroundResource(R.drawable.bg_box);

        // Welcome 1
        mbtnWel1_next = (Button) findViewById(R.id.intro_welcome1_btn_next);
        // Binds every welcome and sorry control once, then builds the agreement controls and the
        // model list. Welcome 1 leads to the agreement panel, which on a first run continues to
        // welcome 2.
        mbtnWel1_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101000000", "환영합니다다음");
                setViewMode(MODE_AGREEMENT);
            }
        });

        // Welcome 2
        mbtnWel2_next = (Button) findViewById(R.id.intro_welcome2_btn_next);
        // Next stays disabled until the list handler enables it when a row is picked, so
        // mnModelIdx has been set before the rule below reads it.
        mbtnWel2_next.setEnabled(false);
        mbtnWel2_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the 29 list rows, indices 0 to 26 lead to welcome 4 and indices 27 and 28
                // lead to the sorry panel, because the bound is getCount() minus 2, which is 27.
                if(mDeviceListAdapter == null)
                {
                    // SORRY 모드로
                    setViewMode(MODE_SORRY);
                }
                // 목록의 마지막 두 항목(기타, 없음)은 SORRY 모드로
                if(mnModelIdx < mDeviceListAdapter.getCount() - 2)
                    setViewMode(MODE_WELCOME_4);
                else
                    setViewMode(MODE_SORRY);
            }
        });

        // Failures to open the how-to image are only logged, and the panel stays as it is.
        mbtnWel2_howto = (Button) findViewById(R.id.intro_welcome2_btn_howto);
        mbtnWel2_howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FineUtil.openURL(mContext, URL_HOWTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Welcome 3
        mbtnWel2_select = (Button) findViewById(R.id.intro_welcome2_btn_select);
        // Opens the model list; picking a row there returns to welcome 2 with the choice applied.
        mbtnWel2_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101070100", "모델선택");
                setViewMode(MODE_WELCOME_3);
            }
        });

        // back - Welcome 3
        mbtnWel3_back = (Button) findViewById(R.id.intro_welcome3_btn_prev);
        // Backing out of the list keeps any earlier selection and the enabled state of Next.
        mbtnWel3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewMode(MODE_WELCOME_2);
            }
        });

        // back - Welcome 4
        mbtnWel4_prev = (Button) findViewById(R.id.intro_welcome4_btn_prev);
        // Returning to welcome 2 lets the user pick another model, and the next visit to welcome 4
        // recomputes its box from the new index.
        mbtnWel4_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewMode(MODE_WELCOME_2);
            }
        });

        // Posted without delay; the handler stores the no-more-intro flag and opens MainActivity.
        mbtnWel4_done = (Button) findViewById(R.id.intro_welcome4_btn_done);
        mbtnWel4_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Goto Main
                mHandler.sendEmptyMessage(HND_FINISH);
            }
        });

        mbtnWel4_detail = (Button)findViewById(R.id.intro_welcome4_btn_detail);
        mbtnWel4_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FineUtil.openURL(mContext, URL_DETAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // These views are bound here rather than in onCreate, which is why welcome 4 and sorry can
        // only be shown after init_Welcome_UI.
        mtvModelName = (TextView) findViewById(R.id.intro_welcome4_model_name);
        mtvSsidPwd = (TextView) findViewById(R.id.intro_welcome4_ssid);
        mtvWel4Err = (TextView) findViewById(R.id.intro_welcome4_fail);

        mtvSorryModelName = (TextView)findViewById(R.id.intro_welcome_sorry_model_name);
        mbtnSorryPrev = (Button)findViewById(R.id.intro_welcome_sorry_btn_prev);
        mbtnSorryPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewMode(MODE_WELCOME_2);
            }
        });

        // Sorry
        mbtnSorryDone = (Button)findViewById(R.id.intro_welcome_sorry_btn_done);
        // Unlike the done button on welcome 4, this path does not store the no-more-intro flag, so
        // with no device registered the next launch starts the welcome flow again.
        mbtnSorryDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 종료
                finish();
            }
        });

        //웹뷰, 동의 체크 박스 관련 초기화
        init_AgreementUI();

        // ListView
        init_ListView();
    }
    //----------------------------------------------------------------------
    // -- End Welcome UI 설정 부분 --
    //----------------------------------------------------------------------


    //----------------------------------------------------------------------
    // 약관 동의 관련 설정 부분
    //----------------------------------------------------------------------
    private void init_AgreementUI() {
        // WebView -----------------------------------------
        mWebView = (WebView) findViewById(R.id.webAgreement);
        // JavaScript is enabled for the terms page, and the history and cache are cleared below so
        // each visit loads a fresh copy of the terms.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.clearHistory();
        mWebView.clearCache(true);
        // Each load error triggers another load while the counter is at most 3; the counter goes
        // 0, 1, 2, 3, 4, so up to four reloads follow the first attempt before retrying stops.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // 로드 실패 시 재시도
                if( webViewLoadCount <= 3 )
                {
                    webViewLoadCount++;
                    mWebView.loadUrl("http://terms.example:8196/terms/drive/terms.html");
                }
            }
        });
        // Initial load; errors from it and from the reloads all go through onReceivedError above.
        mWebView.loadUrl("http://terms.example:8196/terms/drive/terms.html");
        // -----------------------------------------------------------------------------------------------------------------
        // Checkbox 관련 처리
        // -----------------------------------------------------------------------------------------------------------------
        // 모두 동의
        mcbAll = (CheckBox) findViewById(R.id.check_allow_all);
        mcbAll.setClickable(true);
        // The select-all box drives all seven boxes, the agree button and both push flags
        // together. setChecked on the other boxes does not fire their click listeners, so their
        // side effects are applied here directly, and checkAgreement then recomputes the stored
        // agreement.
        mcbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101050000", "전체동의");
                if (mcbAll.isChecked()) {
                    mcbAgree_Personal_1.setChecked(true);
                    mcbAgree_Personal_2.setChecked(true);
                    mcbAgree_Location.setChecked(true);
                    mcbAgree_Age14.setChecked(true);
                    mcbSel.setChecked(true);
                    mcbBenefit.setChecked(true);
                    mcbNight.setChecked(true);

                    mbtnAgree.setEnabled(true);
                    mbtnAgree.setBackgroundResource(R.drawable.selector_popup_yes);

                    // 푸시 동의 상태도 변경
                    DataInstance.createInstance(mContext).setPushUseFlag(true);
                    DataInstance.createInstance(mContext).setPushNightUseFlag(true);
                } else {
                    mcbAgree_Personal_1.setChecked(false);
                    mcbAgree_Personal_2.setChecked(false);
                    mcbAgree_Location.setChecked(false);
                    mcbAgree_Age14.setChecked(false);

                    mcbSel.setChecked(false);
                    mcbBenefit.setChecked(false);
                    mcbNight.setChecked(false);
                    mbtnAgree.setEnabled(false);
                    mbtnAgree.setBackgroundResource(R.drawable.tap_off);

                    // 푸시 동의 상태도 변경
                    DataInstance.createInstance(mContext).setPushUseFlag(false);
                    DataInstance.createInstance(mContext).setPushNightUseFlag(false);
                }
                // Runs after the boxes are set so the stored agreement flag matches the four
                // required boxes.
                checkAgreement();
            }
        });
        // 개인정보 수집 및 이용동의
        mcbAgree_Personal_1 = (CheckBox) findViewById(R.id.check_am_personal_1);
        mcbAgree_Personal_1.setClickable(true);
        // Each required box re-derives both the agree button state and the select-all box from the
        // current ticks rather than from what it changed.
        mcbAgree_Personal_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101010000", "이용약관동의");
                checkAgreement();
                checkAllcheck();
            }
        });
        // 제3자 정보제공 동의
        mcbAgree_Personal_2 = (CheckBox) findViewById(R.id.check_am_personal_2);
        mcbAgree_Personal_2.setClickable(true);
        mcbAgree_Personal_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAgreement();
                checkAllcheck();
            }
        });
        // 위치기반서비스 이용약관 동의
        mcbAgree_Location = (CheckBox) findViewById(R.id.check_am_location);
        mcbAgree_Location.setClickable(true);
        mcbAgree_Location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAgreement();
                checkAllcheck();
            }
        });
        // 만 14세 이상 서비스 이용 동의
        mcbAgree_Age14 = (CheckBox) findViewById(R.id.check_am_age14);
        mcbAgree_Age14.setClickable(true);
        mcbAgree_Age14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAgreement();
                checkAllcheck();
            }
        });
        // 알림 수신 동의
        mcbSel = (CheckBox) findViewById(R.id.check_allow_push);
        mcbSel.setClickable(true);
        // Ticking notifications also ticks benefit and night but writes only the push flag,
        // leaving the stored night flag as it was; unticking clears both flags.
        mcbSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101020000", "알림수신동의");

                if (mcbSel.isChecked()) {
                    mcbBenefit.setChecked(true);
                    mcbNight.setChecked(true);
                    DataInstance.createInstance(mContext).setPushUseFlag(true);
                } else {
                    mcbBenefit.setChecked(false);
                    mcbNight.setChecked(false);
                    DataInstance.createInstance(mContext).setPushUseFlag(false);
                    DataInstance.createInstance(mContext).setPushNightUseFlag(false);
                }
                checkAllcheck();
            }
        });
        // 혜택알림 수신 동의
        mcbBenefit = (CheckBox) findViewById(R.id.check_allow_benefit);
        mcbBenefit.setClickable(true);
        // Benefit is tied to the notification box: ticking it ticks notifications, and unticking
        // it clears notifications, night and both stored flags.
        mcbBenefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101030000", "혜택알림수신동의");
                if (mcbBenefit.isChecked()) {
                    mcbSel.setChecked(true);
                    DataInstance.createInstance(mContext).setPushUseFlag(true);
                } else {
                    mcbSel.setChecked(false);
                    mcbNight.setChecked(false);
                    DataInstance.createInstance(mContext).setPushUseFlag(false);
                    DataInstance.createInstance(mContext).setPushNightUseFlag(false);
                }
                checkAllcheck();
            }
        });
        // 야간 수신 동의
        mcbNight = (CheckBox) findViewById(R.id.check_allow_night);
        mcbNight.setClickable(true);
        // Ticking night also ticks benefit and notifications but writes only the night flag;
        // unticking it clears only the night flag and leaves the other boxes ticked.
        mcbNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101040000", "야간수신동의");
                if (mcbNight.isChecked()) {
                    mcbBenefit.setChecked(true);
                    mcbSel.setChecked(true);
                    DataInstance.createInstance(mContext).setPushNightUseFlag(true);
                } else {
                    DataInstance.createInstance(mContext).setPushNightUseFlag(false);
                }
                checkAllcheck();
            }
        });

        // -----------------------------------------------------------------------------------------------------------------
        // Button 관련 처리
        // -----------------------------------------------------------------------------------------------------------------
        mbtnAgree = (Button) findViewById(R.id.intro_agreement_btn_yes);
        mbtnAgree.setClickable(true);
        mbtnAgree.setEnabled(false);
        // The button is enabled only when all four required boxes are ticked, whether through them
        // or through select-all. Its target depends on mb1702AgreementChecking: returning users go
        // straight to MainActivity, and first-run users go on to welcome 2.
        mbtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101070000", "약관동의다음");

                DataInstance.createInstance(getApplicationContext()).setAgreement1602(true);
                if(mb1702AgreementChecking)
                    mHandler.sendEmptyMessage(HND_FINISH);
                else
                    setViewMode(MODE_WELCOME_2);
            }
        });
        // Declining stores the agreement as false and closes the app, so the next launch goes
        // through agreementCheck and shows the agreement panel again.
        mbtnDisAgree = (Button) findViewById(R.id.intro_agreement_btn_no);
        mbtnDisAgree.setClickable(true);
        mbtnDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventAPI.sendFirebaseLogEventByButtonClick(getApplicationContext(), "0101060000", "약관동의취소");
                // 약관 체크하지 않으면 사용할 수 없음.
                DataInstance.createInstance(getApplicationContext()).setAgreement1712(false);
                finish();
            }
        });

        // -----------------------------------------------------------------------------------------------------------------
        // 위젯 초기화
        // -----------------------------------------------------------------------------------------------------------------
        mcbAll.setChecked(false);
        // These boxes start unticked, and the agree button was disabled above, so the user must
        // tick again on each visit to the panel.
        mcbAgree_Personal_1.setChecked(false);
        mcbSel.setChecked(false);
        mcbBenefit.setChecked(false);
        mcbNight.setChecked(false);
    }

    /**
     * Set by agreementCheck when a user who skips the welcome flow has no stored agreement; read
     * by the agreement panel's title and by the agree button.
     */
    private boolean mb1702AgreementChecking = false;

    // 개인정보 수집 및 이용동의, 제3자 정보제공 동의, 위치기반서비스 이용약관 동의, 만 14세 이상 서비스 이용 동의 확인
    private boolean checkAgreement() {
        // All four required boxes must be ticked; the result is stored through setAgreement1712 on
        // every call, so the last click decides the persisted value.
        if (mcbAgree_Personal_1.isChecked() && mcbAgree_Personal_2.isChecked() && mcbAgree_Location.isChecked() && mcbAgree_Age14.isChecked()) {
            mbtnAgree.setEnabled(true);
            mbtnAgree.setBackgroundResource(R.drawable.selector_popup_yes);
            DataInstance.createInstance(getApplicationContext()).setAgreement1712(true);
            return true;
        }
        else {
            DataInstance.createInstance(getApplicationContext()).setAgreement1712(false);
        }
        mbtnAgree.setEnabled(false);
        mbtnAgree.setBackgroundResource(R.drawable.tap_off);
        return false;
    }

    // 모두 동의 체크박스 동작시 처리로직
    private boolean checkAllcheck() {
        // The select-all box is ticked only when all seven boxes are ticked; for example,
        // unticking night alone clears select-all while the agree button stays enabled.
        if ((mcbAgree_Personal_1.isChecked() && mcbAgree_Personal_2.isChecked() && mcbAgree_Location.isChecked() && mcbAgree_Age14.isChecked())
            && (mcbSel.isChecked() && mcbBenefit.isChecked() && mcbNight.isChecked())) {
            mcbAll.setChecked(true);
            return true;
        }
        mcbAll.setChecked(false);
        return false;
    }
    //----------------------------------------------------------------------
    // -- End 약관 동의 관련 설정 부분 --
    //----------------------------------------------------------------------


    //----------------------------------------------------------------------
    // Welcome 3 레이아웃의 ListView 초기 설정
    //----------------------------------------------------------------------
    private void init_ListView() {
        // Builds the fixed model list. Row order matters because the click handler and welcome 2
        // use indices 6, 17 and the last two rows as thresholds.
        mlvDevicelList = (ListView) findViewById(R.id.intro_welcome3_list);
        mDeviceListAdapter = new ArrayAdapter<String>(this, R.layout.model_select_list_item);

        // 리스트에 넣는 순서가 중요함.(index 기반으로 참조)
        mDeviceListAdapter.add("BF MAX");
        mDeviceListAdapter.add("G1.0");
        mDeviceListAdapter.add("iQ IoT 1.0 시리즈");

        mDeviceListAdapter.add("iQ 3 시리즈");
        mDeviceListAdapter.add("iQ BLACK 3 시리즈");

        mDeviceListAdapter.add("BF700");
        mDeviceListAdapter.add("MONSTER 3/5/7");

        mDeviceListAdapter.add("BF700G");
        mDeviceListAdapter.add("BF700α");
        mDeviceListAdapter.add("BF700 new");
        mDeviceListAdapter.add("MONSTER 7 Truck 시리즈");
        mDeviceListAdapter.add("MONSTER 8 시리즈");

        mDeviceListAdapter.add("Q100 시리즈");
        mDeviceListAdapter.add("Q10");
        mDeviceListAdapter.add("iQ 5");
        mDeviceListAdapter.add("Q30 시리즈");

        mDeviceListAdapter.add("Q300 시리즈");
        mDeviceListAdapter.add("iQ 7 시리즈");
        mDeviceListAdapter.add("iQ 3D 9000 시리즈");
        mDeviceListAdapter.add("iQ 3D 7000 시리즈");

        mDeviceListAdapter.add("BF500/BF550");
        mDeviceListAdapter.add("BF500G/BF500G Digital");
        mDeviceListAdapter.add("BF600G");
        mDeviceListAdapter.add("BF300/BF300DR");

        mDeviceListAdapter.add("iQ 3D 5000 시리즈");
        mDeviceListAdapter.add("iQ 3D 3000 시리즈");
        mDeviceListAdapter.add("iQ 3D HD300");

        mDeviceListAdapter.add("기타 파인드라이브 내비게이션");
        mDeviceListAdapter.add("없음");

        mlvDevicelList.setAdapter(mDeviceListAdapter);
        mlvDevicelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Rows 0 to 6 mark a new-type device: on API levels below 26 the SSID change is
                // requested, mbNewNavi is set and BT support is stored as false.
                if (position <= 6) {
                    if (Build.VERSION.SDK_INT < 26) {
                        DataInstance.createInstance(getApplicationContext()).putSsidChange(true);
                    }
                    mbNewNavi = true;
                    DataInstance.createInstance(getApplicationContext()).putSupportBT(false);
                } else {
                    // Rows 7 to 17 store BT support as true, and rows 18 and up store it as false;
                    // all rows past 6 store the SSID change as off. For example, row 12 stores BT
                    // true and later shows welcome 4 without the auto-setup box.
                    if (position <= 17) {
                        // 무선 연결 비지원
                        DataInstance.createInstance(getApplicationContext()).putSupportBT(true);
                    } else {
                        DataInstance.createInstance(getApplicationContext()).putSupportBT(false);
                    }
                    DataInstance.createInstance(getApplicationContext()).putSsidChange(false);
                }
                // Index and name are saved together for welcome 4 and the sorry panel; the welcome
                // 2 Next button then routes on the index.
                mnModelIdx = position;
                mstrModelName = mDeviceListAdapter.getItem(position);
                mbtnWel2_select.setText(mstrModelName);
                mbtnWel2_next.setEnabled(true);
                mbtnWel2_next.setBackgroundResource(R.drawable.selector_popup_yes);

                // Picking a row returns to welcome 2 at once, with the select button relabelled
                // and Next enabled.
                setViewMode(MODE_WELCOME_2);
            }
        });
    }
    //----------------------------------------------------------------------
    // -- End Welcome 3 레이아웃의 ListView 초기 설정 --
    //----------------------------------------------------------------------

    // SafeCoin Check
    /**
     * 버전 체크 및 지원 가능한지 여부 체크
     *
     * @param context
     * @return RESULT_SAFECOIN_GUIDE : 버전 확인 불가, RESULT_NEW_SAFECOIN : 버전 400 이상, RESULT_OLD_SAFECOIN : 그 외
     */
    public synchronized static int checkSafetyCoinActivity(Context context) {
        // Static and synchronized on the class; the stored version string is reduced to an
        // integer, so "4.0.1" becomes 401 and gives RESULT_NEW_SAFECOIN, while "3.9" becomes 39
        // and gives RESULT_OLD_SAFECOIN.
        Environment strEnv = new Environment(context);
        int nVer = getVersionNum(strEnv.getDefaultDeviceVERSION());
        if (nVer == -1) {
            // 리스트 지원 안됨
            return RESULT_SAFECOIN_GUIDE;
        } else if (400 <= nVer)// 자동 실행을 기본으로 함.
        {
            return RESULT_NEW_SAFECOIN;
        }
        else {
            return RESULT_OLD_SAFECOIN;
        }
    }

    /**
     * Dots are removed before parsing, so version parts are concatenated rather than compared
     * field by field. Empty input, non-digit characters, an all-dot string that ends up empty, or
     * a number too large for int all return -1.
     */
    private static int getVersionNum(String strVer) {
        if (TextUtils.isEmpty(strVer)) {
            // -1의 경우 리스트가 지원안됨.
            return -1;
        }
        else {
            strVer = strVer.replaceAll("\\.", "").trim();
            if (TextUtils.isDigitsOnly(strVer)) {
                try {
                    return Integer.parseInt(strVer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }
    }

    public void showMessageAndFinish(String message) {
        // The dialog cannot be dismissed with back or an outside tap; its OK button reports
        // RESULT_CANCELED and closes this screen.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setCancelable(false);
        dlg.setMessage(message);
        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntroActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        dlg.show();
    }

    /**
     * dialog.cancel() fires the cancel listener below, so both buttons, as well as back or an
     * outside tap, end with RESULT_CANCELED and finish; the positive button first opens the
     * wireless settings screen.
     */
    public void showMessageAndGoSetting(String strMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(strMsg);
        builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intentSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intentSetting);
            }
        });
        builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                IntroActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.show();
    }

    /**
     * SAFECOIN_AUTO 설정값
     *
     * @return 저장된 값, 기본값 TRUE
     */
    public static boolean isSafeCoinAuto() {

        // Reads from the settings preference store; a missing key yields true. The next method
        // reads its own key the same way.
        PrefUtil pref = PrefUtil.getInstance(PrefUtil.PrefType.PREF_SETTING);
        return pref.getBoolean("SAFECOIN_AUTO", true);
    }

    /**
     * SAFECOIN_MANUAL_OLD 설정값
     *
     * @return 저장된 값, 기본값 TRUE
     */
    public static boolean isSafeCoinManuallyOld() {
        PrefUtil pref = PrefUtil.getInstance(PrefUtil.PrefType.PREF_SETTING);
        return pref.getBoolean("SAFECOIN_MANUAL_OLD", true);
    }

    //----------------------------------------------------------------------
    // Android M 대비 UI
    //----------------------------------------------------------------------
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * Filled by checkPermissionsForAboveMarshmallow and read later by the request dialog and the
     * result callback, so that call must come first.
     */
    ArrayList<String> permissionsToRequest;
    /**
     * Cleared and rebuilt on each permission result, then reused as the list for a repeat request.
     */
    ArrayList<String> permissionsRejected = new ArrayList<>();

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's own request.
     */
    private final static int ALL_PERMISSIONS_RESULT = 101;

    private void checkPermissionsForAboveMarshmallow() {

        // Appended to the field list; findUnAskedPermissions then keeps only those
        // checkSelfPermission does not report as granted, so the list actually requested can be
        // shorter than this one.
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.READ_CONTACTS);

        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        permissions.add(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
        permissions.add(Manifest.permission.DISABLE_KEYGUARD);
        permissions.add(Manifest.permission.NFC);
        permissions.add("android.permission.REORDER_TASKS");
        permissions.add(Manifest.permission.BLUETOOTH);
        permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        permissions.add(Manifest.permission.GET_ACCOUNTS);

        // 아직 허용되지 않은 권한 목록
        permissionsToRequest = findUnAskedPermissions(permissions);
        Log.e(TAG, "## permissionsToRequest.size() : " + permissionsToRequest.size());
        // The alert cannot be cancelled, so the user must press OK, which raises the system
        // request; its outcome arrives in onRequestPermissionsResult. An empty list skips straight
        // to agreementCheck.
        if (permissionsToRequest.size() > 0) {
            // 권한 리스트에 포함된게 있을 경우 처리
            // 필요 알럿 항목 추가
            showAlert(this, getString(R.string.permission_notice_title), getString(R.string.permission_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
                        }
                    }
                    , false);
        } else {
            // 이외엔 동일처리로 변경함
            agreementCheck();
        }
    }

    /**
     * Returns a raw list of the wanted permissions that hasPermission reports as not granted,
     * preserving their order.
     */
    private ArrayList findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList result = new ArrayList();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Below API 23 this returns true without checking, because runtime grants do not exist there.
     */
    private boolean hasPermission(String permission) {
        if (canAskPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e(TAG, "## " + permission + " : " + checkSelfPermission(permission));
                return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    private boolean canAskPermission() {
        // Greater than LOLLIPOP_MR1 means API 23 or higher, the same bound as the M check in
        // hasPermission.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Rejections are recomputed from permissionsToRequest with hasPermission rather than from
        // grantResults. If the system still allows a rationale for the first rejected permission,
        // the dialog's OK asks again; otherwise, for example after "don't ask again", the screen
        // finishes.
        switch (requestCode) {
            case ALL_PERMISSIONS_RESULT:
                Log.d(TAG, "onRequestPermissionsResult");
                permissionsRejected.clear();
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                            showMessageOKCancel("모든 권한을 허용해주세요.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                }
                            });
                            // Returning here leaves the intro showing; if the user presses cancel
                            // in this dialog, nothing else is scheduled.
                            return;
                        }
                    }
                    // 다시 묻지 못하면 권한 없이 들어가지 않고 화면을 닫는다.
                    finish();

                } else {
                    // 허용된 권한에 대한 처리 구현
                    Log.d(TAG, "No rejected permissions.");
                    agreementCheck();
                }

                break;
        }

    }

    /**
     * The single button uses the listener the caller passes in, and bCancelable decides whether
     * back or an outside tap can dismiss the dialog.
     */
    protected void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onClickListener, boolean bCancelable) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setPositiveButton("확인", onClickListener);
        alertDlg.setCancelable(bCancelable);
        alertDlg.setTitle(title);
        alertDlg.setMessage(message);
        alertDlg.show();
    }


    private void showOpenPermissionAlertDialog(String title, String message) {
        // Any earlier dialog is closed first, and the new one is kept in mAlertDialog so a later
        // call can close it.
        dissmissDialog();
        mAlertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The screen closes before the settings screen opens, so granting the permission
                // there does not return to this flow.
                finish();
                openAndroidPermissionsMenu();
            }
        }).setCancelable(false).show();
    }

    private void dissmissDialog() {
        // Null until the first permission dialog is shown.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    private void openAndroidPermissionsMenu() {
        Intent intentWriteSetting = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the write-settings page for this app instead of the general list.
        intentWriteSetting.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intentWriteSetting);
    }

    private AlertDialog mAlertDialog;
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(IntroActivity.this).setMessage(message).setPositiveButton("확인", okListener).setNegativeButton("취소", null).create().show();
    }

    /**
     * Left empty so back presses are ignored on every panel.
     */
    @Override
    public void onBackPressed() {
        // Block
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //----------------------------------------------------------------------
    // -- End Android M 대비 UI --
    //----------------------------------------------------------------------

}
