/*
 * Shows one image file, optionally drawn into a picture frame, and offers back, edit, delete,
 * share and submit actions for it. The two static getIntent factories build the launch intent and
 * store the upload listener in a static field, which is later handed to the edit screen and to the
 * upload call. onCreate copies the extras into fields, then initView decodes and shows the bitmap,
 * keeps it in resized and decides which buttons get listeners or are hidden. onClick routes each
 * button press. Confirming a delete can load the next image by calling initView again on the same
 * screen.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solronix.common.PrefUtil;
import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.crop.CropView;
import com.solronix.finewifiremocon.fragments.FragmentDecorateFolderSub;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Result code set after the shown image is deleted. Its value 0 is the same as
     * Activity.RESULT_CANCELED.
     */
    public static final int RESULT_DELETE_FILE = 0;
    /**
     * Extra keys read in onCreate. When a key is absent, Bundle.getBoolean returns false, so both
     * flags default to off.
     */
    public static final String EXTRA_JUST_VIEW = "EXTRA_JUST_VIEW";
    public static final String EXTRA_JUST_SHARE = "EXTRA_JUSH_SHARE";

    private Context context;

    private File imageFile;
    private PictureEditActivity.PictureFrame frame;
    private String fileName;
    private boolean justView = false;
    private boolean justShare = false;
    private ImageView imgView;
    private CustomPopup popup;
    private String filePath;
    private Intent intent;
    /**
     * Filled from extras in onCreate and read in onResume and initView; a missing key yields
     * false.
     */
    private Boolean isEditLock;
    private Boolean isNewFile;
    /**
     * The bitmap currently on screen, framed if a frame applied. The submit button writes it to
     * imageFile and uploads it.
     */
    protected Bitmap resized;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so it is shared by every instance and replaced each time either getIntent runs;
     * onClick forwards it to the edit screen and to the upload call.
     */
    public static DecorateNaviActivity2.UploadBootImageListener mUploadBootImageListener;


    /**
     * Entry point for an existing image. isEditLock true lets the submit button work, and newFile
     * false keeps delete and share visible.
     */
    public static Intent getIntent(Context context, File file, DecorateNaviActivity2.UploadBootImageListener listener) {
        mUploadBootImageListener = listener;

        Intent intent = new Intent(context, PictureDetailActivity.class);
        intent.putExtra("imageFile", file);
        intent.putExtra("isEditLock", true);
        intent.putExtra("newFile", false);


        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one of two screen-view events, chosen by isNewFile.
        if(isNewFile)
            FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B507030100", "신규액자사진등록하기");
        else
            FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B507020000", "기존액자사진등록하기");
    }

    /**
     * Frame variant. It sets neither isEditLock nor newFile, so both read false in onCreate, and
     * submit only works if PREF_BOOT_IMG marks the path as saved.
     */
    public static Intent getIntent(Context context, File file, PictureEditActivity.PictureFrame frame, DecorateNaviActivity2.UploadBootImageListener listener) {
        mUploadBootImageListener = listener;

        Intent intent = new Intent(context, PictureDetailActivity.class);
        intent.putExtra("imageFile", file);
        intent.putExtra("frame", frame);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_picture_detail);

        intent = getIntent();

        // Fields keep their defaults when the intent carries no extras.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            imageFile = (File) extras.getSerializable("imageFile");
            frame = (PictureEditActivity.PictureFrame) extras.getSerializable("frame");
            fileName = extras.getString("fileName");
            justView = extras.getBoolean(EXTRA_JUST_VIEW);
            justShare = extras.getBoolean(EXTRA_JUST_SHARE);

            filePath = extras.getString("filePath");
            isEditLock = extras.getBoolean("isEditLock");

            isNewFile = extras.getBoolean("newFile");
        }

        initView();
    }

    /**
     * Changes margins only when the view's layout params support them; otherwise the view is left
     * untouched.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void initView() {
        imgView = (ImageView) findViewById(R.id.imgView);
        // A frame whose resImg is -1 takes the else branch, so the plain decoded file is shown.
        if (frame != null && frame.resImg != -1) {
            Bitmap tempFile = Utils.decodeSampleBitmapFromFile(imageFile.getAbsolutePath());
            Bitmap tempFrame = Utils.decodeSampleBitmapFromResource(frame.resImg);
            // The frame's size and inset bounds plus a fixed 1024 by 600 size are passed to
            // Utils.combineImage, with the frame bitmap first and the photo second.
            Bitmap tempBitmap = Utils.combineImage(tempFrame, tempFile, frame.width, frame.height, frame.left, frame.top, frame.right, frame.bottom, 1024, 600);
            if (tempBitmap != null) {
                // Frame2 and Frame10 get a second pass that lays another drawable over the
                // composite with zero insets.
                if (frame == PictureEditActivity.PictureFrame.Frame2) {
                    Bitmap tempFrame2 = Utils.decodeSampleBitmapFromResource(R.drawable.deco_frame2);
                    tempBitmap = Utils.combineImage(tempBitmap, tempFrame2, frame.width, frame.height, 0, 0, 0, 0, 1024, 600);
                    if (tempFrame2 != null)
                        tempFrame2.recycle();
                }

                if (frame == PictureEditActivity.PictureFrame.Frame10) {
                    Bitmap tempFrame10 = Utils.decodeSampleBitmapFromResource(R.drawable.deco_frame10);
                    tempBitmap = Utils.combineImage(tempBitmap, tempFrame10, frame.width, frame.height, 0, 0, 0, 0, 1024, 600);
                    if (tempFrame10 != null)
                        tempFrame10.recycle();
                }


                // The source bitmaps are recycled only after the composite exists. If combineImage
                // returns null, nothing new is shown and resized keeps its previous value.
                imgView.setImageBitmap(tempBitmap);
                this.resized = tempBitmap;

                if (tempFile != null)
                    tempFile.recycle();
                if (tempFrame != null)
                    tempFrame.recycle();
            }
        } else {
            Bitmap bitmap = Utils.decodeSampleBitmapFromFile(imageFile.getAbsolutePath());
            imgView.setImageBitmap(bitmap);
            this.resized = bitmap;
        }

        // filePath falls back to the image's absolute path. It is the key for the saved flag in
        // PREF_BOOT_IMG.
        if (TextUtils.isEmpty(filePath))
            filePath = imageFile.getAbsolutePath();

        Boolean saved = PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).getBoolean(filePath, false);
        Log.e("", "[DEBUG_PHOTO] : " + this.getPackageName() + " :  saved : " + filePath + " = " + isEditLock);
        // View-only mode hides delete, share and submit (on Honeycomb or later) without wiring
        // them. Back and edit are still wired at the end of this method.
        if (justView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                findViewById(R.id.btnDel).setVisibility(View.GONE);
                findViewById(R.id.btnShare).setVisibility(View.GONE);
                findViewById(R.id.btnSubmit).setVisibility(View.GONE);
            }
        } else {
            // When the image is neither edit-locked nor saved, submit is dimmed and gets no
            // listener, so tapping it does nothing. Delete and share still work.
            if (isEditLock || saved) {
                findViewById(R.id.btnSubmit).setOnClickListener(this);
                findViewById(R.id.btnDel).setOnClickListener(this);
                findViewById(R.id.btnShare).setOnClickListener(this);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    findViewById(R.id.btnSubmit).setAlpha(0.3f);
                }

                findViewById(R.id.btnDel).setOnClickListener(this);
                findViewById(R.id.btnShare).setOnClickListener(this);
            }
            if (justShare)
                findViewById(R.id.btnDel).setVisibility(View.GONE);
        }

        // For a new file, delete and share are hidden whatever the earlier branches did.
        if (isNewFile) {
            findViewById(R.id.btnDel).setVisibility(View.GONE);
            findViewById(R.id.btnShare).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        SafeCoinAPI.sendScreenIndex("05050301");

        // A new file is a temporary copy, so backing out deletes it. finish runs 500 ms later
        // through a Handler on the current thread's looper.
        if(isNewFile){ // 신규파일일때 뒤로가기 누를시 자동 삭제.
            Log.e(TAG,"Temp file delete");
            imageFile.delete();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PictureDetailActivity.this.finish();
                }
            }, 500);
        }
        else{
            finish();
        }
    }

    private static Intent createShareIntent(String content, File file){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        if (content != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        return shareIntent;
    }

    /**
     * Asks the package manager which activities accept the share intent. It then builds one
     * explicit intent per activity, skipping those whose package matches packageToExclude
     * (case-insensitive). Returns null when nothing resolves.
     */
    public Intent shareExludingApp(Context context, String packageToExclude, String filePath, String content) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("image/*");
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(createShareIntent(content, new File(filePath)), 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo info : resInfos) {
                Intent targeted = createShareIntent(content, new File(filePath));
                if (!info.activityInfo.packageName.equalsIgnoreCase(packageToExclude)) {
                    targeted.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                    targetedShareIntents.add(targeted);
                }
            }

            // The first targeted intent becomes the chooser's base and the rest go into
            // EXTRA_INITIAL_INTENTS. For example, with three matches and one excluded, one intent
            // is the base and one is an initial intent.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "공유");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

            return chooserIntent;
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btnEdit:
                SafeCoinAPI.sendScreenIndex("05050304");
                // This screen finishes before the edit screen starts. The edit screen gets a
                // content Uri for imageFile and the same static listener.
                finish();
                startActivity(PictureEditActivity.getIntent(this, CropView.getImageContentUri(this, imageFile), mUploadBootImageListener));
                break;

            case R.id.btnDel:
                SafeCoinAPI.sendScreenIndex("05050302");
                FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P117000000", "액자사진삭제팝업");
                popup = new CustomPopup(this);
                popup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {
                    @Override
                    public void onButtonClicked(View v) {
                        popup.hideDialog();
                        if (v.getId() == R.id.btnYes) {
                            // If the deleted file is the selected boot file by name, the selection
                            // is cleared so it no longer names a removed file.
                            String selFileName = PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE).getString("selectedBootFile", "");

                            if (imageFile.getName().equalsIgnoreCase(selFileName))
                                PrefUtil.getInstance(PrefUtil.PrefType.PREF_DECORATE).putValue("selectedBootFile", null);

                            imageFile.delete();
                            // Drops the saved flag, keyed by the file's absolute path.
                            PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).removeData(imageFile.getAbsolutePath());

                            // With no folder fragment alive, or no next file from its adapter, the
                            // screen returns RESULT_DELETE_FILE and closes. Otherwise it shows the
                            // next file, and filePath is cleared so initView derives it again.
                            if (FragmentDecorateFolderSub.instance == null) {
                                setResult(RESULT_DELETE_FILE);
                                finish();
                            } else {
                                File file = FragmentDecorateFolderSub.instance.myPhotoAdapter.getNextImageFile();
                                if (file == null) {
                                    setResult(RESULT_DELETE_FILE);
                                    finish();
                                } else {
                                    imageFile = file;
                                    filePath = null;
                                    initView();
                                }
                            }
                        }
                    }
                }, new int[]{R.id.btnYes, R.id.btnNo});
                popup.show();
                // The message is set on the dialog view after show().
                TextView title = (TextView) popup.getDialogView().findViewById(R.id.textDesc);
                title.setText("삭제하시겠습니까?");
                break;

            case R.id.btnShare:
                SafeCoinAPI.sendScreenIndex("05050303");
                FirebaseEventAPI.sendFirebaseLogEventByPopupView(getApplicationContext(), "P116000000", "액자사진공유팝업");
                String title1 = "공유";
                // Wraps the chooser from shareExludingApp in another chooser and leaves out this
                // app's own package. Uri.fromFile(...).getPath() passes the plain path back in.
                startActivity(Intent.createChooser(shareExludingApp(this, "com.solronix.finewifiremocon", Uri.fromFile(imageFile).getPath(), title1), title1));
                break;

            case R.id.btnSubmit:
                SafeCoinAPI.sendScreenIndex("05010305");
                // Uploading happens only when DecorateNaviActivity2.instance and resized both
                // exist. The displayed bitmap is first written over imageFile, and the screen
                // finishes either way.
                if (DecorateNaviActivity2.instance != null && this.resized != null) {
                    Utils.saveBitmapToFile(resized, imageFile);
                    DecorateNaviActivity2.instance.uploadBootImage(imageFile, this.resized, mUploadBootImageListener);
                }
                finish();
                break;


        }
    }
}
