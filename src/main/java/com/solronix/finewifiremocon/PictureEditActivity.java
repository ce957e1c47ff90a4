/*
 * Lets the user choose a decorative frame, crop a picked image to that frame's ratio, save the
 * crop as a JPEG and open a detail screen on it. getIntent stores the image URI and a static
 * listener. onCreate builds a crop intent, and setupFromIntent decodes a downsampled bitmap with
 * its EXIF rotation. startCrop and Cropper then post a highlight rectangle onto the crop view
 * through the main-thread handler, and choosing a frame replaces that rectangle with one of the
 * frame's ratio. Saving either draws the crop from the decoded bitmap or re-decodes that region
 * from the source; saveOutput writes the file and setResultUri records it. rotateBitmap,
 * sampleSize, exifRotation and cropView are set by the earlier steps and read by the later ones.
 */
package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solronix.common.PrefUtil;
import com.solronix.finewifiremocon.crop.Crop;
import com.solronix.finewifiremocon.crop.CropImageView;
import com.solronix.finewifiremocon.crop.CropUtil;
import com.solronix.finewifiremocon.crop.HighlightView;
import com.solronix.finewifiremocon.crop.ImageViewTouchBase;
import com.solronix.finewifiremocon.crop.PhotoConstant;
import com.solronix.finewifiremocon.crop.RotateBitmap;
import com.solronix.network.FirebaseEventAPI;
import com.solronix.network.SafeCoinAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

public class PictureEditActivity extends Activity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Set by getIntent before the activity exists and passed on to PictureDetailActivity in
     * setResultUri. It is held statically because it is handed over outside the Intent extras.
     */
    private static DecorateNaviActivity2.UploadBootImageListener listener;
    /**
     * Created when the activity is constructed, so it posts to the main thread. Cropper and
     * startCrop use it to run view work from the background job.
     */
    private final Handler handler = new Handler();
    private Uri imgUri;
    private Uri sourceUri;
    /**
     * Holds a plain file path, not a URI string. It is null when the source has no backing file,
     * and then saveOutput writes nothing.
     */
    private String saveUri;
    private RotateBitmap rotateBitmap;
    private Intent cropIntent;

    /**
     * Read from the crop intent extras and left at 0 when absent. The aspect pair only sets the
     * final flag passed to HighlightView.setup; the max pair caps the output size in
     * onSaveClicked.
     */
    private int aspectX;
    private int aspectY;
    private int maxX;
    private int maxY;

    private int exifRotation;
    private boolean isSaving;
    /**
     * Power-of-two factor used to decode the preview; the same factor is passed to
     * getScaledCropRect when saving.
     */
    private int sampleSize;
    private HighlightView cropView;
    private CropImageView cropImageView;
    private Context context;
    /**
     * Null until selectFrame runs; passed to PictureDetailActivity after a save.
     */
    private PictureFrame currentFrame;

    /**
     * Stores the listener statically and puts the URI under "imgUri", the key onCreate reads back.
     */
    public static Intent getIntent(Context context, Uri imgUri, DecorateNaviActivity2.UploadBootImageListener listener) {
        PictureEditActivity.listener = listener;

        Intent intent = new Intent(context, PictureEditActivity.class);
        intent.putExtra("imgUri", imgUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_crop);
        context = this;
        final Intent intent = getIntent();

        if (intent.getExtras() != null) {
            imgUri = intent.getExtras().getParcelable("imgUri");

            // The crop output points at a "croped" directory in the app cache, created on first
            // use.
            File cacheDir = new File(getCacheDir(), "croped");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            Uri output = Uri.fromFile(cacheDir);

            // In this file the built intent is only read by setupFromIntent, for its extras and
            // data URI; it is not started.
            cropIntent = new Crop(imgUri).output(output).asSquare().startGetIntent();
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, not only on first display.
        FirebaseEventAPI.sendFirebaseLogEventByScreenView(getApplicationContext(), "B507030000", "앨범선택");
    }

    /**
     * Wires the buttons and the crop view, then decodes the image. If decoding produced nothing it
     * marks the crop finished and stops. Otherwise it starts the crop and, after 100 ms, selects
     * the first child of listThemes, whose view id picks the default frame.
     */
    private void initView() {
        findViewById(R.id.frame1).setOnClickListener(this);
        findViewById(R.id.frame2).setOnClickListener(this);
        findViewById(R.id.frame3).setOnClickListener(this);
        findViewById(R.id.frame4).setOnClickListener(this);
        findViewById(R.id.frame5).setOnClickListener(this);
        findViewById(R.id.frame6).setOnClickListener(this);
        findViewById(R.id.frame7).setOnClickListener(this);
        findViewById(R.id.frame8).setOnClickListener(this);
        findViewById(R.id.frame9).setOnClickListener(this);
        findViewById(R.id.frame10).setOnClickListener(this);

        cropImageView = findViewById(R.id.crop_image);
        cropImageView.context = this;
        // Bitmaps the view discards are recycled at once and a GC is requested, to keep large
        // images from piling up in memory.
        cropImageView.setRecycler(new ImageViewTouchBase.Recycler() {
            @Override
            public void recycle(Bitmap b) {
                b.recycle();
                System.gc();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);

        setupFromIntent(cropIntent);

        // rotateBitmap stays null when the intent has no data URI or both decode attempts failed;
        // finishCrop sets isFinish, so startCrop would return early.
        if (rotateBitmap == null) {
            finishCrop();
            return;
        }

        startCrop();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout listThemes = (LinearLayout) findViewById(R.id.listThemes);
                View child = listThemes.getChildAt(0);
                selectFrame(child);
            }
        }, 100);

        SafeCoinAPI.sendScreenIndex("F5010501");
    }

    /**
     * Clearing synchronously before Cropper posts its work is what lets the size()==1 check in
     * Cropper.crop find only the new highlight and make it cropView.
     */
    private void setCropRatio(CropRatio cropRatio) {
        cropImageView.highlightViews.clear();
        new Cropper().crop(cropRatio);
    }

    /**
     * Only flags the state and frees the bitmap; it does not close the activity.
     */
    private void finishCrop() {
        isFinish = true;
        if (rotateBitmap != null) {
            rotateBitmap.recycle();
        }
    }

    private boolean isFinish;

    /**
     * Shows the bitmap, then runs a background job behind a wait message. The job posts centering
     * to the main thread and blocks on a latch of count 1 until that runnable has counted down. As
     * a result, the view is centered before the default 4:3 highlight is posted.
     */
    private void startCrop() {
        if (isFinish) {
            return;
        }
        cropImageView.setImageRotateBitmapResetBase(rotateBitmap, true);

        CropUtil.startBackgroundJob(this, null, getResources().getString(R.string.crop__wait), new Runnable() {
            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                handler.post(new Runnable() {
                    public void run() {
                        // Centers only at scale 1, so a view the user has already zoomed is left
                        // as it is.
                        if (cropImageView.getScale() == 1F) {
                            cropImageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Runnable.run cannot throw the checked exception, so the interruption is
                    // wrapped.
                    throw new RuntimeException(e);
                }
                new Cropper().crop(CropRatio.Ratio_4_3);
            }
        }, handler);
    }

    /**
     * Missing int extras read as 0. The output path and EXIF rotation are resolved before decoding
     * so the RotateBitmap carries the rotation from the start.
     */
    private void setupFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            aspectX = extras.getInt("aspect_x");
            aspectY = extras.getInt("aspect_y");
            maxX = extras.getInt("max_x");
            maxY = extras.getInt("max_y");
        }
        sourceUri = intent.getData();
        if (sourceUri != null) {
            Log.e(TAG, "[DEBUG_PHOTO] : getFromMediaUri : " + sourceUri.toString());
            saveUri = getNewFileName();

            exifRotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(), sourceUri));

            InputStream is = null;
            Bitmap bitmap;
            try {
                // A separate bounds-only pass opens its own stream to size the image before the
                // real decode.
                sampleSize = calculateBitmapSampleSize(sourceUri);
                is = getContentResolver().openInputStream(sourceUri);
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = sampleSize;
                rotateBitmap = new RotateBitmap(BitmapFactory.decodeStream(is, null, option), exifRotation);
            } catch (IOException e) {
                Log.e(TAG, "[DEBUG_PHOTO] : Error reading image : " + e.getMessage());
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "[DEBUG_PHOTO] : OOM reading image : " + e.getMessage());
                // retry at half the resolution
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Doubling the factor halves each dimension; for example, factor 2 becomes 4,
                // which decodes a quarter as many pixels as the first try.
                options.inSampleSize = sampleSize * 2;
                CropUtil.closeSilently(is);
                try {
                    is = getContentResolver().openInputStream(sourceUri);
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    rotateBitmap = new RotateBitmap(bitmap, exifRotation);
                } catch (IOException ex) {
                    Log.e(TAG, "[DEBUG_PHOTO] : Error reading image : " + ex.getMessage());
                }
            } finally {
                // Closes whichever stream is open at this point, including the one reopened for
                // the retry.
                CropUtil.closeSilently(is);
            }
        }
    }

    /**
     * Doubles s until both dimensions divided by s fit getMaxImageSize. For example, a 6000x4000
     * image with a 4096 limit stops at s=2 (3000x2000); with a 2048 limit it stops at s=4
     * (1500x1000). If the bounds decode fails, outWidth and outHeight are -1, so s stays 1.
     */
    private int calculateBitmapSampleSize(Uri bitmapUri) throws IOException {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            is = getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            CropUtil.closeSilently(is);
        }
        int s = 1;
        int maxSize = getMaxImageSize();
        while ((options.outHeight / s > maxSize) || (options.outWidth / s > maxSize)) {
            s <<= 1;
        }
        return s;
    }

    private static final int SIZE_DEFAULT = 2048;
    private static final int SIZE_LIMIT = 4096;
    /**
     * True only below API 10, where BitmapRegionDecoder is unavailable, so saving must crop from
     * the decoded bitmap.
     */
    private static final boolean IN_MEMORY_CROP = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * A texture limit of 8192 gives 4096, 2048 gives 2048, and 0 (unknown) gives SIZE_DEFAULT.
     */
    private int getMaxImageSize() {
        int textureLimit = getMaxTextureSize();
        if (textureLimit == 0) {
            return SIZE_DEFAULT;
        } else {
            return Math.min(textureLimit, SIZE_LIMIT);
        }
    }

    private int getMaxTextureSize() {
        int[] maxSize = new int[1];
        // If the call leaves the value unset, it stays 0 from array initialisation, which
        // getMaxImageSize treats as unknown.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * Ensures Pictures/<folder>/ALL exists on external storage, splits the source file name at its
     * last dot, and tries z_<base>_1<ext>, z_<base>_2<ext> and so on. For example, if
     * z_photo_1.jpg exists, photo.jpg yields z_photo_2.jpg. It returns null when the source has no
     * backing file.
     */
    private String getNewFileName() {
        String filePath = null;

        File cardDir = Environment.getExternalStorageDirectory();
        File rootDir = new File(cardDir, Environment.DIRECTORY_PICTURES);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        rootDir = new File(rootDir, "부팅화면");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        rootDir = new File(rootDir, "ALL");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        File original = CropUtil.getFromMediaUri(getContentResolver(), sourceUri);
        if (original == null) return null;
        String filename = original.getName();
        if (filename == null) return null;
        String baseName = filename;
        String extension = "";
        // A name with no dot keeps an empty extension and uses the whole name as its base.
        if (filename.contains(".")) {
            extension = filename.substring(filename.lastIndexOf("."));
            baseName = filename.substring(0, filename.lastIndexOf("."));
        }
        boolean exist = true;
        int epoch = 0;
        // pick the first numbered name not yet taken
        while (exist) {
            epoch++;
            filePath = rootDir.getAbsolutePath() + "/z_" + baseName + "_" + Integer.toString(epoch) + extension;
            if (!new File(filePath).exists()) {
                exist = false;
            }
        }
        return filePath;
    }

    /**
     * The null and isSaving guards make a second tap a no-op. When the crop exceeds maxX×maxY it
     * is fitted inside while keeping its ratio. For example, 3000x2000 into 1024x600: ratio 1.5 is
     * below 1024/600≈1.71, so height is 600 and width is 600×1.5+0.5, truncated to 900.
     */
    private void onSaveClicked() {
        if (cropView == null || isSaving) {
            return;
        }

        isSaving = true;

        Rect r = cropView.getScaledCropRect(sampleSize);

        int width = r.width();
        int height = r.height();

        int outWidth = width;
        int outHeight = height;
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float ratio = (float) width / height;
            if ((float) maxX / maxY > ratio) {
                outHeight = maxY;
                outWidth = (int) (maxY * ratio + .5f);
            } else {
                outWidth = maxX;
                outHeight = (int) (maxX / ratio + .5f);
            }
        }

        Bitmap croppedBitmap;
        // The in-memory path draws from the preview bitmap at the fitted size. The other path
        // re-reads the source region at full resolution and ignores outWidth and outHeight.
        if ((IN_MEMORY_CROP) && (rotateBitmap != null)) {
            croppedBitmap = inMemoryCrop(rotateBitmap, null, r, width, height, outWidth, outHeight);
            if (croppedBitmap != null) {
                cropImageView.setImageBitmapResetBase(croppedBitmap, true);
                cropImageView.center(true, true);
                cropImageView.highlightViews.clear();
            }
        } else {
            try {
                croppedBitmap = decodeRegionCrop(null, r);
            } catch (IllegalArgumentException e) {
                finishCrop();
                return;
            }
            if (croppedBitmap != null) {
                cropImageView.setImageRotateBitmapResetBase(new RotateBitmap(croppedBitmap, exifRotation), true);
                cropImageView.center(true, true);
                cropImageView.highlightViews.clear();
            }
        }

        // A null result reaches saveImage, which only ends the crop.
        saveImage(croppedBitmap);
    }

    private void saveImage(Bitmap bitmap) {
        if (bitmap != null) {
            saveOutput(bitmap);
        } else {
            finishCrop();
        }
    }

    /**
     * Writes JPEG at quality 90 and raises PhotoConstant.needScanning. setResultUri runs only when
     * no IOException occurred. The view clear and recycle are posted so they run on the main
     * thread after the current work.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (saveUri != null) {
            FileOutputStream outputStream = null;
            boolean saved = false;
            try {
                outputStream = new FileOutputStream(saveUri);
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                PhotoConstant.needScanning = true;
                saved = true;
            } catch (IOException e) {
                Log.e(TAG, "[DEBUG_PHOTO] : Cannot open file : " + saveUri + " : " + e.getMessage());
            } finally {
                CropUtil.closeSilently(outputStream);
            }
            if (saved) {
                setResultUri(saveUri);
            }
        }
        final Bitmap b = croppedImage;
        handler.post(new Runnable() {
            public void run() {
                cropImageView.clear();
                b.recycle();
            }
        });

        finishCrop();
    }

    /**
     * Marks the saved path true in the boot-image preferences, then opens PictureDetailActivity
     * for the file with the current frame, the static listener and edit-lock/new-file extras.
     */
    private void setResultUri(String uri) {
        Log.e(TAG, "[DEBUG_PHOTO] : " + getPackageName() + " :  setResult Uri : " + uri);

        PrefUtil.getInstance(PrefUtil.PrefType.PREF_BOOT_IMG).putValue(uri, true);

        Intent intent = PictureDetailActivity.getIntent(context, new File(saveUri), currentFrame, listener);
        intent.putExtra("filePath", uri);
        intent.putExtra("isEditLock", true);
        intent.putExtra("newFile", true);
        startActivity(intent);
    }

    /**
     * Frees the preview first so the full-resolution region has memory. With EXIF rotation, the
     * displayed-space rectangle is rotated back by -exifRotation, and negative coordinates are
     * shifted by the image size. For example, with rotation 90 on a 4000x3000 source,
     * (0,0,100,200) maps to (0,-100,200,0), and the top shift of 3000 gives (0,2900,200,3000).
     */
    private Bitmap decodeRegionCrop(Bitmap croppedImage, Rect rect) {
        clearImageView();

        InputStream is = null;
        BitmapRegionDecoder decoder = null;
        try {
            is = getContentResolver().openInputStream(sourceUri);
            decoder = BitmapRegionDecoder.newInstance(is, false);
            final int width = decoder.getWidth();
            final int height = decoder.getHeight();

            if (exifRotation != 0) {
                // map the crop rectangle back into the unrotated image
                Matrix matrix = new Matrix();
                matrix.setRotate(-exifRotation);
                RectF adjusted = new RectF();
                matrix.mapRect(adjusted, new RectF(rect));

                adjusted.offset(adjusted.left < 0 ? width : 0, adjusted.top < 0 ? height : 0);
                rect = new Rect((int) adjusted.left, (int) adjusted.top, (int) adjusted.right, (int) adjusted.bottom);
            }

            try {
                // The decoded region is in stored orientation, so it is rotated forward by
                // exifRotation to match what the user cropped.
                croppedImage = decoder.decodeRegion(rect, new BitmapFactory.Options());
                if (exifRotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(exifRotation);
                    croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);
                }
            } catch (IllegalArgumentException e) {
                // Adds the rectangle, image size and rotation to the message; onSaveClicked
                // catches this and ends the crop.
                throw new IllegalArgumentException("Rectangle " + rect + " is outside of the image ("
                        + width + "," + height + "," + exifRotation + ")", e);
            }
        } catch (IOException e) {
            Log.e(TAG, "[DEBUG_PHOTO] : Error cropping image : " + e.getMessage());
            finishCrop();
        } catch (OutOfMemoryError e) {
            // Returns whatever croppedImage held when memory ran out: null if the region was never
            // decoded, the unrotated region if only the rotation failed.
            Log.e(TAG, "[DEBUG_PHOTO] : OOM cropping image : " + e.getMessage());
        } finally {
            CropUtil.closeSilently(is);
            if (decoder != null) {
                decoder.recycle();
            }
        }
        return croppedImage;
    }

    /**
     * Builds an RGB_565 canvas of outWidth×outHeight (2 bytes per pixel, no alpha). A matrix maps
     * crop rect r onto 0,0,width,height, with the bitmap's own rotation pre-concatenated so it
     * applies first. On OOM it returns null, since croppedImage enters as null.
     */
    private Bitmap inMemoryCrop(RotateBitmap rotateBitmap, Bitmap croppedImage, Rect r, int width, int height,
                                int outWidth, int outHeight) {
        System.gc();
        try {
            croppedImage = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(croppedImage);
            RectF rect = new RectF(0, 0, width, height);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(r), rect, Matrix.ScaleToFit.FILL);
            matrix.preConcat(rotateBitmap.getRotateMatrix());
            canvas.drawBitmap(rotateBitmap.getBitmap(), matrix, null);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "[DEBUG_PHOTO] : OOM cropping image : " + e.getMessage());
            System.gc();
        }
        // Runs whether or not drawing succeeded, so the preview bitmap is released in both cases.
        clearImageView();
        return croppedImage;
    }

    private void clearImageView() {
        cropImageView.clear();
        if (rotateBitmap != null) {
            rotateBitmap.recycle();
        }
        System.gc();
    }

    /**
     * finish() does not return from this method, so after Save it still runs onSaveClicked, which
     * saves and opens the detail screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                SafeCoinAPI.sendScreenIndex("05050306");
                finish();
                break;

            case R.id.btnSave:
                SafeCoinAPI.sendScreenIndex("05050307");
                finish();
                onSaveClicked();
                break;

            case R.id.frame1:
            case R.id.frame2:
            case R.id.frame3:
            case R.id.frame4:
            case R.id.frame5:
            case R.id.frame6:
            case R.id.frame7:
            case R.id.frame8:
            case R.id.frame9:
            case R.id.frame10:
                SafeCoinAPI.sendScreenIndex("05050305");
                selectFrame(v);
                break;
        }
    }

    /**
     * Clears the selected state on all ten frame views, marks the tapped one, and resets the
     * highlight to that frame's crop ratio.
     */
    private void selectFrame(View v) {
        findViewById(R.id.frame1).setSelected(false);
        findViewById(R.id.frame2).setSelected(false);
        findViewById(R.id.frame3).setSelected(false);
        findViewById(R.id.frame4).setSelected(false);
        findViewById(R.id.frame5).setSelected(false);
        findViewById(R.id.frame6).setSelected(false);
        findViewById(R.id.frame7).setSelected(false);
        findViewById(R.id.frame8).setSelected(false);
        findViewById(R.id.frame9).setSelected(false);
        findViewById(R.id.frame10).setSelected(false);

        v.setSelected(true);

        currentFrame = PictureFrame.getFrame(v.getId());
        setCropRatio(currentFrame.cropRatio);
    }

    /**
     * crop posts to handler because startCrop calls it from the background job thread, while
     * highlight views must change on the main thread.
     */
    private class Cropper {
        private void makeDefault(CropRatio cropRatio) {
            if (rotateBitmap == null) {
                return;
            }

            HighlightView hv = new HighlightView(cropImageView);
            final int width = rotateBitmap.getWidth();
            final int height = rotateBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            // For a 1000x800 image, cropWidth is 800×4/5=640. The default height 640×0.65=416 is
            // used by Ratio_4_3; Ratio_1_1 gives 640 and Ratio_16_9 gives 360. With 16:9 the
            // rectangle starts at x=(1000-640)/2=180, y=(800-360)/2=220.
            int cropWidth = Math.min(width, height) * 4 / 5;
            int cropHeight = (int) ((double) cropWidth * 0.65);

            switch (cropRatio) {
                case Ratio_1_1:
                    cropHeight = cropWidth;
                    break;
                case Ratio_16_9:
                    cropHeight = cropWidth * 9 / 16;
                    break;
            }

            final int x = (width - cropWidth) / 2;
            final int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument is true only when both aspect extras are nonzero.
            hv.setup(cropImageView.getUnrotatedMatrix(), imageRect, cropRect,
                    (aspectX == 0 || aspectY == 0 ? false : true));
            cropImageView.add(hv);
        }

        public void crop(final CropRatio cropRatio) {
            handler.post(new Runnable() {
                public void run() {
                    makeDefault(cropRatio);
                    cropImageView.invalidate();
                    // Only a single registered highlight becomes cropView; otherwise cropView
                    // keeps its earlier value.
                    if (cropImageView.highlightViews.size() == 1) {
                        cropView = cropImageView.highlightViews.get(0);
                        cropView.setFocus(true);
                    }
                }
            });
        }
    }

    /**
     * Ratio_4_3 has no case in makeDefault and takes the 0.65 height factor.
     */
    public enum CropRatio {
        Ratio_1_1,
        Ratio_4_3,
        Ratio_16_9
    }

    /**
     * Each frame holds icon and image drawables, four edge values, a crop ratio and a 1024x600
     * size. In this file, selectFrame reads only cropRatio; the whole constant is passed to
     * PictureDetailActivity.
     */
    public enum PictureFrame {
        Frame1(R.drawable.deco_frame1, R.drawable.deco_frame1, 218, 60,     213,  217, CropRatio.Ratio_16_9, 1024, 600),
        Frame2(R.drawable.deco_frame2, R.drawable.deco_frame2, 379, 68,     99,  139, CropRatio.Ratio_4_3, 1024, 600),
        Frame3(R.drawable.deco_frame3, R.drawable.deco_frame3, 352, 95,     331,  96, CropRatio.Ratio_1_1, 1024, 600),
        Frame4(R.drawable.deco_frame4, R.drawable.deco_frame4, 295, 62,     348, 225, CropRatio.Ratio_4_3, 1024, 600),
        Frame5(R.drawable.deco_frame5, R.drawable.deco_frame5, 110, 64,     305, 142, CropRatio.Ratio_4_3, 1024, 600),
        Frame6(R.drawable.deco_frame6, R.drawable.deco_frame6, 366, 47,      59, 170, CropRatio.Ratio_4_3, 1024, 600),
        Frame7(R.drawable.deco_frame7, R.drawable.deco_frame7, 53, 39,      370, 177, CropRatio.Ratio_4_3, 1024, 600),
        Frame8(R.drawable.deco_frame8, R.drawable.deco_frame8, 457, 28,      22, 135, CropRatio.Ratio_4_3, 1024, 600),
        Frame9(R.drawable.deco_frame9, R.drawable.deco_frame9, 457, 28,      22, 135, CropRatio.Ratio_4_3, 1024, 600),
        Frame10(R.drawable.deco_frame10, R.drawable.deco_frame10, 0, 0,       0,   0, CropRatio.Ratio_4_3, 1024, 600);

        public CropRatio cropRatio;
        public int resIcon;
        public int resImg;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int width;
        public int height;

        PictureFrame(int resIcon, int resImg, int left, int top, int right, int bottom, CropRatio cropRatio, int width, int height) {
            this.cropRatio = cropRatio;
            this.resIcon = resIcon;
            this.resImg = resImg;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
        }

        /**
         * Maps a frame view id to its constant; any other id falls back to Frame1.
         */
        public static PictureFrame getFrame(int resId) {
            switch (resId) {
                case R.id.frame1:
                    return PictureFrame.Frame1;
                case R.id.frame2:
                    return PictureFrame.Frame2;
                case R.id.frame3:
                    return PictureFrame.Frame3;
                case R.id.frame4:
                    return PictureFrame.Frame4;
                case R.id.frame5:
                    return PictureFrame.Frame5;
                case R.id.frame6:
                    return PictureFrame.Frame6;
                case R.id.frame7:
                    return PictureFrame.Frame7;
                case R.id.frame8:
                    return PictureFrame.Frame8;
                case R.id.frame9:
                    return PictureFrame.Frame9;
                case R.id.frame10:
                    return PictureFrame.Frame10;
                default:
                    return PictureFrame.Frame1;
            }
        }
    }
}
