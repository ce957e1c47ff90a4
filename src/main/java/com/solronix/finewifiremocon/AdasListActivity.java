/*
 * Shows the stored parking history from HistoryProvider as a list grouped under day headers, and
 * offers a delete mode for choosing and removing records. onCreate registers the broadcast
 * receiver, and init builds the adapter on a first query and wires the buttons. onResume and the
 * receiver then call refreshListView, which loads a fresh cursor, rebuilds the per-row day-header
 * flags and leaves delete mode. ParkingListAdapter.bindView reads the shared fields
 * marParkingDate, _seltectedItemSet and mbDeleteMode to decide what each row shows. Because of
 * this, marParkingDate must be rebuilt whenever the cursor changes. deleteSelectedItem removes the
 * files, database rows and media entries for every selected record, then refreshes the list.
 */
package com.solronix.finewifiremocon;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solronix.finewifiremocon.database.HistoryProvider;
import com.solronix.finewifiremocon.database.ParkingInfo;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class AdasListActivity extends Activity {
    private static final String TAG = AdasListActivity.class.getSimpleName();

    public static final String BR_ADAS_RECEIVED = "BR_ADAS_RECEIVED";
    /**
     * Only the first ten characters, the year.month.day part, are used in this file; they serve as
     * the day header and as the key for grouping rows by day.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd hh:mm", Locale.KOREA);
    /**
     * Gives the AM/PM marker followed by 12-hour time, shown as each row's time.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("a hh:mm", Locale.KOREA);
    private HistoryProvider _dbProvider;
    /**
     * Selected records keyed by ParkingInfo.id, so selecting the same id twice keeps a single
     * entry; bindView restores checkbox state from this set because row views are recycled.
     */
    private Hashtable<Long, ParkingInfo> _seltectedItemSet = new Hashtable<Long, ParkingInfo>();
    private Button mbtnBack, mbtnDelete;
    private LinearLayout mMapViewTopLayout;
    /**
     * One flag per cursor row: true where that row starts a new day and so shows the date header,
     * false where it shares the previous row's day.
     */
    private ArrayList<Boolean> marParkingDate;
    /**
     * On BR_ADAS_RECEIVED, makes the camera button, list and toolbar buttons visible and reloads
     * the list. It then rebuilds the adapter around the cursor that was just loaded.
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BR_ADAS_RECEIVED.equals(intent.getAction())) {
                mBtnCamera.setVisibility(View.VISIBLE);   // 카메라 버튼 활성
                mListLayout.setVisibility(View.VISIBLE);
                mbtnDelete.setVisibility(View.VISIBLE);
                mbtnBack.setVisibility(View.VISIBLE);

                refreshListView();

                // swapCursor(null) detaches the current cursor from the old adapter without
                // closing it and returns it, so the new adapter takes over that same cursor.
                _listAdapter = new ParkingListAdapter(getApplicationContext(), _listAdapter.swapCursor(null));
                _parkingListView.setAdapter(_listAdapter);

            }
        }
    };
    private static final int MSG_SHOW_LOCAL_DB_VIEW = 0;
    /**
     * For MSG_SHOW_LOCAL_DB_VIEW, reads the first row of the history query and opens its map
     * without updating the record; the cursor is closed after the ParkingInfo has been copied out
     * of it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_LOCAL_DB_VIEW) {
                Log.e(TAG, "MSG_SHOW_LOCAL_DB_VIEW");
                Cursor cursor = _dbProvider.queryParkingHistory();
                cursor.moveToFirst();
                ParkingInfo info = new ParkingInfo(cursor);
                showParkingDetailView(info, true, false);
                cursor.close();
            }
        }
    };
    private ParkingListAdapter _listAdapter = null;
    private ListView _parkingListView = null;
    private CheckBox _chkItemSelectAll = null;
    private Button _btnDelete = null;
    private Button mBtnCamera = null;
    private boolean mbDeleteMode = false;
    private TextView _tvSelectedCount = null;
    private LinearLayout mListLayout, mNoParkLayout;
    /**
     * Only in delete mode: a tap anywhere on the row is forwarded to the row's checkbox with
     * performClick, which toggles it and runs _checkClickListener. Outside delete mode row taps do
     * nothing.
     */
    private View.OnClickListener _listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mbDeleteMode) {
                View selectitem = v.findViewById(R.id.chk_item_select);
                selectitem.performClick();
            }
        }
    };
    /**
     * Thumbnail tap opens the detail list starting at this record and updates it; the analytics
     * index is sent even when delete mode ignores the tap.
     */
    private View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SafeCoinAPI.sendScreenIndex("02050000");    // 썸네일 사진
            if (!mbDeleteMode) {
                ParkingInfo mParkingInfo = (ParkingInfo) view.getTag();
                showParkingDetailView(mParkingInfo, false, true);
            }
        }
    };
    /**
     * Map button tap updates the record and hands it to the map screen, which also finishes this
     * activity; it is ignored in delete mode.
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SafeCoinAPI.sendScreenIndex("02040000");  // 맵보기
            if (!mbDeleteMode) {
                ParkingInfo mParkingInfo = (ParkingInfo) (v.getTag());
                showParkingDetailView(mParkingInfo, true, true);
            }
        }
    };
    /**
     * Keeps _seltectedItemSet in step with the checkbox just toggled. Unticking any row also
     * unticks select-all, because the list is then no longer fully selected.
     */
    private View.OnClickListener _checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SafeCoinAPI.sendScreenIndex("02030200"); // 삭제할 파킹위치 목록 선택
            CheckBox box = (CheckBox) v;
            ParkingInfo info = (ParkingInfo) box.getTag();
            if (box.isChecked()) {
                _seltectedItemSet.put(info.id, info);
            } else {
                _seltectedItemSet.remove(info.id);
                _chkItemSelectAll.setChecked(false);
            }
            setSelectedCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, which looks up every view by id.
        setContentView(R.layout.activity_adas_list);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BR_ADAS_RECEIVED);
        // The receiver stays registered until onDestroy.
        registerReceiver(mLocalReceiver, filter);

        _dbProvider = HistoryProvider.getInstance(this);

        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Each return to this screen reloads the list; refreshListView also leaves delete mode, so
        // the selection is cleared every time.
        setSelectedCount();
        refreshListView();
        super.onResume();
    }

    /**
     * Swaps the list-mode header for the delete-mode header and action bar and logs the screen
     * view. Leaving delete mode also unticks select-all and clears the selection. The flag is
     * stored last, and bindView reads it when the rows are next bound.
     */
    private void setDeleteMode(boolean bDeleteMode) {
        if (bDeleteMode) {
            FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B302010000", "위치샷삭제"); // 삭제에 진입
            findViewById(R.id.vw_list_mode).setVisibility(View.GONE);
            findViewById(R.id.vw_delete_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.vw_delete_func).setVisibility(View.VISIBLE);
        } else {
            FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B302000000", "위치샷"); //삭제외 화면
            _chkItemSelectAll.setChecked(false);
            deselectAllItems();
            findViewById(R.id.vw_list_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.vw_delete_mode).setVisibility(View.GONE);
            findViewById(R.id.vw_delete_func).setVisibility(View.GONE);
        }
        mbDeleteMode = bDeleteMode;
    }

    /**
     * When isReadUpdate is set, calls updateParkingInfo with the record id and asks MainActivity,
     * if it exists, to refresh its parking button. With isShowMap the record goes to the map
     * screen and this activity finishes; otherwise ParkingViewListActivity opens at this record's
     * id.
     */
    private void showParkingDetailView(ParkingInfo mParkingInfo, Boolean isShowMap, Boolean isReadUpdate) {
        if (isReadUpdate) {
            _dbProvider.updateParkingInfo(mParkingInfo.id);
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().refreshParkingBtn();
            }
        }

        if (isShowMap) {
            // The record is passed through this static field because the BR_MAP_SHOWPOS broadcast
            // carries no extras; the field must be set before the broadcast is sent.
            ParkingListTmapActivity.mParkingInfo = mParkingInfo;
            Intent brIntent = new Intent("BR_MAP_SHOWPOS");
            sendBroadcast(brIntent);
            finish();

        } else {
            Intent intent = new Intent(this, ParkingViewListActivity.class);
            intent.putExtra("FIRST_VIEW_ID", mParkingInfo.id);
            startActivity(intent);
        }
    }

    /**
     * Walks the adapter's own cursor from its first row; on an empty cursor moveToFirst returns
     * false and the loop never runs. Moving the cursor here does not upset the list, because
     * CursorAdapter positions the cursor again for each row it binds.
     */
    private void selectAllItems() {
        _seltectedItemSet.clear();

        ParkingInfo info;
        Cursor cursor = _listAdapter.getCursor();
        for (boolean mbHasNext = cursor.moveToFirst(); mbHasNext ; mbHasNext = cursor.moveToNext()) {
            info = new ParkingInfo(cursor);
            _seltectedItemSet.put(info.id, info);
        }
        setSelectedCount();
        _listAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and rebinds the rows so their checkboxes show unticked.
     */
    private void deselectAllItems() {
        _seltectedItemSet.clear();
        setSelectedCount();
        _listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selection count and enables the delete button only when something is selected; for
     * example 0 disables it and 3 enables it.
     */
    private void setSelectedCount() {
        int nSelectedCount = _seltectedItemSet.size();
        String str = String.format(getResources().getString(R.string.fmt_selecte_count), nSelectedCount);
        _tvSelectedCount.setText(str);

        if(nSelectedCount > 0) {
            _btnDelete.setEnabled(true);
        } else {
            _btnDelete.setEnabled(false);
        }
    }

    private void refreshListView() {
        // changeCursor closes the previous cursor, so nothing else may keep using it after this
        // call.
        _listAdapter.changeCursor(_dbProvider.queryParkingHistory());

        // 파킹일래 추출
        makeParkingDateArray();

        // Shows the list when there is at least one record, and the empty-state layout otherwise.
        if (_listAdapter.getCount() > 0) {
            mListLayout.setVisibility(View.VISIBLE);
            mNoParkLayout.setVisibility(View.GONE);
        } else {
            mListLayout.setVisibility(View.GONE);
            mNoParkLayout.setVisibility(View.VISIBLE);
        }

        // Always drops back to list mode, which also clears the selection.
        setDeleteMode(false);
    }

    /**
     * Null or empty paths are skipped. The result of delete and any exception are ignored, so a
     * missing file does not stop the rest of the deletion.
     */
    private void deleteImageFile(String path) {
        try {
            if (path != null && path.length() != 0) {
                File fp = new File(path);
                fp.delete();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the UI thread, so the progress dialog is shown and cancelled around one synchronous
     * loop. For each selected record it deletes both image files and the thumbnail, then the
     * database row, then the media-store entries. It reads images[0] and images[1], so each record
     * is expected to hold at least two image slots.
     */
    private void deleteSelectedItem() {
        ProgressDialog dialog = ProgressDialog.show(AdasListActivity.this, "", getResources().getString(R.string.msg_wait_delete_parking_list), true, false);

        Enumeration<ParkingInfo> e = _seltectedItemSet.elements();

        while (e.hasMoreElements()) {
            ParkingInfo info = e.nextElement();
            deleteImageFile(info.images[0]);
            deleteImageFile(info.images[1]);
            deleteImageFile(info.thumbnail);
            _dbProvider.deleteParkingHistroy(info.id);
            try {
                // Media-store rows are matched by their _data column equal to the image path. A
                // failure is only logged, so the loop moves on to the next record.
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{String.valueOf(info.images[0])});
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{String.valueOf(info.images[1])});
            }catch(Exception ex){
                Log.d(TAG, ex.toString());
            }

        }
        // Broadcasts a common refresh-parking-button command for any receiver listening on that
        // action.
        Intent intent = new Intent("com.solronix.smartfinedrive.common.br");
        intent.putExtra("BR_COMMON_CMD", "BR_COMMON_REFRESH_PARKING_BTN");
        sendBroadcast(intent);

        dialog.cancel();
        // Reloading also leaves delete mode, which clears the selection that was just processed.
        refreshListView();
    }

    private void init() {
        // The adapter is created on the first query result and rebound to a new cursor in
        // refreshListView.
        _listAdapter = new ParkingListAdapter(this, _dbProvider.queryParkingHistory());
        _parkingListView = (ListView) findViewById(R.id.lv_parking_point_list);
        _parkingListView.setAdapter(_listAdapter);
        _tvSelectedCount = (TextView) findViewById(R.id.tv_selected_count);
        mListLayout = (LinearLayout) findViewById(R.id.vw_parking_info);
        mNoParkLayout = (LinearLayout) findViewById(R.id.vw_no_parking_info);

        _btnDelete = (Button) findViewById(R.id.btn_delete);
        _btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeCoinAPI.sendScreenIndex("02030300");
                deleteSelectedItem();

                // MainActivity is refreshed directly as well as through the broadcast sent in
                // deleteSelectedItem.
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().refreshParkingBtn();
                }
            }
        });
        _chkItemSelectAll = (CheckBox) findViewById(R.id.chk_item_all);
        _chkItemSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeCoinAPI.sendScreenIndex("02030100"); // 전체선택
                // The checkbox has already changed state when onClick runs, so isChecked gives the
                // new state.
                if (_chkItemSelectAll.isChecked()) {
                    selectAllItems();
                } else {
                    deselectAllItems();
                }
            }
        });

        mBtnCamera = (Button) findViewById(R.id.btn_save_park_point);
        mBtnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // 카메라버튼
                SafeCoinAPI.sendScreenIndex("02020000");

                ////////////////////////
                // 6.0이상 카메라 퍼미션
                ////////////////////////
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and above, without camera permission the click only requests
                    // it with request code 100 and returns. SaveParkingActivity is opened only by
                    // a click made while the permission is held.
                    int cameraResult = checkSelfPermission(Manifest.permission.CAMERA);
                    if(cameraResult != PackageManager.PERMISSION_GRANTED) { //카메라 접근 권한을 부여받지 않은 경우
                        String[] cameraPermission = {Manifest.permission.CAMERA};
                        requestPermissions(cameraPermission, 100);
                        return;
                    }

                }
                ////////////////////////////

                Intent intent = new Intent(AdasListActivity.this, SaveParkingActivity.class);
                startActivity(intent);
            }
        });

        // back btn
        mbtnBack = (Button) findViewById(R.id.btn_back);
        mbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeCoinAPI.sendScreenIndex("02070100"); // 뒤로가기
                // Goes through onBackPressed, so a press in delete mode first leaves delete mode
                // instead of closing the screen.
                onBackPressed();
            }
        });
        // delete btn
        mbtnDelete = (Button) findViewById(R.id.btn_delete_mode);
        mbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SafeCoinAPI.sendScreenIndex("02030000"); // F2020000 삭제 화면
                SafeCoinAPI.sendScreenIndex("F2020000");
                // Toggles the mode, so pressing the same button again leaves delete mode.
                setDeleteMode(!mbDeleteMode);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SafeCoinAPI.sendScreenIndex("02030400");
                // Cancel also toggles; it is reached from the delete-mode header, so in practice
                // it returns to list mode.
                setDeleteMode(!mbDeleteMode);
            }
        });
        SafeCoinAPI.sendScreenIndex("F2000000");
    } // init

    /**
     * Runs its own query and closes that cursor in finally. Each row's day text is compared with
     * the previous row's only: for days A, A, B, A it yields true, false, true, true. A day
     * therefore gets a single header only if its rows are adjacent in query order. If an exception
     * occurs, the stack trace is printed and the list is left with only the rows built so far.
     */
    private void makeParkingDateArray() {
        Cursor cursor = null;
        try {
            marParkingDate = new ArrayList<Boolean>();
            cursor = _dbProvider.queryParkingHistory();
            cursor.moveToFirst();

            int nCount = cursor.getCount();
            ParkingInfo parkingInfo = null;
            String beforDate = "";
            for (int i = 0; i < nCount; i++) {

                parkingInfo = new ParkingInfo(cursor);
                String strTmpDate = DATE_FORMAT.format(parkingInfo.time);
                strTmpDate = strTmpDate.substring(0, 10);
                if (i == 0) {
                    marParkingDate.add(true);
                } else if (beforDate.equals(strTmpDate) ){
                    marParkingDate.add(false);
                } else {
                    marParkingDate.add(true);
                }

                // Advances only while rows remain, so the cursor never moves past the last row
                // inside the loop.
                if (i < nCount - 1) {
                    cursor.moveToNext();
                }

                beforDate = strTmpDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inner adapter that reads the activity's selection set, delete-mode flag, day flags and click
     * listeners directly.
     */
    public class ParkingListAdapter extends CursorAdapter {
        public ParkingListAdapter(Context context, Cursor c) {
            super(context, c);
        }

        public ParkingListAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.parking_history_list_item, parent, false);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            try {
                view.setSoundEffectsEnabled(false);
                view.setOnClickListener(_listItemClickListener);

                ParkingInfo info = new ParkingInfo(cursor);

                String strDate = DATE_FORMAT.format(info.time);
                strDate = strDate.substring(0, 10);
                String strTime = TIME_FORMAT.format(info.time);

                TextView tmpTimeTV = null;
                try {
                    tmpTimeTV = (TextView) view.findViewById(R.id.tv_top_date);
                    // The day flag is looked up by the cursor position; a lookup failure is caught
                    // here so the rest of the row still binds.
                    if (marParkingDate.get(cursor.getPosition())) {
                        tmpTimeTV.setVisibility(View.VISIBLE);
                        tmpTimeTV.setText(strDate); //입차시간 년월일 표시
                    } else {
                        tmpTimeTV.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Button btnShowMap = (Button) view.findViewById(R.id.btn_show_map);
                // Each clickable part carries its own ParkingInfo as a tag, which the click
                // listeners read back.
                btnShowMap.setTag(info);
                btnShowMap.setOnClickListener(mapClickListener);

                ImageView thumb = (ImageView) view.findViewById(R.id.iv_image_thumb);
                thumb.setTag(info);
                thumb.setOnClickListener(thumbClickListener);
                try {
                    // decodeFile returns null for a missing or unreadable file, and in that case
                    // the placeholder image is shown.
                    Bitmap thumbBitmap = BitmapFactory.decodeFile(info.thumbnail);
                    if (thumbBitmap != null) {
                        thumb.setImageBitmap(thumbBitmap);
                    } else {
                        thumb.setImageResource(R.drawable.noimage_list);
                    }
                } catch (Exception e) {
                    thumb.setImageResource(R.drawable.noimage_list);
                }

                TextView tv = (TextView) view.findViewById(R.id.tv_parking_time);
                tv.setText(strTime);

                TextView tvMsg = (TextView) view.findViewById(R.id.tv_parking_addr);
                // Falls back to the no-address text when the address is null or empty.
                if (info.addr != null && info.addr.length() > 0) {
                    tvMsg.setText(info.addr);
                } else {
                    tvMsg.setText(R.string.no_parking_addr);
                }

                TextView tvSubMsg = (TextView) view.findViewById(R.id.tv_parking_det);
                // The building line is hidden when the name is null or empty.
                if (info.detail_buildingName != null) {
                    if (info.detail_buildingName.length() > 0) {
                        tvSubMsg.setText(info.detail_buildingName);
                        tvSubMsg.setVisibility(View.VISIBLE);
                    } else {
                        tvSubMsg.setVisibility(View.GONE);
                    }
                } else {
                    tvSubMsg.setVisibility(View.GONE);
                }

                CheckBox box = (CheckBox) view.findViewById(R.id.chk_item_select);
                box.setTag(info);
                box.setOnClickListener(_checkClickListener);

                // Checkbox state comes from the selection set by id, not from the recycled view.
                if (_seltectedItemSet.containsKey(info.id)) {
                    box.setChecked(true);
                } else {
                    box.setChecked(false);
                }

                // In delete mode the checkbox is shown and the new icon hidden; INVISIBLE keeps
                // the icon's space in the layout. Otherwise the icon shows only when newFlag
                // equals "Y", ignoring case.
                if (mbDeleteMode) {
                    view.findViewById(R.id.chk_item_select).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_icon_new).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.chk_item_select).setVisibility(View.GONE);
                    if(info.newFlag.equalsIgnoreCase("Y")) {
                        view.findViewById(R.id.iv_icon_new).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.iv_icon_new).setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // ListAdapter


    @Override
    public void onBackPressed() {
        if (mbDeleteMode) {
            setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mLocalReceiver != null) {
            // Matches the registerReceiver call in onCreate.
            unregisterReceiver(mLocalReceiver);
        }
        // changeCursor(null) closes the adapter's current cursor.
        _listAdapter.changeCursor(null);
        super.onDestroy();
    }
}
