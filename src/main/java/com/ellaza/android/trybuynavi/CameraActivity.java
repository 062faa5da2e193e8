/*
 * Runs a landscape camera screen that opens the device camera, sizes the preview to a supported
 * picture size near the screen's pixel count, and takes a photo when the user asks for focus. A
 * button or the camera or center key calls autoFocus; the focus callback calls onSnap, takePicture
 * plays a click on shutter, and the JPEG bytes reach ImageCapture.storeImage. With a location fix,
 * the photo is rotated to the accelerometer-derived orientation, re-encoded, given a location
 * suffix and saved with a thumbnail; otherwise the raw bytes are saved as a normal file and a
 * dialog leaves the screen. Resume restarts the preview, and stop or pause stops it and releases
 * the camera. Static fields in ResultContainer pass the chosen photo on to the detail screens.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The surface callbacks decide when a preview can start, because setViewFinder refuses to run
 * until surfaceCreated has stored a holder.
 */
public class CameraActivity extends MSubActivity implements View.OnClickListener,
        SurfaceHolder.Callback {
    private static final String TAG = "CameraActivity";

    /**
     * Null until ensureCameraDevice opens it, and null again after closeCamera or a failed
     * setPreviewDisplay, so every use either checks for null or reopens it.
     */
    private Camera mCameraDevice;
    private VideoPreview mSurfaceView;
    /**
     * Quarter-turn index from 0 to 3 set by the sensor listener; icons and saved photos are
     * rotated by multiples of 90 degrees from it.
     */
    private int viewOrientation;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Last surface size passed to setViewFinder; together with mPreviewing it lets a repeat call
     * for the same size return early.
     */
    private int mViewFinderWidth;
    private int mViewFinderHeight;
    /**
     * First size ever recorded, reapplied by restartPreview after a resume; a height of 0 means
     * nothing has been recorded yet.
     */
    private int mOriginalViewFinderHeight;
    private int mOriginalViewFinderWidth;
    private boolean mPreviewing = false;

    private ImageCapture mImageCapture = null;

    /**
     * Blocks a second autoFocus while one is pending; only clearFocus resets it.
     */
    private boolean mIsFocusing = false;

    /**
     * Hook run by the focus callback once focusing finishes; surfaceChanged points mCaptureObject
     * at the ImageCapture.
     */
    interface Capturer {
        public void onSnap();
    }

    /**
     * Stays null until the first surfaceChanged, so a focus that completes before then takes no
     * picture.
     */
    private Capturer mCaptureObject;

    // Focus and snapshot callbacks
    private ShutterCallback mShutterCallback = new ShutterCallback();
    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    // Sound for manual trigger
    private MediaPlayer mClickSound;

    private ImageView iv_turnback;
    private ImageView iv_view_detail;
    private ImageView mode_indicator;

    /**
     * Set only after a location-tagged photo and its thumbnail are saved, and cleared on a normal
     * save; the view-detail button does nothing while it is false.
     */
    private boolean bPreview = false;
    /**
     * Requested orientation saved in onResume and restored in onStop after landscape was forced.
     */
    private int orientation = -1;
    private SensorManager sensorMgr;
    private Sensor sensor;

    /**
     * Maps accelerometer readings to a quarter turn and redraws the icons when that turn changes.
     */
    private SensorEventListener lsn = new SensorEventListener() {

        private int ori = -1;
        private int priOri = -1;

        // Values are truncated to int, so a quarter is picked only when one axis reads below 1 in
        // magnitude; x=9.6, y=0.4 gives x=9, y=0 and ori 0, while x=5, y=5 matches no branch and
        // keeps the previous ori.
        public void onSensorChanged(SensorEvent e) {
            int x = (int)e.values[0];
            int y = (int)e.values[1];

            if (x > 0 && y == 0) {
                ori = 0;
            } else if (x == 0 && y > 0) {
                ori = 1;
            } else if (x < 0 && y == 0) {
                ori = 2;
            } else if (x == 0 && y < 0) {
                ori = 3;
            }

            // Comparing with the last applied value keeps the three icon bitmaps from being
            // decoded again on every sensor event.
            if (priOri != ori) {
                setViewOrientation(ori);
                priOri = ori;
            }
        }

        public void onAccuracyChanged(Sensor s, int accuracy) {
        }
    };
    /**
     * Layout params of the preview view, sized by initSize and by the fallback in setViewFinder.
     */
    private RelativeLayout.LayoutParams svRL;
    /**
     * Picture size chosen by initSize; 0 means none was found, and setViewFinder then leaves the
     * camera parameters alone.
     */
    int minWidth = 0;
    int minHeight = 0;
    /**
     * Smallest difference so far between a candidate's pixel count and the screen's.
     */
    double nearestPix;

    /**
     * After a capture, bRestart restarts the preview, which takePicture stops; both paths reset
     * mIsFocusing so the next autoFocus can run.
     */
    private void clearFocus(boolean bRestart) {
        DebugManager.println(TAG, "=================clearFocus");
        if (bRestart) {
            startPreview();
        } else {
            mSurfaceView.clearFocus();
        }
        mIsFocusing = false;
    }

    /**
     * The OK button and cancelling both go through backActivity, so closing this dialog always
     * leaves the screen.
     */
    private void dialogShow(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.button_text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        backActivity();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                backActivity();

            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        DebugManager.println(TAG, "=================onCreate");
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layer_camera);
        mSurfaceView = (VideoPreview) findViewById(R.id.camera_preview);

        // Captured before initSize runs so that the chosen picture size can be written straight
        // into the preview's layout params.
        svRL = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Push buffers is the surface type camera previews needed on older Android versions.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // We want the shutter sound on
        try {
            // Any failure while loading or preparing the click sound is ignored so the screen
            // still opens.
            mClickSound = new MediaPlayer();
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.camera_click);
            try {
                mClickSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed as soon as setDataSource returns; MediaPlayer allows
                // this for descriptor data sources.
                afd.close();
            }
            if (mClickSound != null) {
                mClickSound.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                mClickSound.prepare();
            }
        } catch (Exception err) {
        }

        iv_turnback = (ImageView) findViewById(R.id.iv_turnback);
        iv_view_detail = (ImageView) findViewById(R.id.iv_view_detail);
        mode_indicator = (ImageView) findViewById(R.id.mode_indicator);

        iv_turnback.setOnClickListener(this);
        iv_view_detail.setOnClickListener(this);
        mode_indicator.setOnClickListener(this);

        // Opens the camera early and picks the picture size before the surface exists.
        initSize();
    }

    /**
     * The activity stays landscape, so icons are turned by -90 degrees per quarter turn to look
     * upright; ori 1 rotates each by -90, ori 3 by -270.
     */
    private void setViewOrientation(int ori) {
        viewOrientation = ori;
        Bitmap bm;
        Bitmap resizeBmp;
        Matrix mt = new Matrix();
        mt.postScale(1, 1);
        mt.setRotate(ori * -90);
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_actionmenu_set_as_default);
        resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mt, true); // 旋转图片
        iv_turnback.setImageBitmap(resizeBmp);

        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_indicator_photo);
        resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mt, true); // 旋转图片
        mode_indicator.setImageBitmap(resizeBmp);

        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_actionmenu_share_default);
        resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mt, true); // 旋转图片
        iv_view_detail.setImageBitmap(resizeBmp);
    }

    /**
     * Parses the "picture-size-values" parameter as comma-separated WxH entries and keeps the one
     * whose area is closest to the screen's; with a 800x480 screen (384000), 640x480 differs by
     * 76800 and 1024x768 by 402432, so 640x480 wins.
     */
    private void initSize() {
        if (ensureCameraDevice()) {
            String sizePermit;
            try {
                sizePermit = mCameraDevice.getParameters().get(
                        "picture-size-values");
                if (sizePermit != null) {
                    String[] size = sizePermit.split(",");
                    for (String s : size) {
                        String[] s1 = s.split("x");
                        // Entries that do not split into exactly two parts are skipped, and
                        // entries with non-numeric parts are skipped by the catch below.
                        if (s1.length == 2) {
                            // 对于未知格式，直接放弃
                            int width;
                            int height;

                            try {
                                width = Integer.parseInt(s1[0]);
                                height = Integer.parseInt(s1[1]);
                            } catch (Exception e) {
                                continue;
                            }
                            int pix = Math.abs(width * height - ResultContainer.SCREEN_WIDTH * ResultContainer.SCREEN_HEIGHT);
                            //选择与屏幕最接近的
                            if (minWidth == 0) {
                                minWidth = width;
                                minHeight = height;
                                nearestPix = pix;
                            } else if (pix <= nearestPix) {
                                minWidth = width;
                                minHeight = height;
                                nearestPix = pix;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (minWidth > 0 && minHeight > 0) {
                // Large sizes are replaced by the screen size
                if (Math.max(minWidth, minHeight) > 999) {
                    int max = Math.max(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
                    int min = Math.min(ResultContainer.SCREEN_WIDTH, ResultContainer.SCREEN_HEIGHT);
                    if (minWidth > minHeight) {
                        minWidth = max;
                        minHeight = min;
                    } else {
                        minWidth = min;
                        minHeight = max;
                    }
                }
                // The same values are later passed to setPreviewSize and setPictureSize, so view
                // and preview match in size.
                svRL.width = minWidth;
                svRL.height = minHeight;
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "=================onStart");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_turnback:
                // Removing the listener before finishing stops a second tap from launching the
                // next screen twice.
                iv_turnback.setOnClickListener(null);
                backActivity();
                break;

            case R.id.mode_indicator:

                autoFocus();

                break;

            case R.id.iv_view_detail:
                // Only works after a location-tagged capture here, and always opens the newest
                // thumbnail, at index size-1.
                if (bPreview) {
                    iv_view_detail.setOnClickListener(null);
                    int size = MiniImageManager.getAllMiniImages().size();
                    if (size > 0) {
                        // When the shared from-where value is 78, it is restored to its saved
                        // older value and the newest photo path is attached to the POI being
                        // edited.
                        if (ResultContainer.location_Photo_from_where == 78) {
                            ResultContainer.location_Photo_from_where = ResultContainer.old_location_Photo_from_where;
                            ResultContainer.detail_edit_poi.setPhotoPath(MiniImageManager.getMiniImage(size - 1).getOrigImageName());
                            Intent intentDetailEdit = new Intent();
                            intentDetailEdit.setClass(CameraActivity.this, DetailEditExActivity.class);
                            intentDetailEdit.putExtra("CURRENT_ITEM", 78);  //数据的输出
                            startActivity(intentDetailEdit);
                            finish();

                        } else {
                            // Otherwise the newest thumbnail's coordinates are used to look up a
                            // nearby POI, which gets the photo path before the address detail
                            // screen opens.
                            ResultContainer.location_Photo_currentPosition = size - 1;
                            ResultContainer.location_Photo_niniImage = MiniImageManager.getMiniImage(ResultContainer.location_Photo_currentPosition);
                            ResultContainer.mPOIObject = ResultContainer.getNearbyPoint(this, new Point(ResultContainer.location_Photo_niniImage.getLongitude(), ResultContainer.location_Photo_niniImage.getLatitude()));
                            ResultContainer.mPOIObject.setPhotoPath(ResultContainer.location_Photo_niniImage.getOrigImageName());

                            Intent intentViewPhoto = new Intent();
                            intentViewPhoto.setClass(CameraActivity.this, DetailAddressActivity.class);
                            intentViewPhoto.putExtra("FROM_WHERE", 45);
                            intentViewPhoto.putExtra("CURRENT_ITEM", 79);
                            startActivity(intentViewPhoto);
                            finish();
                        }
                    }

                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugManager.println(TAG, "=================onResume");

        // Suppress the title bar
        View title = (View) findViewById(android.R.id.title).getParent();
        if (title != null) {
            title.setVisibility(View.GONE);
        }

        // Saved so onStop can restore the orientation that was in force before landscape was
        // forced.
        orientation = this.getRequestedOrientation();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A fresh capturer per resume; onSnap always goes through this field, so the newest
        // instance takes the picture.
        mImageCapture = new ImageCapture();
        // Does nothing while the view has no size yet; in that case the first surfaceChanged
        // starts the preview.
        restartPreview();
        sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);

        // When the shared isPhoneRuning flag is set, a message is shown and closing it leaves the
        // screen.
        if (ResultContainer.isPhoneRuning) {
            dialogShow(getString(R.string.dialog_message100));
        }

        MapbarExternal.onResume(this);
        

    }

    @Override
    public void onStop() {
        DebugManager.println(TAG, "=================onStop");

        // Undoes the title hiding and the forced landscape from onResume.
        View title = (View) findViewById(android.R.id.title).getParent();
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }

        this.setRequestedOrientation(orientation);
        // Stops the preview before releasing the camera so another app can open it; the next
        // resume reopens it through ensureCameraDevice.
        stopPreview();
        closeCamera();

        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (mClickSound != null) {
            mClickSound.release();
            mClickSound = null;
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        DebugManager.println(TAG, "=================onPause");
        stopPreview();

        sensorMgr.unregisterListener(lsn);
        super.onPause();
        // Running the onStop teardown here means the camera is already released when the activity
        // pauses.
        this.onStop();
        MapbarExternal.onPause(this);

    }

    /**
     * The Listener synchronized with focus action.
     *
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        /**
         * The focused flag is ignored, so a picture is taken whether or not focusing succeeded.
         */
        public void onAutoFocus(boolean focused, Camera camera) {
            DebugManager.println(TAG, "=================AutoFocusCallback.onAutoFocus");

            if (mCaptureObject != null) {
                mCaptureObject.onSnap();
            }
        }
    }

    /**
     * The Listener synchronized with capture action
     *
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {
            DebugManager.println(TAG, "=================ShutterCallback.onShutter");
            if (mClickSound != null) {
                // Rewinding first lets each shot play the click from the start.
                mClickSound.seekTo(0);
                mClickSound.start();
            }
        }
    }

    /**
     * Hands the taken JPEG picture over to be stored.
     *
     */
    private final class JpegPictureCallback implements
            Camera.PictureCallback {
        public JpegPictureCallback() {
        }

        public void onPictureTaken(byte[] jpegData, Camera camera) {
            DebugManager.println(TAG, "=================JpegPictureCallback.onPictureTaken");

            mImageCapture.storeImage(jpegData, camera);
        }
    }

    /**
     * Capture the picture of the object that mobile is aiming at.
     *
     */
    private class ImageCapture implements Capturer {

        public ImageCapture() {
        }

        /**
         * The free-space check compares against the raw JPEG length; if space runs short, the
         * preview restarts without saving.
         */
        private void storeImage(byte[] data) {
            DebugManager.println(TAG, "=================ImageCapture.storeImage");
            //判断sd卡空间是否满
            if (LocationPictureManager.getFreeSpaceOfSD() < data.length) {
                Toast.makeText(CameraActivity.this, getString(R.string.toast_text_disk_space), 2000).show();
                clearFocus(true);
            } else {
                boolean bNormalSave = true;
                // The tagged path needs a GPS or cell connection and nonzero coordinates;
                // otherwise the raw bytes are saved as a normal picture.
                if ((GpsInfo.mConnected || GpsInfo.bCellConnected) && GpsInfo.rLongitude != 0 && GpsInfo.rLatitude != 0) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        android.graphics.Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        android.graphics.Matrix matrix = new Matrix();
                        // Turns the photo the opposite way to the icons, by 90 degrees per quarter
                        // turn, so it matches how the device was held.
                        matrix.setRotate(viewOrientation * 90); // 旋转图片
                        cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), matrix, true); // 旋转图片

                        // 将bitmap压缩为JPEG格式写到ByteArrayOutputStream中
                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        // Frees the rotated bitmap's pixels once its bytes are in the stream.
                        cameraBitmap.recycle();
                        StringBuffer str = new StringBuffer();

                        // Location tag appended after the JPEG data
                        str.append("mapbar01:");
                        StringBuffer loc = new StringBuffer();

                        Point pt = new Point(GpsInfo.mLongitude, GpsInfo.mLatitude);
                        loc.append(DataAnalysis.getEncryptNum(pt.x)).append(
                                DataAnalysis.getEncryptNum(pt.y));
                        String md5 = Utils.getMD5(loc.toString().getBytes());
                        if (md5 != null) {
                            str.append(md5).append(loc.toString());
                        }

                        DebugManager.println(TAG, "====" + str.toString());

                        baos.write(str.toString().getBytes());

                        // A null file name means the save failed, and the code falls through to
                        // the normal save of the untagged bytes.
                        String fileName = MiniImageManager.saveImageToFile(baos.toByteArray(), CameraActivity.this);

                        if (fileName != null) {
                            // The thumbnail is built from the tagged bytes and stored with the
                            // coordinates, which the view-detail button later reads.
                            byte[] miniData = MiniImageManager.miniThumbData(baos.toByteArray());

                            MiniImageManager.saveMiniThumbToFile(miniData, fileName, pt.x, pt.y);

                            bNormalSave = false;
                            bPreview = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            baos.flush();
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                SettingsUtils.setLanguage(CameraActivity.this);
                // The normal save keeps the original unrotated bytes and shows a dialog that
                // leaves the screen; a tagged save shows a toast and restarts the preview instead.
                if (bNormalSave) {//存储普通图片
                    bPreview = false;
                    MiniImageManager.saveNormalFile(data, CameraActivity.this);
                    dialogShow(getString(R.string.dialog_message33));
                } else {
                    Toast.makeText(CameraActivity.this, getString(R.string.dialog_message94), 2000).show();
                    clearFocus(true);
                }
            }
        }

        /**
         * Entry point for the JPEG callback; the camera argument is not used.
         */
        public void storeImage(byte[] data, Camera camera) {
            DebugManager.println(TAG, "=================ImageCapture.storeImage");
            storeImage(data);
        }

        public void initiate(boolean captureOnly) {
            DebugManager.println(TAG, "=================ImageCapture.initiate");
            if (mCameraDevice != null) {
                capture(captureOnly);
            }
        }

        private void capture(boolean captureOnly) {
            DebugManager.println(TAG, "=================ImageCapture.capture");
            // No raw callback is given, and each shot gets its own JPEG callback.
            mCameraDevice.takePicture(mShutterCallback, null,
                    new JpegPictureCallback());
        }

        public void onSnap() {
            DebugManager.println(TAG, "=================ImageCapture.onSnap");
            // Going through mImageCapture rather than this means the capturer created by the
            // latest onResume takes the shot, even if mCaptureObject still holds an older one.
            mImageCapture.initiate(false);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        DebugManager.println(TAG, "=================surfaceChanged");
        // isCreating is true only for the first change after the surface is created, so only then
        // is the preview set up; later changes just record the size.
        boolean previewing = holder.isCreating();

        // Set up the preview
        setViewFinder(w, h, previewing);

        // Start capturing objects
        mCaptureObject = mImageCapture;

    }

    public void surfaceCreated(SurfaceHolder holder) {
        DebugManager.println(TAG, "=================surfaceCreated");
        mSurfaceHolder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        DebugManager.println(TAG, "=================surfaceDestroyed");
        // The preview has to stop before the surface goes away, and setViewFinder cannot restart
        // it until a new holder arrives.
        stopPreview();
        mSurfaceHolder = null;
    }

    /**
     * Release the camera so that it is accessible by others.
     */
    private void closeCamera() {
        DebugManager.println(TAG, "=================closeCamera");
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
            // A released camera cannot be previewing, so the flag is cleared along with it.
            mPreviewing = false;
        }
    }

    /**
     * Open the camera if it is not open yet.
     *
     * @return true if the camera device is available, false otherwise.
     */
    private boolean ensureCameraDevice() {
        DebugManager.println(TAG, "=================ensureCameraDevice");
        if (mCameraDevice == null) {
            try {
                // A failed open is swallowed and the method returns false, so callers skip their
                // camera work.
                mCameraDevice = Camera.open();
            } catch (Exception e) {
            }
        }
        return (mCameraDevice != null);
    }

    private void restartPreview() {
        DebugManager.println(TAG, "=================restartPreview");
        final VideoPreview surfaceView = mSurfaceView;
        // The view has zero width or height before its first layout, so a first resume leaves the
        // start to surfaceChanged.
        if (surfaceView != null && surfaceView.getWidth() != 0
                && surfaceView.getHeight() != 0) {
            // Force the mSurfaceView not fill the screen.
            surfaceView.setAspectRatio(VideoPreview.DONT_CARE);
            setViewFinder(mOriginalViewFinderWidth, mOriginalViewFinderHeight, true);
        }
    }

    /**
     * Record the view finder size and, if requested, (re)start the camera preview
     * on the surface.
     *
     * @param bSetPreview Set the picture size and the preview display size or not.
     */
    private void setViewFinder(int w, int h, boolean bSetPreview) {
        DebugManager.println(TAG, "=================setViewFinder");

        // Check if anything have been set
        if (mPreviewing && w == mViewFinderWidth && h == mViewFinderHeight) {
            return;
        }

        // Make sure camera device is a valid one
        if (!ensureCameraDevice() || mSurfaceHolder == null) {
            return;
        }

        // It is undesirable to continue to process this request if the
        // activity is finishing.
        if (CameraActivity.this.isFinishing()) {
            return;
        }

        // Update the records
        mViewFinderWidth = w;
        mViewFinderHeight = h;
        // Only the first size is kept as the original, for restartPreview.
        if (mOriginalViewFinderHeight == 0) {
            mOriginalViewFinderWidth = w;
            mOriginalViewFinderHeight = h;
        }

        // Without bSetPreview the call only records sizes.
        if (!bSetPreview) {
            return;
        }

        if (mPreviewing) {
            stopPreview();
        }

        try {
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
        } catch (Exception ex) {
            // The camera is dropped if it cannot draw to the holder; the next ensureCameraDevice
            // opens it again.
            mCameraDevice.release();
            mCameraDevice = null;
            return;
        }

        //解决屏幕拉伸的问题
        if (minWidth > 0 && minHeight > 0) {
            try {
                Camera.Parameters p = mCameraDevice.getParameters();
                p.setPreviewSize(minWidth, minHeight);
                p.setPictureSize(minWidth, minHeight);
                mCameraDevice.setParameters(p);
            } catch (Exception e) {
                Camera.Size s = mCameraDevice.getParameters().getPreviewSize();
                svRL.width = s.width;
                svRL.height = s.height;
                mSurfaceView.setLayoutParams(svRL);
            }

        }

        startPreview();
        mPreviewing = true;

    }

    private void startPreview() {
        // Does nothing without a camera, and any error from starting the preview is ignored.
        if (mCameraDevice != null) {
            try {
                mCameraDevice.startPreview();
            } catch (Throwable tr) {
            }
        }
    }

    private void stopPreview() {
        DebugManager.println(TAG, "=================stopPreview");
        // The camera is called only while previewing, but the flag is cleared either way.
        if (mCameraDevice != null && mPreviewing) {
            mCameraDevice.stopPreview();
        }
        mPreviewing = false;
    }

    private void autoFocus() {
        DebugManager.println(TAG, "=================autoFocus");
        // Ignored while a focus is pending or the camera is closed; the flag is set before the
        // request so repeated taps do nothing.
        if (mIsFocusing || mCameraDevice == null) {
            return;
        }
        mIsFocusing = true;
        mCameraDevice.autoFocus(mAutoFocusCallback);
    }

    /**
     * Opens the photo list with FROM_WHERE set to 45 and finishes this screen.
     */
    private void backActivity() {

        Intent intentMap = new Intent();
        intentMap.setClass(this, LocationPhotoActivity.class);
        intentMap.putExtra("FROM_WHERE", 45);  //数据的输出
        startActivity(intentMap);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back goes to the photo list and the camera and center keys both start focus, which leads
        // to a capture; these keys return true and all others go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backActivity();
                break;
            case KeyEvent.KEYCODE_CAMERA: // fall through
            case KeyEvent.KEYCODE_DPAD_CENTER:
                autoFocus();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
