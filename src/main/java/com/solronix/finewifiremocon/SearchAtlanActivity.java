/*
 * Screen for searching places by typed, spoken or remembered keywords, with two modes chosen by
 * EXTRA_SEARCH_NOW. Every search path (the search key, a history tap, a voice result or a keyword
 * passed in the launching intent) strips spaces and ends in performSearchForName. In destination
 * mode, performSearchForName hands the keyword to MainActivity and closes the screen. Otherwise it
 * runs a place query through a Command, and onSuccess or onFail either opens
 * SearchAtlanResultActivity, shows a toast or retries. The keyword history from HistoryProvider
 * fills the list below the field, and the delete button switches that list into a multi-select
 * delete mode.
 */
package com.solronix.finewifiremocon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solronix.common.FineCrypto;
import com.solronix.common.FineUtil;
import com.solronix.common.NetworkClientSrv;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.EditTextEx;
import com.solronix.fineremocon.view.HistoryListView;
import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.model.atlan.SearchPlace;
import com.solronix.finewifiremocon.model.atlan.SearchPlaceDataFacade;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.solronix.utils.Logger;
import com.solronix.utils.STTUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CommandListener only for commandSearchPlaceData; commandRegister gets its own
 * anonymous listener in getFucKey, so onSuccess and onFail here never see the registration result.
 */
public class SearchAtlanActivity extends Activity implements View.OnClickListener, Command.CommandListener {
    /**
     * Initial keyword read in onCreate; init strips its spaces and searches at once if anything is
     * left.
     */
    public static final String EXTRA_VOICE_RET = "EXTRA_VOICE_RET";
    /**
     * Selects the mode stored in mbSearchNow; a missing extra defaults to false, which is the
     * place-search mode.
     */
    public static final String EXTRA_SEARCH_NOW = "EXTRA_SEARCH_NOW";

    private static final String TAG = SearchAtlanActivity.class.getSimpleName();
    /**
     * Set in each onCreate and never cleared here; it serves as the Context for toasts, location
     * lookup and intents, and it is what getInstance returns.
     */
    private static SearchAtlanActivity mInstance;
    private Button mbtnDel;
    private Button mbtnCancel;
    private Button mbtnSearch;
    private Button mbtnOk;
    private EditTextEx mEditText;
    private HistoryListView mHistoryListView;
    public TextView mtvSelected; // 선택한 개수
    private CheckBox mcbSelAll;
    private LinearLayout mInputLayout;
    private LinearLayout mSelectLayout;
    private LinearLayout mButtonLayout;
    private TextView mtvTitle;

    private STTUtil mSttUtil;
    private String mstrVoiceResult;
    /**
     * True sends the keyword to MainActivity.sendRemoconDest and finishes; false runs the place
     * query. It also picks the title and the analytics screen names.
     */
    private Boolean mbSearchNow;    // '이걸로 목적지를 설정 할것인가
    private static final int VOICE_REQUEST_CODE = 1000;
    /**
     * Request code for VoiceRecoActivity; onActivityResult keeps it apart from VOICE_REQUEST_CODE
     * and from the 0 used for the result screen.
     */
    public static int KAKAO_VOICE_REQ = 1001;

    private Command commandRegister;
    /**
     * Written by the commandRegister action and read in its onSuccess for the "SmartFineFUCKey"
     * field.
     */
    protected JSONObject registerResult; // REQF101 요청에 대한 결과

    private Command commandSearchPlaceData;
    /**
     * A single instance reused for every search, with its fields overwritten each time. When no
     * location is available, only isCurrentLocation is set to false, and curPosX and curPosY keep
     * their earlier values.
     */
    private SearchPlaceDataFacade.Parameter mParameterSearch = new SearchPlaceDataFacade.Parameter();
    /**
     * Filled by the search command's action, then read by onSuccess for ItemCnt and passed whole
     * to the result screen.
     */
    private SearchPlace mSearchPlaceData;
    private String reqMessge;
    private HistoryProvider mHistoryDBProvider;
    /**
     * onFail retries while mnRetryCnt is below this limit, so one search makes at most 6 requests:
     * the first plus 5 retries.
     */
    private static final int RETRY_MAX = 5;
    /**
     * Reset to 0 before every search the user starts, so earlier failures do not reduce the
     * retries left for a new keyword.
     */
    private int mnRetryCnt = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Intent intent = getIntent();
        mstrVoiceResult = intent.getStringExtra(EXTRA_VOICE_RET);
        mbSearchNow = intent.getBooleanExtra(EXTRA_SEARCH_NOW, false);

        // An EXTRA_TEXT string, such as text shared from another app, overrides EXTRA_VOICE_RET.
        Bundle bData = intent.getExtras();
        if (bData != null) {
            String strKeyword = bData.getString(Intent.EXTRA_TEXT);
            if (strKeyword != null) {
                mstrVoiceResult = strKeyword;
            }
        }

        // Registration is started before init. init may start a search right away when a keyword
        // arrived in the intent.
        getFucKey();
        init();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // One of four screen-view events is sent, chosen by mode and by whether the delete button
        // is visible. The button is visible in input state and hidden in delete mode.
        if (mbSearchNow) {
            if (mbtnDel.getVisibility() == View.VISIBLE) {
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B202000000", "목적지입력");
            } else {
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B202010000", "목적지입력삭제");
            }
        } else {
            if (mbtnDel.getVisibility() == View.VISIBLE) {
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B102000000", "통합검색");
            } else {
                FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B102010000", "통합검색삭제");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String strResult;
        ArrayList<String> listText;
        if (requestCode == VOICE_REQUEST_CODE) {
            if (data != null) {
                try {
                    // Only the first candidate is used, with all spaces removed, so "city hall"
                    // becomes "cityhall". If the list is absent, size() throws, and the catch
                    // below absorbs it.
                    listText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (listText.size() > 0) {
                        strResult = listText.get(0);
                        strResult = strResult.replaceAll(" ", "");
                        mstrVoiceResult = strResult;

                        // The literal text "null" is treated as no result, so it is neither shown
                        // nor searched.
                        if (!strResult.equals("null")) {
                            mEditText.setText(mstrVoiceResult);
                            mnRetryCnt = 0;
                            performSearchForName();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == KAKAO_VOICE_REQ) {
            if(data != null) {
                try {
                    // VoiceRecoActivity returns its candidates under its own extra key, and they
                    // are handled the same way as the platform recognizer's.
                    listText = data.getStringArrayListExtra(VoiceRecoActivity.EXTRA_KEY_RESULT_ARRAY);
                    if (listText.size() > 0) {
                        strResult = listText.get(0);
                        strResult = strResult.replaceAll(" ", "");
                        mstrVoiceResult = strResult;
                        if (!strResult.equals("null")) {
                            mEditText.setText(mstrVoiceResult);
                            mnRetryCnt = 0;
                            performSearchForName();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Voice input codes are excluded here, so only a cancel or first-user result coming back
        // from the result screen (request code 0) closes this screen and passes the same code on
        // to the caller.
        if (requestCode != VOICE_REQUEST_CODE && requestCode != KAKAO_VOICE_REQ
                && (resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER)) {
            setResult(resultCode);
            // onBackPressed finishes only when the history list is not in delete mode; otherwise
            // it just leaves delete mode.
            onBackPressed();
        }
    }

    private void init() {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_search_atlan);
        mtvTitle = (TextView) findViewById(R.id.tv_title);
        if (mbSearchNow) {
            mtvTitle.setText("목적지 입력");
        } else {
            mtvTitle.setText("통합 검색");
        }

        mHistoryDBProvider = HistoryProvider.getInstance(getApplicationContext());

        findViewById(R.id.btn_back).setOnClickListener(this);

        mEditText = (EditTextEx) findViewById(R.id.edit_destination_input);
        // The IME search action starts a fresh search. Returning false lets the default editor
        // handling run as well.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SafeCoinAPI.sendScreenIndex("00010200");
                    mnRetryCnt = 0;
                    performSearchForName();
                }

                return false;
            }
        });
        // Back released while the keyboard is up clears the field. Returning false lets the key
        // event carry on.
        mEditText.setOnKeyPreImeListener(new EditTextEx.OnKeyPreImeListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mEditText.setText("");
                }

                return false;
            }
        });
        // Every edit refilters the history list with the current text.
        mEditText.setOnTextChangeListener(new EditTextEx.OnTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence keyword, int start, int before, int count) {
                changeKeywordList(keyword.toString());
            }
        });
        // On touch down, the list is refreshed for the current text and the keyboard is requested.
        // Returning false keeps normal touch handling, such as cursor placement.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    String text = mEditText.getText().toString();
                    changeKeywordList(text);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                return false;
            }
        });
        mbtnDel = (Button) findViewById(R.id.btn_del);
        // Enters delete mode: the input row and this button are hidden, the list is reloaded in
        // delete mode, and the select and confirm rows are shown. Any exception is swallowed, and
        // the screen stays in whatever state it had reached.
        mbtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mbSearchNow) {
                        FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B202010000", "목적지입력삭제");
                    } else {
                        FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B102010000", "통합검색삭제");
                    }

                    mInputLayout.setVisibility(View.GONE);
                    mbtnDel.setVisibility(View.GONE);
                    hideSoftKeyboard();
                    Cursor tempCursor = mHistoryDBProvider.querySearchKeywordLike("");
                    mHistoryListView.setDeleteMode(true, tempCursor);
                    mInputLayout.setVisibility(View.GONE);
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mSelectLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }

            }
        });

        // These layouts are looked up after the listeners above that use them. This works because
        // those listeners run only on later clicks, after init has finished.
        mInputLayout = (LinearLayout) findViewById(R.id.layout_input);
        mSelectLayout = (LinearLayout) findViewById(R.id.layout_select);
        mButtonLayout = (LinearLayout) findViewById(R.id.layout_button);

        mbtnCancel = (Button) findViewById(R.id.btn_cancle);
        // Leaves delete mode without deleting anything, and resets select-all and the counter to
        // 0.
        mbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mbSearchNow) {
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B202000000", "목적지입력");
                } else {
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B102000000", "통합검색");
                }

                mInputLayout.setVisibility(View.VISIBLE);
                mbtnDel.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
                mSelectLayout.setVisibility(View.GONE);

                Cursor tempCursor = mHistoryDBProvider.querySearchKeywordLike("");
                mHistoryListView.setDeleteMode(false, tempCursor);
                mcbSelAll.setChecked(false);
                mtvSelected.setText("선택 " + 0);
            }
        });

        mbtnOk = (Button) findViewById(R.id.btn_ok);
        // Confirms the deletion and returns to input state.
        mbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mbSearchNow) {
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B202000000", "목적지입력");
                } else {
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B102000000", "통합검색");
                }

                mInputLayout.setVisibility(View.VISIBLE);
                mbtnDel.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.GONE);
                mSelectLayout.setVisibility(View.GONE);

                // With select-all on, the whole search history is deleted in one call and the list
                // is requeried. Otherwise deleteItems removes the checked rows, and a second query
                // gives the list the rows that remain.
                if(mHistoryListView.mbSelectAll) {
                    HistoryProvider provider = HistoryProvider.getInstance(getApplicationContext());
                    provider.deleteSearchHistoryAll();
                    changeKeywordList("");
                } else {
                    Cursor tempCursor = mHistoryDBProvider.querySearchKeywordLike("");
                    mHistoryListView.deleteItems(tempCursor);
                    tempCursor = mHistoryDBProvider.querySearchKeywordLike("");
                    mHistoryListView.setDeleteMode(false, tempCursor);
                }
                mcbSelAll.setChecked(false);
                mtvSelected.setText("선택 " + 0);
            }
        });

        mcbSelAll = (CheckBox) findViewById(R.id.check_delAll);
        // The checkbox's new state is passed on, together with a fresh history cursor, so the list
        // can mark or unmark every row.
        mcbSelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    mHistoryListView.setCheckAll(true, mHistoryDBProvider.querySearchKeywordLike(""));
                } else {
                    mHistoryListView.setCheckAll(false, mHistoryDBProvider.querySearchKeywordLike(""));
                }
            }
        });

        mtvSelected = (TextView) findViewById(R.id.tv_selected);

        mbtnSearch = (Button) findViewById(R.id.btn_voice_input);
        mbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeCoinAPI.sendScreenIndex("00010300");

                // From API 23 on, audio permission is checked at runtime. If it is missing, it is
                // requested with code 100 and recognition does not start on this tap. Below 23,
                // the permission is granted at install.
                if(Build.VERSION.SDK_INT >= 23) {
                    if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        String[] permission = {Manifest.permission.RECORD_AUDIO};
                        requestPermissions(permission, 100);
                    } else {
                        startKakaoVoice();
                    }
                } else {
                    startKakaoVoice();
                }
            }
        });

        mHistoryListView = (HistoryListView) findViewById(R.id.lv_input_history_view);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The adapter's item is a Cursor already moved to the tapped row; its KEYWORD
                // column becomes the new search text.
                Cursor tempCursor = (Cursor) adapterView.getAdapter().getItem(pos);

                String keyword = tempCursor.getString(tempCursor.getColumnIndex("KEYWORD"));

                mEditText.setText(keyword);
                mnRetryCnt = 0;
                performSearchForName();
            }
        });

        // Before any typing, the list is filled from the history query with an empty keyword.
        changeKeywordList("");

        if (mstrVoiceResult != null) {
            mstrVoiceResult = mstrVoiceResult.replaceAll(" ", "");
            // A keyword made only of spaces becomes empty after stripping and starts no search.
            if (mstrVoiceResult.length() > 0) {
                mEditText.setText(mstrVoiceResult);
                mnRetryCnt = 0;
                performSearchForName();
            }
        }
    }

    private void performSearchForName() {
        // The keyboard is hidden first so it does not cover the wait dialog, toast or next screen.
        hideSoftKeyboard();
        if (mEditText == null) {
            return;
        }
        String keyword = mEditText.getText().toString();
        // Spaces are removed before the search and before the keyword is stored, so "city hall" is
        // searched and saved as "cityhall".
        keyword = keyword.replaceAll(" ", "");
        if (keyword.length() > 0) {
            if (mbSearchNow) {
                // Without a MainActivity instance, nothing is sent and this screen stays open.
                if(MainActivity.getInstance() != null) {
                    // When PING_STATE is anything other than 3, a toast is shown, yet the keyword
                    // is still saved, sent and the screen closed.
                    if(NetworkClientSrv.PING_STATE != 3) {
                        Toast.makeText(mInstance, "내비게이션과 휴대폰을 연결하신 후 사용하시기 바랍니다.", Toast.LENGTH_SHORT).show();
                    }
                    mHistoryDBProvider.inertSearchKeyword(keyword);
                    MainActivity.getInstance().sendRemoconDest(keyword);
                    finish();
                }
            } else {
                // Current coordinates go into the query only when a location is returned.
                Utils.LocationItem currentLocationItem = Utils.getCurrentLocation(mInstance);
                if (currentLocationItem == null) {
                    mParameterSearch.isCurrentLocation = false;
                } else {
                    mParameterSearch.isCurrentLocation = true;
                    mParameterSearch.curPosX = currentLocationItem.nLongitude;
                    mParameterSearch.curPosY = currentLocationItem.nLatitude;
                }

                mParameterSearch.Keyword = keyword;
                // The stripped keyword is written back so the field shows exactly what was
                // searched.
                mEditText.setText(mParameterSearch.Keyword);
                mHistoryDBProvider.inertSearchKeyword(mParameterSearch.Keyword);
                mParameterSearch.Sort = 4;
                requestSearchPlace(mParameterSearch);
            }
        }
    }

    /**
     * The action stores the facade result in mSearchPlaceData. Any NetworkException is rethrown as
     * ERROR_SILENT with no message, so the outcome arrives through onFail and its retry logic. A
     * wait dialog with reqMessge is shown while the command runs.
     */
    private void requestSearchPlace(final SearchPlaceDataFacade.Parameter searchParameter) {
        reqMessge = " 검색중입니다. 잠시만 기다려 주십시오.";
        commandSearchPlaceData = new Command(this) {
            @Override
            public void doAction(Bundle bundle) throws NetworkException, JSONException {
                try {
                    mSearchPlaceData = SearchPlaceDataFacade.getInstance().get(searchParameter);
                } catch (NetworkException e) {
                    throw new NetworkException(NetworkException.ERROR_SILENT, null);
                }
            }
        }
                .showWaitDialog(true, reqMessge)
                .setOnCommandListener(this).start();
    }

    @Override
    public void onSuccess(Command command, Bundle bundle) {
        if (command == commandSearchPlaceData) {
            // ItemCnt of 0 or less means no matches and only shows a toast; a positive count opens
            // the result screen.
            int nResult = mSearchPlaceData.ItemCnt;
            mnRetryCnt = 0;

            Log.v(TAG, "onSuccess - " + nResult);


            if (nResult <= 0) {
                Toast.makeText(this, "검색 결과가 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                startSearchResultActivity();
            }
        }
    }

    @Override
    public void onFail(Command command, int errorCode, String errorMessage) {
        Log.v(TAG, "onFail ");

        // Each retry goes back through performSearchForName, which reads the field again and
        // records the keyword in history again. Starting from 0, failures raise the count 1
        // through 5; the sixth failure resets it and shows the failure toast.
        if(mnRetryCnt < RETRY_MAX) {
            mnRetryCnt++;
            performSearchForName();
        } else {
            mnRetryCnt = 0;
            Toast.makeText(this, "검색에 실패하였습니다.\n잠시후 다시 시도하여 주십시오.", Toast.LENGTH_SHORT).show();
        }
    }

    private void getFucKey() {
        String strKey = FineRemoconApp.getApp().smartFineFUCKey;
        if (strKey != null) {
            Logger.d(TAG, "# getFucKey : key is set");
        } else {
            Logger.e(TAG, "# getFucKey : key is null");
        }

        // TextUtils.isEmpty covers both null and "", so an empty key is logged as set above but
        // still triggers registration here.
        if (TextUtils.isEmpty(strKey)) {
            commandRegister = new Command(this) {
                @Override
                public void doAction(Bundle params) throws NetworkException, JSONException {


                    String account = FineUtil.getGoogleAccount(mInstance);
                    // Without a device account, registration stops with error code 10002, and the
                    // listener's onFail only logs it.
                    if (TextUtils.isEmpty(account)) {
                        String msg = "no account";
                        Log.e(TAG, "NetworkException.ERROR_CLIENT " + msg);
                        throw new NetworkException(10002, msg);
                    }

                    // versionName stays "" if the package lookup fails, and VER is then sent
                    // empty.
                    String versionName = "";
                    try {
                        PackageManager manager = getPackageManager();
                        PackageInfo appInfo = manager.getPackageInfo(getPackageName(), 0);
                        versionName = appInfo.versionName; //버전
                    } catch (PackageManager.NameNotFoundException exception) {
                        exception.printStackTrace();
                    }

                    FineCrypto crypto = new FineCrypto();
                    String enc = getString(R.string.key_string);
                    // The account is replaced by its encrypted form, made with the key_string
                    // resource, before it goes into the query.
                    account = crypto.encryptString(enc, account);

                    // The request takes the form "REQF101?MAC=<mac>&EML=<encrypted
                    // account>&VER=<version>".
                    String sendParam = "REQF101" + "?MAC=" + Utils.getMACAddress(getApplicationContext())  + "&EML=" + account + "&VER=" + versionName;
                    registerResult = SafeCoinAPI.get(sendParam, SafeCoinAPI.getURL_14807());
                }
            };

            commandRegister.setOnCommandListener(new Command.CommandListener() {
                @Override
                public void onSuccess(Command command, Bundle data) {
                    if (command == commandRegister) {
                        try {
                            // On success, the returned key is stored on the app object, where
                            // later calls to getFucKey find it and skip registration. A missing
                            // field leaves the stored key unchanged.
                            String strFUCKey = registerResult.getString("SmartFineFUCKey");
                            FineRemoconApp.getApp().smartFineFUCKey = strFUCKey;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFail(Command command, int errorCode, String errorMessage) {
                    Log.i(TAG, "getFUCKey onFail");
                }
            })
                    .showWaitDialog(false, null)
                    .start();
        }

    }


    private void startSearchResultActivity() {
        // CLEAR_TOP is set, and both the query parameters and the fetched data travel as extras.
        // Request code 0 is the code onActivityResult uses to pass a cancel or first-user result
        // back to this screen's caller.
        Intent i = new Intent(mInstance, SearchAtlanResultActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXTRA_SEARCH_PARAMETER", mParameterSearch);
        i.putExtra("EXTRA_SEARCH_PLACE_DATA", mSearchPlaceData);
        startActivityForResult(i, 0);
    }

    /**
     * Runs the keyword query on the history and swaps the list's cursor. Any failure is swallowed,
     * and the list keeps its previous content.
     */
    private void changeKeywordList(String keyword) {
        try {
            Cursor recentCursor = mHistoryDBProvider.querySearchKeywordLike(keyword);
            mHistoryListView.changeCursor(keyword, recentCursor);
        } catch(Exception e) {

        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the edit field's window token, so it must not run before init has assigned
        // mEditText.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }

    @Override
    public void onClick(View v) {
        // Only btn_back is registered with this listener; other views have their own anonymous
        // listeners.
        int vid = v.getId();

        switch (vid) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    public static SearchAtlanActivity getInstance() {
        // Returns the instance set by the most recent onCreate.
        return mInstance;
    }

    @Override
    public void onBackPressed() {
        // The screen index is sent on every back press, whether it leaves delete mode or closes
        // the screen.
        SafeCoinAPI.sendScreenIndex("00010100");
        // In delete mode, back restores input state, the same way the cancel button does, instead
        // of closing the screen.
        if (mHistoryListView.mbDeleteMode) {
            mInputLayout.setVisibility(View.VISIBLE);
            mbtnDel.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.GONE);
            mSelectLayout.setVisibility(View.GONE);
            mcbSelAll.setChecked(false);
            mtvSelected.setText("선택 " + 0);
            Cursor tempCursor = mHistoryDBProvider.querySearchKeywordLike("");
            mHistoryListView.setDeleteMode(false, tempCursor);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSttUtil is released only when it has been assigned.
        if (mSttUtil != null) {
            mSttUtil.destroy();
        }
    }

    private void startVoiceRecognitionActivity() {
        // Asks the platform recognizer for free-form Korean speech with up to 5 candidates. The
        // result arrives in onActivityResult under VOICE_REQUEST_CODE, where only the first
        // candidate is used.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "목적지를 말씀하세요...");
        // Specify the language
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREAN);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getPackageName());

        // These extras are passed by string key: a 1000 ms silence length and a request for AMR
        // audio. The recognizer decides whether it honours them.
        intent.putExtra(
                "android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",
                Long.valueOf(1000));

        intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
        intent.putExtra("android.speech.extra.GET_AUDIO", true);

        startActivityForResult(intent, VOICE_REQUEST_CODE);
    }

    private void startKakaoVoice() {
        // Launches VoiceRecoActivity with the kakao_app_key resource as "api_key". Its candidates
        // return under KAKAO_VOICE_REQ in onActivityResult.
        Intent intent = new Intent(getApplicationContext(), VoiceRecoActivity.class);
        intent.putExtra("api_key", getString(R.string.kakao_app_key));

        startActivityForResult(intent, KAKAO_VOICE_REQ);
    }
}
