/*
 * Lets the user pick one installed app that can be launched, or none, and stores it as the
 * auto-run app. onCreate starts LoadApplications, which filters the installed packages through
 * checkForLaunchIntent on a background thread and builds an ApplicationAdapter. onPostExecute then
 * attaches that adapter to the list and closes the progress dialog. The activity field
 * mnSelectedPos is shared: the filter seeds it from the stored package, and the adapter draws the
 * checked radio from it and changes it on taps. Each tap writes the choice through
 * setAutoStartApp, and onDestroy reads the stored value back to decide which screen index to send.
 */
package com.solronix.finewifiremocon;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

import java.util.ArrayList;
import java.util.List;

public class AutoRunActivity extends ListActivity implements View.OnClickListener {

    /**
     * Set in onCreate before the load task starts, because doInBackground and checkForLaunchIntent
     * both use it.
     */
    private PackageManager packageManager = null;
    /**
     * Filled on the background thread. Index 0 is always the blank placeholder for the no-auto-run
     * choice.
     */
    private List<ApplicationInfo> applist = null;
    private ApplicationAdapter listadaptor = null;
    /**
     * Index into applist of the checked row. Its default of 0 is the no-auto-run row, so that row
     * stays checked when the stored package is not found among the launchable apps.
     */
    private int mnSelectedPos;
    /**
     * Kept as fields so onDestroy can cancel the scan and dismiss the dialog if the screen closes
     * while loading.
     */
    private ProgressDialog mProgress = null;
    private LoadApplications mLoadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmore_autorun);

        findViewById(R.id.btn_back).setOnClickListener(this);
        packageManager = getPackageManager();
        // Runs the package scan off the UI thread. The progress dialog opened in onPreExecute
        // stays up until onPostExecute, or until onDestroy if the screen goes away first.
        mLoadTask = new LoadApplications();
        mLoadTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen-view event each time the screen returns to the foreground, not only on
        // first creation.
        FirebaseEventAPI.sendFirebaseLogEventByScreenView(this.getApplicationContext(), "B505000000", "오토런");
    }

    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // getInstalledApplications returns every installed package. checkForLaunchIntent
            // narrows that list and, as a side effect, sets mnSelectedPos from this background
            // thread.
            applist = checkForLaunchIntent( packageManager.getInstalledApplications( PackageManager.GET_META_DATA ) );
            // The adapter is only built here. It is attached in onPostExecute because
            // setListAdapter has to run on the UI thread.
            listadaptor = new ApplicationAdapter( getApplicationContext(), R.layout.itemview_icon_text, applist);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground has assigned listadaptor. It is skipped if
            // the task was cancelled.
            setListAdapter(listadaptor);
            if( mProgress != null && mProgress.isShowing() )
                mProgress.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows a dialog with no title before the scan begins. It stays up until onPostExecute
            // or onDestroy dismisses it.
            mProgress = ProgressDialog.show(AutoRunActivity.this, null, "앱 정보 로딩중...");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Keeps only packages that have a launch intent, drops this app's own package, and puts a
     * blank ApplicationInfo at row 0. Along the way it records the row the stored package will
     * take. For example, if the placeholder and two apps are already kept, the size is 3, so a
     * matching package gets index 3.
     */
    private List<ApplicationInfo> checkForLaunchIntent( List<ApplicationInfo> list ) {
        ArrayList<ApplicationInfo> applist = new ArrayList<>();
        // Position 0 is the "no auto-run" entry
        applist.add( new ApplicationInfo() );
        // Read once per scan. After the user picks row 0 the stored value is the text "null",
        // which matches no package name.
        String autoStartApp = DataInstance.createInstance( getApplicationContext() ).getAutoRunApp();
        for (ApplicationInfo info : list) {
            try {
                // Packages with no launcher entry return null here and are skipped.
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    if( info.packageName.equals( autoStartApp ) )
                        mnSelectedPos = applist.size();

                    if (!info.packageName.equals(getApplicationContext().getPackageName()))
                        applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    /**
     * Renders each ApplicationInfo as a row with a radio, a label and an icon. Taps on the label
     * or icon are routed to the radio, so selection logic lives in one handler.
     */
    public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {
        private List<ApplicationInfo> appsList = null;
        private Context context;
        private PackageManager packageManager;

        public ApplicationAdapter(Context context, int textViewResourceId,
                                  List<ApplicationInfo> appsList) {
            super(context, textViewResourceId, appsList);
            this.context = context;
            this.appsList = appsList;
            packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return ((null != appsList) ? appsList.size() : 0);
        }

        @Override
        public ApplicationInfo getItem(int position) {
            return ((null != appsList) ? appsList.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when no recycled row is offered. Recycled rows get every view and
            // listener re-bound below, so state left from another position is overwritten.
            if (null == convertView) {
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.itemview_icon_text, null);
            }
            ApplicationInfo data = appsList.get(position);

            if( null != data ){
                final RadioButton rbRunApp = convertView.findViewById( R.id.app_radio );
                // The check state comes from mnSelectedPos, not from the radio itself, because a
                // recycled radio may still carry another row's state.
                boolean isRadioCheck = position == mnSelectedPos;
                rbRunApp.setChecked( isRadioCheck );
                // The position is stored on the view so the click handler reads the row the radio
                // was bound to.
                rbRunApp.setTag( position );
                rbRunApp.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Updating the shared index and calling notifyDataSetChanged rebinds every
                        // visible row, which unchecks the previously selected one.
                        mnSelectedPos = (int)view.getTag();
                        notifyDataSetChanged();
                        // Row 0 is saved as the text "null", which checkForLaunchIntent and
                        // onDestroy treat as no app. Any other row saves its package name.
                        if( rbRunApp.isChecked() ) {
                            if( mnSelectedPos == 0 )
                                setAutoStartApp("null");
                            else
                                setAutoStartApp( appsList.get( mnSelectedPos ).packageName );
                        }
                    }
                });
                TextView appName = (TextView) convertView.findViewById(R.id.app_name);
                appName.setTag( position);
                appName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forwards the tap to the radio so selection and saving happen in one
                        // place.
                        rbRunApp.performClick();
                    }
                });
                ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                appIcon.setTag( position);
                appIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rbRunApp.performClick();
                    }
                });
                // Row 0 holds a blank ApplicationInfo, so it gets fixed text and a fixed drawable
                // instead of loadLabel and loadIcon.
                if( position == 0 ) {
                    appName.setText( "자동 실행 없음");
                    appIcon.setImageDrawable( getResources().getDrawable( R.drawable.none_auto ) );
                } else {
                    appName.setText( data.loadLabel(packageManager) );
                    appIcon.setImageDrawable( data.loadIcon( packageManager) );
                }
            }
            return convertView;
        }
    }

    /**
     * Saves on every selection, so there is no separate save step when leaving the screen.
     */
    private void setAutoStartApp( String szPackageName ){
        DataInstance.createInstance( getApplicationContext() ).putAutoRunApp( szPackageName );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Reads the saved value rather than mnSelectedPos, so the reported index matches what was
        // stored. The value "null" sends the second index.
        String strAutoRunApp = DataInstance.createInstance(getApplicationContext()).getAutoRunApp();
        if( !strAutoRunApp.equals("null"))
            SafeCoinAPI.sendScreenIndex("08010000");
        else
            SafeCoinAPI.sendScreenIndex("08020000");

        // cancel(false) lets a running doInBackground finish but stops onPostExecute from running,
        // so the adapter is never attached to a destroyed activity.
        if( mLoadTask != null )
            mLoadTask.cancel(false);
        if( mProgress != null && mProgress.isShowing() )
            mProgress.dismiss();
        // Cleared so that no later check reaches a dialog tied to the closed window.
        mProgress = null;

        super.onDestroy();
    }
}
