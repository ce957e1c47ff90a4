/*
 * Shows the navigation decoration home screen: one main boot image slot plus up to three
 * thumbnails from the ALL boot folder on external storage. When the view is created, it prepares
 * the storage folders and copies bundled assets on first run. It then forwards any shared image in
 * the launching intent to the picture editor and starts a network command that fetches the
 * device's current boot image info. Both the success and failure callbacks of that command call
 * setRecentImage, which fills the four ImageViews and the file1 to file4 fields that onClick opens
 * in the picture detail screen. A successful upload reported through the upload listener starts
 * the fetch again, refreshing the slots.
 */
package com.solronix.finewifiremocon.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.solronix.common.PrefUtil;
import com.solronix.common.Utils;
import com.solronix.finewifiremocon.DecorateNaviActivity2;
import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.PictureDetailActivity;
import com.solronix.finewifiremocon.PictureEditActivity;
import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.model.decoratenavi.BootImageData;
import com.solronix.finewifiremocon.model.decoratenavi.BootImageDataFacade;
import com.solronix.network.Command;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;

public class FragmentDecorateMain extends BaseFragment implements View.OnClickListener, Command.CommandListener, DecorateNaviActivity2.UploadBootImageListener {
    private static final String TAG = FragmentDecorateMain.class.getSimpleName();
    /**
     * Holds the command most recently started by requestBootImageInfo; onSuccess and onFail
     * compare the caller by identity, so a result from an older command that has since been
     * replaced is ignored.
     */
    private Command commandBootImageInfo;
    /**
     * Set in onAttach and cleared in onDetach; setRecentImage returns early when false, so a
     * command that finishes after the fragment leaves its activity does not touch the views.
     */
    private boolean isAttached;
    /**
     * Static and assigned only by makeDirs, so setRecentImage and the Glide save callbacks need
     * makeDirs to have run first in this process.
     */
    private static File bootDownDir;
    private static File bootAllDir;
    /**
     * Reset to null in onCreateView, filled by the command's doAction, and read by setRecentImage
     * and onClick.
     */
    protected BootImageData bootImageInfo;
    private static final int REQUEST_PICTURE_DETAIL = 100;

    private ImageView imgBoot1;
    private ImageView imgBoot2;
    private ImageView imgBoot3;
    private ImageView imgBoot4;
    private View view;

    /**
     * Rebuilt by setRecentImage from the ALL folder; File.listFiles gives no guaranteed order, so
     * which image lands in which thumbnail follows the directory listing.
     */
    private ArrayList<File> imageFileArray = new ArrayList<>();
    /**
     * Set only by getFileExceptSelectImage from the selectedBootFile preference;
     * getNextFileExceptSelectImage calls equalsIgnoreCase on it, so it needs
     * getFileExceptSelectImage to have run first.
     */
    private String selectedFileName;
    /**
     * file1 to file4 back imgBoot1 to imgBoot4 in order; onClick opens nothing for a slot whose
     * file is still null.
     */
    private File file1 = null;
    private File file2 = null;
    private File file3 = null;
    private File file4 = null;

    /**
     * 인텐트로 전송된 이미지 수신
     */
    private void checkIntent() {
        // Reads the hosting activity's intent rather than fragment arguments, so an image shared
        // to that activity reaches this screen.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return;
        }

        Bundle b = intent.getExtras();
        if (b != null) {
            Set<String> keys = b.keySet();
            for( String key : keys ) {
                String s = key + " : " + b.get(key);
                Log.e(TAG, s);
            }

            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Log.e(TAG, "Uri : " + uri);
            if (uri != null && getMainActivity() != null) {
                // Removing EXTRA_STREAM before launching the editor stops the same image from
                // being forwarded again when the view is recreated and checkIntent reads the same
                // activity intent.
                intent.removeExtra(Intent.EXTRA_STREAM);
                intent = PictureEditActivity.getIntent(getMainActivity(), uri, null);
                startActivity(intent);
            }
        }
    }

    /**
     * 부팅화면 디렉토리 생성
     * @param context asset 접근용 context
     * @throws IOException 디렉토리/파일 생성에러
     */
    public static void makeDirs(Context context) throws IOException {
        // 디렉토리 생성
        File extDir = android.os.Environment.getExternalStorageDirectory();
        // The resulting layout is Pictures/부팅화면/ALL and Pictures/부팅화면/Download under external
        // storage.
        File pictureDir = new File(extDir, android.os.Environment.DIRECTORY_PICTURES);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        AssetManager as = context.getResources().getAssets();
        File decorateDir = new File(pictureDir, "부팅화면"); // 부팅화면
        bootAllDir = new File(decorateDir, "ALL");// 부팅화면 폴더
        bootDownDir = new File(decorateDir, "Download");// 다운로드 폴더

        // mkdirs also creates missing parents, so creating Download first already makes the
        // decorate folder, and the following exists check then skips it.
        if (!bootDownDir.exists()) {
            bootDownDir.mkdirs();
        }
        if (!decorateDir.exists()) {
            decorateDir.mkdirs();
        }
        // An empty .nomedia file tells the Android media scanner to skip this folder tree, keeping
        // the boot images out of gallery listings.
        File nomedia = new File(decorateDir, ".nomedia");
        if (!nomedia.exists()) {
            nomedia.createNewFile();
        }
        if (!bootAllDir.exists()) {
            bootAllDir.mkdirs();
        }

        // asset 파일 복사
        PrefUtil prefFirstRun = PrefUtil.getInstance(PrefUtil.PrefType.PREF_FIRST_RUN);
        // The flag defaults to true when never written, so the first run copies boot_1.png through
        // boot_7.png (i runs 1 to 7) from assets into ALL, keeping any file that already exists.
        // If a copy throws, the method exits before the flag is cleared, so the copy is tried
        // again next time.
        if (prefFirstRun.getBoolean("firstRun", true)) {
            for (int i = 1; i < 8; i++) {
                String fileName = "boot_" + i + ".png";
                File bootScreenFile = new File(bootAllDir, fileName);
                if (!bootScreenFile.exists()) {
                    FileUtils.copyInputStreamToFile(as.open(fileName), bootScreenFile);
                }
            }
            // Reached only after all seven files exist or were copied.
            PrefUtil.getInstance(PrefUtil.PrefType.PREF_FIRST_RUN).putValue("firstRun", false);
        }
    }

    /**
     * 부팅화면 썸네일 이미지 조회
     * @return index 위치의 파일, 없으면 null
     */
    private File getBootSumnailImg(int index) {
        // Returns the entry at index when it exists. For example, with two entries, index 1 gives
        // the second file and index 2 gives null.
        if (imageFileArray.size() == 0) {
            return null;
        } else if (imageFileArray.size() >= index+1) {
            return imageFileArray.get(index);
        }
        return null;
    }

    /**
     * 부팅화면 이미지 표시
     */
    private void setRecentImage(boolean hasBootImageInfo) {
        if (!isAttached) {
            return;
        }
        // Listeners and drawables are cleared first so a slot whose file is missing ends up blank
        // and unclickable; slots 2 to 4 get their listener back only when their thumbnail bitmap
        // arrives.
        imgBoot1.setOnClickListener(null);
        imgBoot2.setOnClickListener(null);
        imgBoot3.setOnClickListener(null);
        imgBoot4.setOnClickListener(null);
        imgBoot1.setImageDrawable(null);
        imgBoot2.setImageDrawable(null);
        imgBoot3.setImageDrawable(null);
        imgBoot4.setImageDrawable(null);
        file1 = null;
        file2 = null;
        file3 = null;
        file4 = null;
        // 썸네일 3개 표시
        File allDir = bootAllDir;// 부팅화면 폴더

        // listFiles returns null when the folder is missing or cannot be read; then no thumbnails
        // are shown.
        File[] files = allDir.listFiles();
        Long length = 0l;
        File decorateFile;
        if (files != null) {
            length = (long) files.length;
        }
        imageFileArray.clear();
        if (files != null) {
            for (File tempfile : files) {
                // Only these three exact names are kept, so the list holds at most three files,
                // one for each thumbnail slot.
                if(tempfile.getName().compareTo("boot_5.png") == 0 || tempfile.getName().compareTo("boot_6.png") == 0 || tempfile.getName().compareTo("boot_7.png") == 0 ){
                    imageFileArray.add(tempfile);
                }
            }
        }
        imgBoot1.setSelected(true);
        // Slot 1 is always clickable, but the click does nothing until file1 has been set by a
        // save callback.
        imgBoot1.setOnClickListener(this);
        if (hasBootImageInfo) {
            // With server info of type 2000, the image is fetched by imgkey, saved to Download as
            // imgkey.png and shown in slot 1. Any other type, like the no-info branch, shows the
            // default icon and saves the larger default drawable. The random UUID signature gives
            // every load a new cache key, so Glide never reuses a cached copy.
            if (bootImageInfo.type == 2000) {
                Glide
                        .with(this)
                        .load("http://images.example:8081/REQ0014?IMGKEY=" + bootImageInfo.imgkey)
                        .asBitmap()
                        .signature(new StringSignature(UUID.randomUUID().toString()))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // file1 is assigned only when the bitmap arrives, right before it
                                // is written to disk, so slot 1 opens the downloaded copy.
                                file1 = new File(bootDownDir, bootImageInfo.imgkey + ".png");
                                final String filename = bootDownDir + bootImageInfo.imgkey +".png";
                                Utils.BitmapToFile(resource, file1);
                                imgBoot1.setImageBitmap(resource);
                            }
                        });
            }else {
                // The small icon drawable is displayed, while the next load saves a different,
                // larger drawable as the file that slot 1 opens.
                Glide
                        .with(this)
                        .load(R.drawable.booting_image_icon)
                        .signature(new StringSignature(UUID.randomUUID().toString()))
                        .into(imgBoot1);
                Glide // 기본 로고를 파일로 저장
                        .with(this)
                        .load(R.drawable.booting_image_big)
                        .asBitmap()
                        .signature(new StringSignature(UUID.randomUUID().toString()))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                file1 = new File(bootDownDir, "booting_image_bit.png");
                                Utils.BitmapToFile(resource, file1);
                            }
                        });
            }
        } else {
            // Taken when the fetch failed, so slot 1 still gets the default image and a saved file
            // to open.
            Glide
                    .with(this)
                    .load(R.drawable.booting_image_icon)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(imgBoot1);
            Glide // 서버 정보가 없으면 기본 로고를 파일로 저장
                    .with(this)
                    .load(R.drawable.booting_image_big)
                    .asBitmap()
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            file1 = new File(bootDownDir, "booting_image_bit.png");
                            Utils.BitmapToFile(resource, file1);
                        }
                    });
        }
        // Indexes 0, 1 and 2 of imageFileArray fill slots 2, 3 and 4; a missing index leaves its
        // slot blank.
        decorateFile = getBootSumnailImg(0);
        if (decorateFile != null) {
            file2 = decorateFile;
            // thumbnail(0.1f) first delivers a preview at one tenth of the full size while the
            // full bitmap loads.
            Glide
                    .with(this)
                    .load(decorateFile)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imgBoot2.setImageBitmap(resource);
                            imgBoot2.setOnClickListener(FragmentDecorateMain.this);
                        }
                    });
        }
        decorateFile = getBootSumnailImg(1);
        if (decorateFile != null) {
            file3 = decorateFile;
            Glide
                    .with(this)
                    .load(decorateFile)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imgBoot3.setImageBitmap(resource);
                            imgBoot3.setOnClickListener(FragmentDecorateMain.this);
                        }
                    });
        }
        decorateFile = getBootSumnailImg(2);

        if (decorateFile != null) {
            file4 = decorateFile;
            Glide
                    .with(this)
                    .load(decorateFile)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imgBoot4.setImageBitmap(resource);
                            imgBoot4.setOnClickListener(FragmentDecorateMain.this);
                        }
                    });
        }
    }

    // 이전에 선택한 이미지 제외하고 다음 이미지 조회
    private File getNextFileExceptSelectImage(File compare) {
        // Finds compare in the list and returns the entry after it, recursing past an entry whose
        // name matches selectedFileName. Example: list [a, b, c], selected "b", compare a: the
        // next entry b matches, so the call recurses with b and returns c. It returns null when
        // compare is last or absent.
        if (imageFileArray == null || imageFileArray.size() == 0) {
            return null;
        }

        for (int nIndex = 0; nIndex < imageFileArray.size(); nIndex++) {
            File file = imageFileArray.get(nIndex);
            if (file.equals(compare)) {
                // ++nIndex advances the loop variable in place, but both branches return, so the
                // loop never runs on with the changed index.
                if (imageFileArray.size() > ++nIndex) {
                    file = imageFileArray.get(nIndex);
                    return selectedFileName.equalsIgnoreCase(file.getName()) ? getNextFileExceptSelectImage(file) : file;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the entry at index unless its name matches the saved selected file (case ignored),
     * then tries index + 1. Example: list [a, b, c] with "A" saved gives b for index 0; an
     * out-of-range index gives null. It also caches the preference in selectedFileName.
     */
    private File getFileExceptSelectImage(int index) {
        if (imageFileArray == null || imageFileArray.size() == 0) {
            return null;
        }
        if (imageFileArray.size() <= index) {
            return null;
        }
        File file = imageFileArray.get(index);
        PrefUtil pref = PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE);
        selectedFileName = pref.getString("selectedBootFile", "");

        // With no saved selection, nothing is skipped.
        if (TextUtils.isEmpty(selectedFileName)) {
            return file;
        }

        if (selectedFileName.equalsIgnoreCase(file.getName())) {
            return getFileExceptSelectImage(++index);
        }
        return file;
    }

    /**
     * 부팅화면 상단 액션바, 이전 폴더 보기 초기화
     */
    private void initView() {
        // The title, back handler and delete button belong to the hosting activity, so they are
        // set only when it is available.
        if (getMainActivity() != null) {
            getMainActivity().setTitle("내비 꾸미기");
            getMainActivity().setOnBackClickListener(this);
            getMainActivity().showDeleteButton(false, null);
        }

        // view must already be inflated; onCreateView assigns it before calling initView.
        imgBoot1 = (ImageView) view.findViewById(R.id.imgBoot1);
        imgBoot2 = (ImageView) view.findViewById(R.id.imgBoot2);
        imgBoot3 = (ImageView) view.findViewById(R.id.imgBoot3);
        imgBoot4 = (ImageView) view.findViewById(R.id.imgBoot4);
        view.findViewById(R.id.btnViewAllBoot).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception from setup is only logged, and the possibly half-initialised view is still
        // returned.
        try {
            // Cleared so setRecentImage and onClick never see info from an earlier view before the
            // new fetch completes.
            bootImageInfo = null;
            view = inflater.inflate(R.layout.fragment_decorate_main, container, false);
            try {
                // A directory or asset copy failure is logged, and setup continues without
                // stopping the screen.
                makeDirs(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }

            checkIntent();

            // initView must come before requestBootImageInfo, because the command callbacks write
            // into the ImageViews it looks up.
            initView();
            requestBootImageInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestBootImageInfo() {
        if (getMainActivity() != null) {
            // doAction fetches boot image info for the default device TID and stores it in
            // bootImageInfo. The outcome returns through onSuccess or onFail, because the fragment
            // itself is set as the listener.
            commandBootImageInfo = new Command(getMainActivity()) {
                @Override
                public void doAction(Bundle responseBundle) throws NetworkException, JSONException {
                    BootImageDataFacade.Parameter parameter = new BootImageDataFacade.Parameter();
                    parameter.tid = new Environment(getMainActivity()).getDefaultDeviceTID();
                    bootImageInfo = BootImageDataFacade.getInstance().get(parameter);
                }
            }.showWaitDialog(false, null).setOnCommandListener(this).start();
        }
    }

    private static class FileNewestFirstCompare implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // This sorts newest first: a file with a later lastModified returns
            // -1 and comes ahead; equal times return 0.
            return lhs.lastModified() > rhs.lastModified() ? -1 : (lhs.lastModified() < rhs.lastModified()) ? 1:0 ;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btnViewAllBoot: {
                // Reports the screen index to the API before switching to the full folder view.
                SafeCoinAPI.sendScreenIndex("05010000");
                if (getMainActivity() != null) {
                    getMainActivity().switchFragment(new FragmentDecorateFolderSub());
                }
                break;
            }
            case R.id.imgBoot1: {
                if (file1 != null && getMainActivity() != null) {
                    intent = PictureDetailActivity.getIntent(getMainActivity(), file1, null);
                    // When the server supplied an image key, the detail screen opens with
                    // EXTRA_JUST_VIEW set.
                    if(bootImageInfo != null && !TextUtils.isEmpty(bootImageInfo.imgkey))
                        intent.putExtra("EXTRA_JUST_VIEW", true);
                    startActivityForResult(intent, REQUEST_PICTURE_DETAIL);
                }
                break;
            }
            case R.id.imgBoot2: {
                if(file2 != null && getMainActivity() != null) {
                    // Thumbnail slots pass this fragment, which implements the upload listener, so
                    // an upload from the detail screen triggers a refresh.
                    intent = PictureDetailActivity.getIntent(getMainActivity(), file2, this);
                    // Files that Utils.isDefaultBootImage recognises by name and size get the
                    // EXTRA_JUSH_SHARE extra, with the key spelled as it stands.
                    if(Utils.isDefaultBootImage(file2.getName(), file2.length())) {
                        intent.putExtra("EXTRA_JUSH_SHARE", true);
                    }
                    startActivityForResult(intent, REQUEST_PICTURE_DETAIL);
                }
                break;
            }
            case R.id.imgBoot3: {
                if(file3 != null && getMainActivity() != null) {
                    intent = PictureDetailActivity.getIntent(getMainActivity(), file3, this);
                    if(Utils.isDefaultBootImage(file3.getName(), file3.length())) {
                        intent.putExtra("EXTRA_JUSH_SHARE", true);
                    }
                    startActivityForResult(intent, REQUEST_PICTURE_DETAIL);
                }
                break;
            }
            case R.id.imgBoot4: {
                if(file4 != null && getMainActivity() != null) {
                    intent = PictureDetailActivity.getIntent(getMainActivity(), file4, this);
                    if(Utils.isDefaultBootImage(file4.getName(), file4.length())) {
                        intent.putExtra("EXTRA_JUSH_SHARE", true);
                    }
                    // There is no break after this case, so execution continues into default,
                    // which only breaks.
                    startActivityForResult(intent, REQUEST_PICTURE_DETAIL);
                }
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Marks the fragment attached so later command callbacks may update the views.
        isAttached = true;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Once cleared, a command result that arrives later is dropped by setRecentImage.
        isAttached = false;
        super.onDetach();
    }

    @Override
    public void onSuccess(Command caller, Bundle responseBundle) {
        // Only the current boot image command refreshes the slots.
        if (caller == commandBootImageInfo) {
            setRecentImage(true);
        }
    }

    @Override
    public void onFail(Command caller, int nResultCode, String reason) {
        // A failed fetch still fills the slots, using the default image for slot 1.
        if (caller == commandBootImageInfo) {
            setRecentImage(false);
        }
    }

    @Override
    public void onImageUploadSuccess(File f) {
        // Fetching again refreshes slot 1 from the server and rebuilds the thumbnails.
        requestBootImageInfo();
    }

    /**
     * Upload failures are ignored here, and the slots keep their current images.
     */
    @Override
    public void onImageUploadFail(File f) {

    }
}
