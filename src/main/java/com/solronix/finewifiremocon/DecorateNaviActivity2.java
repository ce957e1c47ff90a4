/*
 * Screen that hosts the boot-image decorating fragments and uploads a chosen boot image for the
 * connected navigation unit. On creation it starts a lookup command whose result arrives in this
 * activity's onSuccess/onFail, where the first returned NaviInfo is kept; uploadBootImage refuses
 * to run until that has happened. Fragments swap in through switchFragment, which records
 * currentFragment so back presses can be routed to it, and they reach the activity through the
 * static instance to change the title, back action and delete button. A failed upload offers a
 * yes/no popup that restarts the same command.
 */
package com.solronix.finewifiremocon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.solronix.common.Utils;
import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.fragments.BaseFragment;
import com.solronix.finewifiremocon.fragments.FragmentDecorateFolderSub;
import com.solronix.finewifiremocon.fragments.FragmentDecorateMain;
import com.solronix.finewifiremocon.model.connect.NaviInfo;
import com.solronix.finewifiremocon.model.connect.NaviInfoFacade;
import com.solronix.network.Command;
import com.solronix.network.MultipartBody;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;

public class DecorateNaviActivity2 extends FragmentActivity implements View.OnClickListener, Command.CommandListener {
    private static final String TAG = DecorateNaviActivity2. class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this object, so an older
     * activity being destroyed does not wipe a newer one's reference.
     */
    public static DecorateNaviActivity2 instance;
    public BaseFragment currentFragment;
    private TextView textTitle;
    public Button btnBack;
    public Button btnDel;
    private Command commandNaviInfo;

    /**
     * First entry of naviInfoList, set only by a successful lookup; it stays null while the lookup
     * is pending or found nothing, and a null value blocks uploads.
     */
    private NaviInfo naviInfo;
    public ArrayList<NaviInfo> naviInfoList;
    private Command commandUpload;
    private CustomPopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // A failure to create the directories is only printed; startup continues.
        try {
            FragmentDecorateMain.makeDirs(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Kept in a field because onSuccess and onFail compare against it before handling a
        // result.
        commandNaviInfo = new Command(this) {
            @Override
            public void doAction(Bundle data) throws NetworkException, JSONException {
                naviInfoList = NaviInfoFacade.getInstance().get(Utils.getMACAddress(DecorateNaviActivity2.this.getApplicationContext()));
            }
        }.setOnCommandListener(this).showWaitDialog(false, null).start();

        setContentView(R.layout.activity_decorate_navi2);
        initView();

        switchFragment(new FragmentDecorateFolderSub());
    }

    @Override
    protected void onResume() {
        // Each resume hides the delete button and drops its listener, so a fragment that needs the
        // button must call showDeleteButton(true, listener) again.
        showDeleteButton(false, null);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    /**
     * Replaces the body without adding a back-stack entry, so going back relies on currentFragment
     * and onBackPressed rather than on the fragment manager.
     */
    public void switchFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.viewBody, fragment);
        transaction.commit();
        currentFragment = fragment;
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.textTitle);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnDel = (Button) findViewById(R.id.btnDel);
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        btnBack.setOnClickListener(onBackClickListener);
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its layout space; passing false with a null
     * listener also clears any old click handler.
     */
    public void showDeleteButton(boolean show, View.OnClickListener listener) {
        int visibility = View.GONE;
        if (show) visibility = View.VISIBLE;
        else visibility = View.INVISIBLE;
        btnDel.setVisibility(visibility);
        btnDel.setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        // The folder screen closes the activity; any other fragment handles back itself.
        if (currentFragment instanceof FragmentDecorateFolderSub) {
            finish();
        } else {
            currentFragment.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    private MultipartBody makeBody(String partName, AbstractContentBody b) {
        MultipartBody partBody = new MultipartBody();
        partBody.setPartName(partName);
        partBody.setPartBody(b);
        return partBody;
    }

    /**
     * Encodes at JPEG quality 100, the highest setting, so the upload size depends mainly on the
     * pixel count fixed in uploadBootImage.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Needs a prior successful lookup; otherwise it shows a toast and returns without calling
     * uploadListener. A retry popup still on screen is closed first, so only one is ever shown.
     */
    public void uploadBootImage(final File file, final Bitmap bitmap, final UploadBootImageListener uploadListener) {
        if (popup != null) popup.hideDialog();

        if (naviInfo == null) {
            Toast.makeText(this, "접속된 내비게이션이 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        commandUpload = new Command(instance) {
            @Override
            public void doAction(Bundle data) throws NetworkException, JSONException {
                // Always scales to 1024x600 with filtering, whatever the source's aspect ratio: a
                // 2048x1200 source halves evenly, while a square one is stretched.
                Bitmap dstBmp = Bitmap.createScaledBitmap(bitmap, 1024, 600, true);

                List<MultipartBody> partBodies = new ArrayList<>();
                // The TID sent is this phone's MAC address, overwriting whatever the lookup
                // stored; with a TID of X the part is named X.jpg and the request is
                // REQ0011?TID=X.
                naviInfo.tid = Utils.getMACAddress(getApplicationContext());
                partBodies.add(makeBody("file", new ByteArrayBody(bitmapToByteArray(dstBmp), "image/jpeg",
                        naviInfo.tid + ".jpg")));
                SafeCoinAPI.upload("REQ0011?TID=" + naviInfo.tid, null, partBodies);
                // the source stays usable until the upload succeeded, so a retry can scale it again
                if (bitmap != dstBmp) bitmap.recycle();
                // dstBmp can be the source object itself when createScaledBitmap needs no scaling,
                // which is why the line above skips the source in that case.
                dstBmp.recycle();
            }
        }.setOnCommandListener(new Command.CommandListener() {
            @Override
            public void onSuccess(Command c, Bundle data) {
                if (uploadListener != null) uploadListener.onImageUploadSuccess(file);
                Toast.makeText(getApplicationContext(),
                        "부팅화면이 등록되었습니다.\n내비게이션과 휴대폰 연결 후 재부팅하시면\n등록된 부팅화면이 적용됩니다.",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Command c, int error, String errStr) {
                if (uploadListener != null) uploadListener.onImageUploadFail(file);
                // The retry popup needs a live activity, and instance is null once this screen is
                // destroyed.
                if (instance != null) showUploadRetryPopup(c);
            }
        }).showWaitDialog(true, "부팅화면을 서버에 등록 중입니다.\n잠시만 기다려 주십시오.").start();
    }

    /**
     * Yes restarts the same Command, which rescales and re-uploads the same bitmap and reports to
     * the same uploadListener; No only closes the popup.
     */
    protected void showUploadRetryPopup(final Command c) {
        popup = new CustomPopup(instance);
        popup.build(R.layout.popup_yes_no, new CustomPopup.CustomPopupListener() {
            @Override
            public void onButtonClicked(View v) {
                popup.hideDialog();
                switch (v.getId()) {
                    case R.id.btnYes:
                        c.start();
                        break;
                    case R.id.btnNo:
                        break;
                }
            }
        }, new int[] {R.id.btnYes, R.id.btnNo}).show();
        TextView textDesc = (TextView) popup.getDialogView().findViewById(R.id.textDesc);
        textDesc.setText("서비스가 원활하지 않아 부팅화면 등록에 실패하였습니다.\n재시도 하시겠습니까?");
    }

    @Override
    public void onSuccess(Command c, Bundle data) {
        // Only the lookup command reports here; an empty or null list leaves naviInfo null, so
        // later uploads are refused.
        if (c == commandNaviInfo) {
            if (naviInfoList != null && naviInfoList.size() > 0) {
                naviInfo = naviInfoList.get(0);
            } else {
                Toast.makeText(getApplicationContext(), "연결된 내비게이션이 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(Command c, int error, String errStr) {
        if (c == commandNaviInfo) {
            // ERROR_ALREADY_EXIST fails silently; every other error shows the same no-navigation
            // message as an empty result.
            if (error != NetworkException.ERROR_ALREADY_EXIST)
                Toast.makeText(getApplicationContext(), "연결된 내비게이션이 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both callbacks receive the file passed to uploadBootImage, so the caller can match a result
     * to its selection; onImageUploadFail fires before the retry popup and again after each failed
     * retry.
     */
    public interface UploadBootImageListener {
        void onImageUploadSuccess( File file);
        void onImageUploadFail( File file);
    }
}
