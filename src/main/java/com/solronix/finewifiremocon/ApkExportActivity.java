/*
 * Lists installed, launchable apps that a remote JSON catalogue names, and lets the user send one
 * app's APK to a connected navigation device. onCreate starts LoadApplications, which fetches the
 * catalogue, filters the installed packages, builds the adapter, and asks the network service for
 * the device's app versions; onPostExecute then attaches the adapter. After that, local broadcasts
 * drive the screen: a version event marks which rows have a newer phone build, sending and install
 * events move per-row progress, and connection events close the screen. The static STATE and
 * mnSelectedPos values allow one transfer at a time and name the row that progress events apply
 * to.
 */
package com.solronix.finewifiremocon;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solronix.common.FineUtil;
import com.solronix.common.NetworkMessage;
import com.solronix.fineremocon.message.ApkSendReqP2nMsg;
import com.solronix.fineremocon.message.WhiteListAppVerP2nMsg;
import com.solronix.utils.ApkExtract;
import com.solronix.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkExportActivity extends ListActivity implements View.OnClickListener{

    private static final String TAG = ApkExportActivity.class.getSimpleName();

    /**
     * Filled on the background thread in LoadApplications and read on the UI thread afterwards;
     * applist and listadaptor stay null if loading fails.
     */
    private PackageManager packageManager = null;
    private List<ApplicationInfo> applist = null;
    private ApplicationAdapter listadaptor = null;

    private ProgressDialog mProgress = null;
    private LoadApplications mLoadTask = null;


    /**
     * Maps each package name to the version code the device reported, rebuilt from scratch on
     * every non-empty version string.
     */
    private HashMap<String, Long> appVersionMap;

    /**
     * Destination folder for extracted APKs; the trailing slash lets extractApk append
     * "<package>.apk" directly.
     */
    public static final String APK_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/FineDrive/";
    /**
     * Path of the most recent extraction, written by extractApk on the worker thread and read
     * right after it for the CRC and size.
     */
    public static String mApkFilePathName;

    // Broadcast Intent
    public static final String BR_APK_GET_VERSION = "BR_APK_GET_VERSION";
    public static final String BR_APK_SENDING = "BR_APK_SENDING";
    public static final String BR_APK_INSTALL_START = "BR_APK_INSTALL_START";
    public static final String BR_APK_INSTALL_FINISH = "BR_APK_INSTALL_FINISH";     // 설치 완료 후.
    public static final String BR_CONNECTED = "BR_CONNECTED";
    public static final String BR_CONNECTION_LOST = "BR_CONNECTION_LOST";           // 접속 끊어짐.

    /**
     * Version string in the form parsed by updateExtractBtn; it is cleared in onCreate, so an
     * early version event sees an empty string and only dismisses the dialog.
     */
    public static String mNaviAppVer;
    /**
     * Static so it survives a new instance of this screen; progress broadcasts always update this
     * row.
     */
    private static int mnSelectedPos = 0;

    // State
    private final static int STATE_IDLE = 0;
    private final static int STATE_SENDING = 1;
    private final static int STATE_INSTALL = 2;
    /**
     * Static and shared by every instance: IDLE becomes SENDING on a row tap, SENDING becomes
     * INSTALL on install start, and install finish, either connection event, or a failed
     * extraction returns it to IDLE.
     */
    private static int STATE = STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmore_export);

        ListView mLv = getListView();
        View view = new View(this);
        mLv.addFooterView(view, null, true);

        findViewById(R.id.btn_back).setOnClickListener(this);

        // local broadcast receiver 등록.
        IntentFilter iftBr = new IntentFilter();
        iftBr.addAction(BR_APK_GET_VERSION);
        iftBr.addAction(BR_APK_SENDING);
        iftBr.addAction(BR_APK_INSTALL_START);
        iftBr.addAction(BR_APK_INSTALL_FINISH);
        iftBr.addAction(BR_CONNECTED);
        iftBr.addAction(BR_CONNECTION_LOST);
        // Registered before loading starts so that no event during the load is missed; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, iftBr);

        mNaviAppVer = "";
        // The selection is kept while a transfer from an earlier instance is still in progress, so
        // its broadcasts keep targeting the same row.
        if(STATE == STATE_IDLE)
            mnSelectedPos = 0;

        packageManager = getPackageManager();
        // onPreExecute shows the loading dialog; updateExtractBtn or an error path dismisses it.
        mLoadTask = new LoadApplications();
        mLoadTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps apps that have a launcher entry, are not this app itself, and whose package name
     * equals some element's "packageName"; order follows the installed list. For example,
     * installed [a, b, c] with data [{packageName:c},{packageName:a}] gives [a, c]. A duplicate
     * entry adds the same app twice, and an exception only skips the app being checked.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list, JSONArray jsonarr) {
        ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();

        // data 태그로 넘어온 경우에는 JSONArray 형태로 처리.
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    if(info.packageName.equals(getApplicationContext().getPackageName()))
                        continue;

                    // 패키지이름이랑 같은 경우가 있는지 검사.
                    for(int i=0; i<jsonarr.length(); i++){
                        JSONObject jsonitem = jsonarr.getJSONObject(i);
                        if(jsonitem.has("packageName")) {
                            if(info.packageName.equals(jsonitem.getString("packageName"))) {
                                appList.add(info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    /**
     * Copies the installed APK to APK_PATH/<pkg>.apk and returns true only if the copy completes.
     * A null file from ApkExtract, or any exception, returns false.
     */
    private boolean extractApk(String pkgName) {
        boolean bRet = false;
        ApkExtract apk = new ApkExtract();

        try {
            File file = apk.getApkFile(getApplicationContext(), pkgName);

            if(file != null) {
                mApkFilePathName = new StringBuilder().append(APK_PATH).append(pkgName).append(".apk").toString();
                ApkExtract.copyFile(file, new File(mApkFilePathName));
                bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * strVer has the form "pkg_ver|pkg_ver". For example, "com.a.b_120|com.c.d_7" gives
     * {com.a.b=120, com.c.d=7}. Each entry is split at its last underscore. A null or empty
     * string only dismisses the dialog and leaves the flags unchanged.
     */
    private void updateExtractBtn(String strVer) {
        try {
            if (strVer == null || strVer.length()<=0) {
                Logger.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 1");
                if(mProgress != null && mProgress.isShowing())
                    mProgress.dismiss();
                return;
            }

            appVersionMap = new HashMap<>();

            List<String> appVerList = Arrays.asList(strVer.split("\\|"));
            for (int i=0; i<appVerList.size(); i++) {
                Logger.d(TAG, "## appVer : " + appVerList.get(i));
                // Splitting at the last underscore keeps underscores inside the package name:
                // "com.x_y_5" gives "com.x_y" and 5. An entry with no underscore throws, which
                // stops parsing, but the finally block still refreshes the list and closes the
                // dialog.
                String pkgName = appVerList.get(i).substring(0, appVerList.get(i).lastIndexOf("_"));
                long verCode = Long.parseLong(appVerList.get(i).substring(appVerList.get(i).lastIndexOf("_") + 1));
                Logger.d(TAG, "## pkgName : " + pkgName + ", verCode : " + verCode);
                appVersionMap.put(pkgName, verCode);
            }

            // Index i matches adapter position i because the adapter wraps this same list.
            for(int i=0; i<applist.size(); i++) {
                try {
                    long currentVer = getPackageManager().getPackageInfo(applist.get(i).packageName, 0).versionCode;
                    // A package the device did not report gives null, and unboxing it throws; the
                    // per-row catch then leaves that row's earlier flag unchanged, which starts as
                    // true.
                    long naviVer = appVersionMap.get(applist.get(i).packageName);
                    Logger.i(TAG, "## " + applist.get(i).packageName + " navi ver : " + naviVer);
                    Logger.i(TAG, "## " + applist.get(i).packageName + " phone ver : " + currentVer);
                    // For example, device 120 and phone 121 sets the flag and shows the send
                    // button; an equal or older phone build shows the completed image instead.
                    if(naviVer < currentVer)
                        listadaptor.setUpdateExist(i, true);
                    else
                        listadaptor.setUpdateExist(i, false);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the loading dialog always closes.
            Logger.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 2");
            if(listadaptor != null)
                listadaptor.notifyDataSetChanged();
            if(mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
        }
    }

    /**
     * Holds a row's child views on the row's tag, so a recycled row skips the lookups.
     */
    class ViewHolder {
        Button btnExtract;
        ImageView ivIcon;
        ImageView ivLoading;
        TextView tvName;
        TextView tvVersion;
        ProgressBar progressBar;
        TextView tvPercent;
    }

    /**
     * Keeps three per-position lists, filled once to the app count at construction: progress (-1
     * none, 0 to 99 sending, 100 done), update flag (starts true), and spinner flag (starts
     * false).
     */
    public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {
        private List<ApplicationInfo> appsList = null;
        private Context context;
        private PackageManager packageManager;

        private ArrayList<Integer> arProgress = new ArrayList<>();
        private ArrayList<Boolean> arNeedUpdate = new ArrayList<>();
        private ArrayList<Boolean> arLoading = new ArrayList<>();
        /**
         * A single rotate animation shared by every row's spinner.
         */
        private Animation maniLoading = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

        public ApplicationAdapter(Context context, int textViewResourceId, List<ApplicationInfo> apps) {
            super(context, textViewResourceId, apps);
            this.context = context;
            this.appsList = apps;
            packageManager = context.getPackageManager();

            for (int i = 0; i < appsList.size(); i++) {
                arProgress.add(-1);
                arNeedUpdate.add(true);
                arLoading.add(false);
            }
        }

        /**
         * None of these setters refresh the list; callers follow them with notifyDataSetChanged.
         */
        public void setProgress(int position, int progress){
            arProgress.set(position, progress);
        }

        public int getProgress(int position) {
            return arProgress.get(position);
        }

        public void setUpdateExist(int position, boolean need) {
            arNeedUpdate.set(position, need);
        }

        public boolean getUpdateExist(int position) {
            return arNeedUpdate.get(position);
        }

        public void setLoading(int position, boolean loading) {
            arLoading.set(position, loading);
        }

        public boolean getLoading(int position) {
            return arLoading.get(position);
        }

        @Override
        public int getCount() {
            return (null != appsList ? appsList.size() : 0);
        }

        @Override
        public ApplicationInfo getItem(int position) {
            return (null != appsList ? appsList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.itemview_export, null);
                Button btnExtract = (Button) view.findViewById(R.id.btn_extract);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.app_icon);
                ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
                TextView tvName = (TextView) view.findViewById(R.id.app_name);
                TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_sending);
                TextView tvPercent = (TextView) view.findViewById(R.id.tv_percent);

                holder.btnExtract = btnExtract;
                holder.ivIcon = ivIcon;
                holder.ivLoading = ivLoading;
                // Attaches the shared rotation to the spinner image of each newly inflated row.
                holder.ivLoading.setAnimation(maniLoading);
                holder.tvName = tvName;
                holder.tvVersion = tvVersion;
                holder.progressBar = progressBar;
                holder.tvPercent = tvPercent;

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ApplicationInfo data = appsList.get(position);

            if (data != null) {
                holder.btnExtract.setTag(position);
                // Each bind sets the listener again with the current position as the tag, so a
                // recycled row acts on the app it now shows.
                holder.btnExtract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only one transfer runs at a time. STATE moves to SENDING before
                        // extraction, and the install-finish or connection broadcasts, or a
                        // failed extraction, set it back to idle.
                        if(STATE != STATE_IDLE)
                            return;

                        try {
                            // Set before the worker starts, so a second tap during extraction
                            // returns at the check above.
                            STATE = STATE_SENDING;
                            mnSelectedPos = (int) view.getTag();
                            final String pkgName = appsList.get(mnSelectedPos).packageName;

                            Logger.e(TAG, "### selected pkg : " + appsList.get(mnSelectedPos).packageName);

                            // Shows the spinner on this row until the first progress broadcast
                            // clears it.
                            arLoading.set(mnSelectedPos, true);
                            listadaptor.notifyDataSetChanged();

                            // Extraction, the CRC and the file size run off the UI thread because
                            // they read the whole APK.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (extractApk(pkgName)) {
                                            Logger.d(TAG, "CRC check start");
                                            long lCrcVal = FineUtil.getCRC32Value(mApkFilePathName);

                                            long fileSize = FineUtil.getFileSize(mApkFilePathName);
                                            Logger.d(TAG, "Check file size");

                                            // 앱전송 요청.
                                            sendMessage(new ApkSendReqP2nMsg(pkgName, (int)fileSize, Long.toString(lCrcVal)));
                                            // Skips the reset below; STATE stays SENDING until
                                            // broadcasts move it on.
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Failure path: resetSending touches the adapter, so it is
                                    // posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetSending();
                                        }
                                    });
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Covers failures before the worker starts, such as an unexpected tag.
                            resetSending();
                        }
                    }
                });

                try {
                    holder.tvName.setText(data.loadLabel(packageManager));
                    // If this lookup fails, a recycled row keeps its previous version text.
                    String strCurVer = getPackageManager().getPackageInfo(data.packageName, 0).versionName;
                    holder.tvVersion.setText("버전 " + strCurVer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.ivIcon.setImageDrawable(data.loadIcon(packageManager));

                // progressbar
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar_shape_3b5a99));

                // Rows show a button only while the navigation device is connected; otherwise the
                // button is hidden.
                if (FineRemoconApp.mbNaviConnected) {
                    if(arLoading.get(position)) {
                        holder.ivLoading.setVisibility(View.VISIBLE);
                        holder.tvPercent.setVisibility(View.GONE);
                        holder.btnExtract.setVisibility(View.GONE);
                    } else {
                        holder.ivLoading.setVisibility(View.GONE);
                        holder.ivLoading.clearAnimation();
                        // Example: progress 42 hides the button and shows "전송중 42%" with the bar
                        // at 42; 100 shows the completed image; -1 shows the button chosen by the
                        // update flag.
                        if (arProgress.get(position) >= 0) {
                            // 전송 완료
                            if(arProgress.get(position) == 100) {
                                holder.btnExtract.setBackgroundResource(R.drawable.btn_app_send_complet);
                                holder.btnExtract.setVisibility(View.VISIBLE);
                                holder.tvPercent.setVisibility(View.GONE);
                                holder.progressBar.setProgress(0);
                            } else {
                                holder.btnExtract.setVisibility(View.GONE);
                                holder.tvPercent.setVisibility(View.VISIBLE);
                                holder.tvPercent.setText("전송중 " + String.valueOf(arProgress.get(position)) + "%");
                                holder.progressBar.setProgress(arProgress.get(position));
                            }
                        } else {
                            holder.btnExtract.setVisibility(View.VISIBLE);
                            holder.tvPercent.setVisibility(View.GONE);
                            holder.progressBar.setProgress(-1);

                            if (!arNeedUpdate.get(position))
                                holder.btnExtract.setBackgroundResource(R.drawable.btn_app_send_complet);
                            else
                                holder.btnExtract.setBackgroundResource(R.drawable.btn_extract);
                        }

                        // While SENDING, every row's button is dimmed and disabled. During INSTALL
                        // the buttons look enabled, but the tap handler still returns because
                        // STATE is not idle.
                        if(STATE != STATE_SENDING) {
                            holder.btnExtract.setEnabled(true);
                            holder.btnExtract.setAlpha(1.0f);
                        } else {
                            holder.btnExtract.setEnabled(false);
                            holder.btnExtract.setAlpha(0.5f);
                        }
                    }
                } else {
                    holder.btnExtract.setVisibility(View.GONE);
                }

            }
            return view;
        }
    }

    /**
     * Runs the catalogue fetch and the app filtering off the UI thread and hands the adapter to
     * the UI thread in onPostExecute.
     */
    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        private final String mServerUrl = "http://api.cloud-service.example/cloud-navi/supported-apps/8930";

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(mServerUrl);
                conn = (HttpURLConnection) url.openConnection();    // URL접속 객체 생성.

                // Only the connect wait is bounded, at 5000 ms.
                conn.setConnectTimeout(5000);    // 접속시도하는 시간.
                conn.setRequestMethod("GET");   // Method는 GET
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoInput(true);  // Server에서 읽기 모드로 지정

                int responseCode = conn.getResponseCode();  // 보내고 결과값받기

                // Any other status shows a toast and leaves listadaptor null, so onPostExecute
                // attaches no data.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 코드 200이 리턴. HTTP.OK == 200
                    StringBuffer stringBuffer = new StringBuffer();
                    InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);


                    // 읽어오기. 리턴결과
                    String json;
                    // Joins the lines without separators, which is enough for JSON parsing.
                    while ((json = bufferedReader.readLine()) != null) {
                        stringBuffer.append(json);
                    }
                    bufferedReader.close();

                    // JSON 형태로 파싱.
                    JSONObject wholeObject = new JSONObject(stringBuffer.toString());

                    // Array 형태로 data 항목에 들어있음.
                    JSONArray jsonarr = wholeObject.getJSONArray("data");

                    // getInstalledApplications and the filtering both run here, on the background
                    // thread.
                    applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA), jsonarr);
                    listadaptor = new ApplicationAdapter(getApplicationContext(), R.layout.itemview_export, applist);


                    // 최신 버젼 가져오기.
                    sendMessage(new WhiteListAppVerP2nMsg());
                } else {
                    showToast("앱 정보를 불러올 수 없습니다. - 1");
                }
            } catch (Exception e) {
                // showToast posts to the UI thread, so it can be called from doInBackground.
                showToast("앱 정보를 불러올 수 없습니다. - 2");
                e.printStackTrace();

                if (mProgress != null && mProgress.isShowing())
                    mProgress.dismiss();
            } finally {
                if (conn != null)
                    conn.disconnect();
                // Checked on every path: while disconnected, the dialog closes and a prompt
                // appears, even after a successful load.
                if (!FineRemoconApp.mbNaviConnected) {
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();

                    showToast("내비게이션과 연결해 주세요.");
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; a null adapter after a failed load leaves the list empty.
            setListAdapter(listadaptor);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown before doInBackground starts; it is dismissed on the error paths or in
            // updateExtractBtn.
            mProgress = ProgressDialog.show(ApkExportActivity.this, null, "앱 정보 로딩중...");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Returns to IDLE and clears the selected row's spinner; the row's progress value stays as it
     * was.
     */
    private void resetSending() {
        STATE = STATE_IDLE;
        if (listadaptor != null) {
            listadaptor.setLoading(mnSelectedPos, false);
            listadaptor.notifyDataSetChanged();
        }
    }

    /**
     * Posts to the UI thread so any thread can call it.
     */
    private void showToast(final String str){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Queues the message on the network service held by MainActivity's instance; any exception
     * during lookup or queueing is printed and the message is dropped.
     */
    private void sendMessage(NetworkMessage msg) {
        try {
            MainActivity.getInstance().msbNetworkService.putMessage(msg);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Maps each action to a number and then acts on it; an unregistered action stays at -1 and
     * does nothing.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.e(TAG, "## action : " + action);

            if(action == null) return;

            int nAction = -1;

            switch (action) {
                case BR_APK_GET_VERSION:
                    nAction = 0; break;
                case BR_APK_SENDING:
                    nAction = 1; break;
                case BR_APK_INSTALL_START:
                    nAction = 2; break;
                case BR_APK_INSTALL_FINISH:
                    nAction = 3; break;
                case BR_CONNECTED:
                    nAction = 4; break;
                case BR_CONNECTION_LOST:
                    nAction = 5; break;
            }

            switch(nAction) {
                case 0:
                    updateExtractBtn(mNaviAppVer);
                    break;
                case 1:
                    // A missing extra counts as 0. Clearing the spinner here lets the row show its
                    // percent.
                    int nProgress = intent.getIntExtra("progress", 0);
                    Logger.e(TAG, "## progress : " + nProgress);

                    if(listadaptor != null) {
                        listadaptor.setLoading(mnSelectedPos, false);
                        listadaptor.setProgress(mnSelectedPos, nProgress);
                        listadaptor.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // Forcing 100 switches the row to the completed image while the device
                    // installs.
                    STATE = STATE_INSTALL;
                    if(listadaptor != null) {
                        listadaptor.setProgress(mnSelectedPos, 100);
                        listadaptor.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // Back to IDLE, so the refresh re-enables every button.
                    STATE = STATE_IDLE;
                    if(listadaptor != null)
                        listadaptor.notifyDataSetChanged();
                    break;
                case 4:
                case 5:
                    // A connect or disconnect event closes this screen; STATE is reset first so
                    // the next instance allows new transfers.
                    STATE = STATE_IDLE;
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // cancel(false) lets a fetch already running finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so no adapter is attached to a closing screen.
        if(mLoadTask != null)
            mLoadTask.cancel(false);
        if(mProgress != null && mProgress.isShowing())
            mProgress.dismiss();

        try {
            // Undoes the registration from onCreate; any exception is printed so that
            // super.onDestroy still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        } catch(Exception e)    {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
