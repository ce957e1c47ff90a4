/*
 * Shows a tabbed screen whose left tab lists boot-screen images from the Pictures/부팅화면/ALL folder
 * in a grid, followed by one extra "add" cell. Tapping an image opens PictureDetailActivity, and
 * tapping the add cell opens the system image picker and then PictureEditActivity. Delete mode is
 * switched on and off by the main activity's btnDel; it shows checkboxes, and the confirm popup
 * deletes the checked files inside a Command that shows a wait dialog. The inner MyPhotoAdapter
 * keeps the state the fragment and grid share: the file snapshot, the per-path check map, and the
 * highlighted position taken from the "selectedBootFile" preference. Upload callbacks store the
 * new selection and reload the grid.
 */
package com.solronix.finewifiremocon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solronix.common.PrefUtil;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.fineremocon.view.ViewChanger;
import com.solronix.finewifiremocon.DecorateNaviActivity2;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.PictureDetailActivity;
import com.solronix.finewifiremocon.PictureEditActivity;
import com.solronix.finewifiremocon.R;
import com.solronix.network.Command;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

/**
 * The fragment is its own click, grid-item and upload listener, and it passes itself to
 * PictureEditActivity.getIntent and PictureDetailActivity.getIntent.
 */
public class FragmentDecorateFolderSub extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DecorateNaviActivity2.UploadBootImageListener {
    private final String TAG = getClass().getSimpleName();


    /**
     * onActivityResult handles only REQUEST_SHOW_MY_PHOTO, which reloads the grid, and
     * REQ_CODE_SELECT_IMAGE, which starts the edit screen with REQ_CODE_EDIT_IMAGE.
     */
    private static final int REQ_CODE_SELECT_IMAGE = 100, REQ_CODE_EDIT_IMAGE = 102, REQUEST_SHOW_MY_PHOTO = 101;

    public MyPhotoAdapter myPhotoAdapter;
    private GridView gridView;
    private View gridView2, gridView3;
    private LayoutInflater inflater;

    private CustomPopup popup;

    /**
     * Holds the live fragment from onCreateView until onDestroy, when it is reset to null.
     */
    public static FragmentDecorateFolderSub instance;
    private View view, cellButtons;
    private ViewChanger viewChanger;

    private AssetManager assetManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;

        assetManager = FineRemoconApp.getContext().getResources().getAssets();

        this.view = inflater.inflate(R.layout.fragment_decorate_folder_sub, container, false);
        this.inflater = inflater;
        // initView must run after view and inflater are assigned: it calls findViewById on view,
        // and the adapter it creates inflates its cells with this.inflater.
        initView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // currentTab is already set here, because initView called selectTab(tabLeft) during
        // onCreateView. Only the left tab shows the delete button, and the screen-view event
        // logged depends on whether btnDel is currently selected.
        if (currentTab.equals(tabLeft)) {
            if (getMainActivity() != null) {
                getMainActivity().showDeleteButton(true, this);

                if (getMainActivity().btnDel.isSelected())
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getMainActivity(), "B507010000", "내비꾸미기삭제");
                else
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getMainActivity(), "B507000000", "내비꾸미기");
            }
        }

        SafeCoinAPI.sendScreenIndex("F5010000");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }


    /**
     * Builds Pictures/부팅화면/<customFileName> under external storage, calling mkdirs for each level
     * that does not exist yet, and returns the innermost folder.
     */
    private File getBootImageDir(String customFileName) {
        File rootDir = Environment.getExternalStorageDirectory();
        File picDir = new File(rootDir, Environment.DIRECTORY_PICTURES);

        if (!picDir.exists())
            picDir.mkdirs();

        File dir = new File(picDir, "부팅화면");
        if (!dir.exists())
            dir.mkdirs();

        dir = new File(dir, customFileName);
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }


    /**
     * currentTab stays null until the first selectTab, so that first call never takes the early
     * return.
     */
    private View currentTab;
    private Button tabLeft, tabCenter, tabRight;

    private void initView() {
        if (getMainActivity() != null) {
            getMainActivity().setTitle("내비 꾸미기");
            getMainActivity().setOnBackClickListener(this);
            getMainActivity().btnBack.setVisibility(View.VISIBLE);
        }

        cellButtons = view.findViewById(R.id.cellButtons);

        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView2 = view.findViewById(R.id.gridView2);
        gridView3 = view.findViewById(R.id.gridView3);

        // selectTab later passes one of these three views to setCurrentView to show the matching
        // tab's content.
        viewChanger = new ViewChanger(gridView, gridView2, gridView3);

        // The adapter constructor lists the folder right away, so the grid has data before the
        // first layout.
        myPhotoAdapter = new MyPhotoAdapter();
        gridView.setAdapter(myPhotoAdapter);
        gridView.setOnItemClickListener(this);

        tabLeft = (Button) view.findViewById(R.id.tabLeft);
        tabCenter = (Button) view.findViewById(R.id.tabCenter);
        tabRight = (Button) view.findViewById(R.id.tabRight);

        tabLeft.setOnClickListener(this);
        tabCenter.setOnClickListener(this);
        tabRight.setOnClickListener(this);


        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnDelete).setOnClickListener(this);
        // Because currentTab is still null, this runs the left-tab branch: it shows the delete
        // button and refreshes the adapter.
        selectTab(tabLeft);
    }

    private void selectTab(View v) {
        // Tapping the tab that is already active returns here, so screen indexes are not sent
        // twice and the grid is not reloaded.
        if (v.equals(currentTab)) return;

        currentTab = v;

        // Only the left tab registers this fragment with showDeleteButton and reloads the photo
        // list. The other two tabs hide the button and pass a null listener.
        if (currentTab.equals(tabLeft)) {
            SafeCoinAPI.sendScreenIndex("05010000");

            if (getMainActivity() != null)
                getMainActivity().showDeleteButton(true, this);

            viewChanger.setCurrentView(gridView);
            tabLeft.setSelected(true);
            tabRight.setSelected(false);
            tabCenter.setSelected(false);

            tabLeft.setTextColor(getResources().getColor(R.color.white));
            tabRight.setTextColor(getResources().getColor(R.color.color_969696));
            tabCenter.setTextColor(getResources().getColor(R.color.color_969696));

            myPhotoAdapter.refresh();
        } else if (currentTab.equals(tabRight)) {
            SafeCoinAPI.sendScreenIndex("05010202");
            SafeCoinAPI.sendScreenIndex("F5010300");

            if (getMainActivity() != null)
                getMainActivity().showDeleteButton(false, null);

            viewChanger.setCurrentView(gridView2);
            tabLeft.setSelected(false);
            tabCenter.setSelected(false);
            tabRight.setSelected(true);

            tabLeft.setTextColor(getResources().getColor(R.color.color_969696));
            tabCenter.setTextColor(getResources().getColor(R.color.color_969696));
            tabRight.setTextColor(getResources().getColor(R.color.white));

        } else if (currentTab.equals(tabCenter)) {
            SafeCoinAPI.sendScreenIndex("05010201");
            SafeCoinAPI.sendScreenIndex("F5010200");

            if (getMainActivity() != null)
                getMainActivity().showDeleteButton(false, null);

            viewChanger.setCurrentView(gridView3);
            tabLeft.setSelected(false);
            tabCenter.setSelected(true);
            tabRight.setSelected(false);

            tabLeft.setTextColor(getResources().getColor(R.color.color_969696));
            tabCenter.setTextColor(getResources().getColor(R.color.white));
            tabRight.setTextColor(getResources().getColor(R.color.color_969696));

        }
    }

    /**
     * Leaves delete mode (btnDel deselected, cellButtons hidden, checks cleared by setDeleteMode)
     * before handing back navigation to the main activity.
     */
    @Override
    public void onBackPressed() {
        SafeCoinAPI.sendScreenIndex("05010100");

        if (getMainActivity() != null) {
            getMainActivity().btnDel.setSelected(false);
        }

        cellButtons.setVisibility(View.GONE);
        myPhotoAdapter.setDeleteMode(false);
        if (getMainActivity() != null) getMainActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // btn_back and btnDel are never looked up in initView. Their clicks reach this method
        // through the listener given to the main activity by setOnBackClickListener and
        // showDeleteButton.
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btnCancel:
                SafeCoinAPI.sendScreenIndex("05010203");

                if (getMainActivity() != null) {
                    getMainActivity().btnDel.setSelected(false);
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getMainActivity(), "B507000000", "내비꾸미기");
                }

                cellButtons.setVisibility(View.GONE);
                myPhotoAdapter.setDeleteMode(false);
                break;

            case R.id.tabLeft:
            case R.id.tabRight:
            case R.id.tabCenter:
                selectTab(view);
                break;

            // IsCanDeleteFile also reloads the adapter's file snapshot. If every file is a default
            // boot image, a toast is shown and delete mode is never entered; otherwise the btnDel
            // selected state toggles between entering and leaving delete mode.
            case R.id.btnDel:
                SafeCoinAPI.sendScreenIndex("05010200");
                SafeCoinAPI.sendScreenIndex("F5010400");

                if (getMainActivity() != null) {
                    if (!myPhotoAdapter.IsCanDeleteFile()) {
                        Toast.makeText(getMainActivity(), "삭제 가능한 파일이 없습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getMainActivity().btnDel.isSelected()) {
                        getMainActivity().btnDel.setSelected(false);
                        cellButtons.setVisibility(View.GONE);
                        myPhotoAdapter.setDeleteMode(false);
                        FirebaseEventAPI.sendFirebaseLogEventByScreenView(getMainActivity(), "B507000000", "내비꾸미기");
                    } else {
                        getMainActivity().btnDel.setSelected(true);
                        cellButtons.setVisibility(View.VISIBLE);
                        myPhotoAdapter.setDeleteMode(true);
                        FirebaseEventAPI.sendFirebaseLogEventByScreenView(getMainActivity(), "B507010000", "내비꾸미기삭제");
                    }
                }
                break;

            case R.id.btnDelete:
                SafeCoinAPI.sendScreenIndex("05010204");

                // The confirm popup hides on either button, and only btnYes starts deleting the
                // checked files. The description text is set after show(), so the dialog view
                // already exists when it is looked up.
                if (getMainActivity() != null) {
                    popup = new CustomPopup(getMainActivity());
                    popup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {
                        @Override
                        public void onButtonClicked(View clickView) {
                            popup.hideDialog();

                            if (clickView.getId() == R.id.btnYes) {
                                myPhotoAdapter.deleteCheckFiles();
                            }
                        }
                    }, new int[]{R.id.btnYes, R.id.btnNo}).show();

                    ((TextView) popup.getDialogView().findViewById(R.id.textDesc)).setText("선택된 사진을\n삭제하시겠습니까?");
                    FirebaseEventAPI.sendFirebaseLogEventByScreenView(getMainActivity(), "B507000000", "내비꾸미기");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SHOW_MY_PHOTO:
                myPhotoAdapter.refresh();
                break;
            case REQ_CODE_SELECT_IMAGE:
                // A cancelled pick or null data does nothing, because
                // the exception is caught here.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uriImg = data.getData();
                        // The picked image's Uri is handed to the edit screen. Its result code
                        // REQ_CODE_EDIT_IMAGE gets no case in the switch above.
                        Intent i = PictureEditActivity.getIntent(getMainActivity(), uriImg, this);
                        startActivityForResult(i, REQ_CODE_EDIT_IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns a File for positions below fileList.length and the string "add" at that
        // exact index. For example, with 3 files, positions 0 to 2 open details and position 3
        // opens the picker.
        Object obj = myPhotoAdapter.getItem(position);
        if (obj instanceof File) {
            SafeCoinAPI.sendScreenIndex("05040300");

            if (getMainActivity() != null) {
                // Remembered so getNextImageFile can step forward from the image now shown in the
                // detail screen.
                myPhotoAdapter.currentSelected = position;

                File selectedFile = (File) obj;
                Intent detailIntent = PictureDetailActivity.getIntent(getMainActivity(), selectedFile, this);
                // Images that Utils.isDefaultBootImage recognises by name and size get the
                // EXTRA_JUSH_SHARE extra.
                if (Utils.isDefaultBootImage(selectedFile.getName(), selectedFile.length())) {
                    detailIntent.putExtra("EXTRA_JUSH_SHARE", true);
                }

                startActivityForResult(detailIntent, REQUEST_SHOW_MY_PHOTO);

            }
        } else {
            SafeCoinAPI.sendScreenIndex("05010400");
            SafeCoinAPI.sendScreenIndex("F5010500");

            // ACTION_PICK over the MediaStore external images; the chosen Uri comes back under
            // REQ_CODE_SELECT_IMAGE.
            Intent FileIntent = new Intent(Intent.ACTION_PICK);
            FileIntent.setType("vnd.android.cursor.dir/image");
            FileIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(FileIntent, REQ_CODE_SELECT_IMAGE);
        }
    }

    @Override
    public void onImageUploadSuccess(File file) {
        PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE).putValue("selectedBootFile", file.getName());
        myPhotoAdapter.addDeleteList(file);
        myPhotoAdapter.refresh();
    }

    @Override
    public void onImageUploadFail(File file) {
        if (getMainActivity() != null) {
            Toast.makeText(getMainActivity(), "이미지 등록에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
        myPhotoAdapter.refresh();
    }

    /**
     * Inner class that uses the fragment's inflater, gridView, cellButtons and getMainActivity, so
     * it only works while the fragment's view exists.
     */
    public class MyPhotoAdapter extends BaseAdapter {
        private boolean isDeleteMode = false;
        /**
         * Maps each file's absolute path to its checkbox state. refresh rebuilds it with every
         * value false, so any setDeleteMode call or reload clears all checks.
         */
        private HashMap<String, Boolean> deleteList = new HashMap<>();
        /**
         * fileList is the snapshot getCount, getItem and getView read. refresh, refreshByAdd and
         * IsCanDeleteFile replace it with a fresh listFiles result.
         */
        private File imageDir, fileList[];

        public void setImageDir(File imageDir) {
            this.imageDir = imageDir;
        }

        /**
         * Set by onItemClick. getNextImageFile pre-increments it, so selecting position 2 and then
         * calling it returns item 3, or null once that index is the add cell.
         */
        public int currentSelected;
        /**
         * Written by getView when it draws the preference-selected file, and read by refreshByAdd
         * to scroll back to it.
         */
        private int selectPosition;

        public File getNextImageFile() {
            Object obj = getItem(++currentSelected);
            if (obj instanceof File) return (File) obj;
            else return null;
        }

        public MyPhotoAdapter() {
            deleteList.clear();
            if (imageDir == null) {
                File rootDir = Environment.getExternalStorageDirectory();
                File picDir = new File(rootDir, Environment.DIRECTORY_PICTURES);
                if (!picDir.exists())
                    picDir.mkdirs();

                File dir = new File(picDir, "부팅화면");
                if (!dir.exists())
                    dir.mkdirs();

                imageDir = new File(dir, "ALL");
                if (!imageDir.exists())
                    imageDir.mkdirs();
            }

            // imageDir is always null in the constructor, so the adapter always lists
            // Pictures/부팅화면/ALL.
            fileList = imageDir.listFiles();
            for (File file : fileList) {
                deleteList.put(file.getAbsolutePath(), false);
            }
        }

        /**
         * Counts files that are not default boot images. For example, two default images plus one
         * user image gives 1, so the result is true. It also swaps in a new fileList without
         * notifyDataSetChanged.
         */
        public boolean IsCanDeleteFile() {
            int nFileCount = 0;
            File[] files = getImageDir().listFiles();
            fileList = files;
            for (File file : files) {
                String fileName = file.getName();
                long fileSize = file.length();

                boolean isDefaultBootImage = Utils.isDefaultBootImage(fileName, fileSize);
                if (!isDefaultBootImage) nFileCount++;
            }

            return nFileCount > 0 ? true : false;
        }

        public void addDeleteList(File file) {
            deleteList.put(file.getAbsolutePath(), false);
            PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE).putValue("selectedBootFile", file.getName());
        }

        public File getImageDir() {
            return imageDir;
        }

        /**
         * Reloads the folder, asks the grid to redraw, and rebuilds the check map from the new
         * list with every entry unchecked.
         */
        public void refresh() {
            fileList = getImageDir().listFiles();
            notifyDataSetChanged();

            deleteList.clear();
            for (File file : fileList) {
                deleteList.put(file.getAbsolutePath(), false);
            }
        }

        /**
         * Unlike refresh, this keeps the existing check map and scrolls to the position last drawn
         * with the selected background.
         */
        public void refreshByAdd() {
            fileList = getImageDir().listFiles();
            notifyDataSetChanged();
            gridView.smoothScrollToPosition(selectPosition);
        }

        @Override
        public int getCount() {
            // Adds one cell for the add button only when the folder is named ALL, which the
            // constructor always uses. For example, 5 files give 6 cells, and the last one is the
            // add cell.
            return imageDir.getName().equalsIgnoreCase("ALL") ? fileList.length + 1 : fileList.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the string "add" rather than a File for the trailing cell, which onItemClick
            // and getView tell apart with instanceof File.
            return fileList.length == position ? "add" : fileList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inside the Command's doAction, each path whose map value is true has its PREF_BOOT_IMG
         * entry removed and its file deleted. Unchecked paths are left alone.
         */
        public void deleteCheckFiles() {
            Command cmd = new Command(getActivity()) {
                @Override
                public void doAction(Bundle b) throws NetworkException, JSONException {
                    Iterator it = deleteList.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        boolean isCheck = deleteList.get(key);

                        if (isCheck) {
                            ///삭제
                            PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).removeData(key);
                            File file = new File(key);
                            file.delete();
                        }
                    }
                }
            };
            cmd.showWaitDialog(true, "파일 삭제 중입니다.")
                    .setOnCommandListener(new Command.CommandListener() {

                        @Override
                        public void onSuccess(Command cmd, Bundle b) {
                            refresh();
                            if (getMainActivity() != null) {
                                getMainActivity().btnDel.setSelected(false);
                                cellButtons.setVisibility(View.GONE);
                                myPhotoAdapter.setDeleteMode(false);
                            }
                        }

                        @Override
                        public void onFail(Command cmd, int errorCode, String message) {
                            refresh();
                            if (getMainActivity() != null) {
                                getMainActivity().btnDel.setSelected(false);
                                cellButtons.setVisibility(View.GONE);
                                myPhotoAdapter.setDeleteMode(false);
                            }
                        }
                    }).start();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.gallery_item_full, null);

            final ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
            cb.setOnCheckedChangeListener(null);

            Object obj = getItem(position);
            if (obj instanceof File && getMainActivity() != null) {
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                final File file = (File) obj;

                Glide.with(getMainActivity()).load(file).thumbnail(0.2f).into(imgView);

                // The highlight comparison with the stored boot file name ignores case, and a
                // match records selectPosition for refreshByAdd.
                String selectedFileName = PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE).getString("selectedBootFile", "");
                if (file.getName().equalsIgnoreCase(selectedFileName)) {
                    imgView.setBackgroundResource(R.drawable.shape_decorate_thumb_press);
                    selectPosition = position;
                } else {
                    imgView.setBackgroundResource(R.drawable.shape_decorate_thumb_bg);
                }


                if (deleteList.get(file.getAbsolutePath())) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }

                // Checkboxes show only in delete mode and only for files that are not default boot
                // images, so default images can never be checked from the grid.
                if (isDeleteMode) {
                    if (Utils.isDefaultBootImage(file.getName(), file.length())) {
                        cb.setVisibility(View.GONE);
                    } else {
                        cb.setVisibility(View.VISIBLE);
                    }
                } else {
                    cb.setVisibility(View.GONE);
                }

                // The listener captures this cell's position and reads the File from the adapter
                // again to key the check map.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        File file = (File) myPhotoAdapter.getItem(position);
                        deleteList.put(file.getAbsolutePath(), isChecked);
                    }
                });
            } else {  // is add button
                // The add cell gets no checkbox, a dark background and the import drawable centred
                // inside the cell.
                cb.setVisibility(View.GONE);
                imgView.setBackgroundColor(Color.rgb(33, 33, 33));
                imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(imgView.getContext()).load(R.drawable.galley_import_bg).into(imgView);
                imgView.setImageResource(R.drawable.galley_import_bg);
            }

            return convertView;
        }

        /**
         * Calls refresh after storing the flag, so toggling the mode also clears every check and
         * redraws the grid.
         */
        public void setDeleteMode(boolean isDeleteMode) {
            this.isDeleteMode = isDeleteMode;
            refresh();
        }
    }
}
