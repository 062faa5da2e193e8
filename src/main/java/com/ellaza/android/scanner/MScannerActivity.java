/*
 * Base screen for a camera-backed scanner: subclasses give the layout, the preview view, the
 * current location and the back action, while this class runs the camera preview, feeds compass
 * rotation to tagged views and passes location and search results to a triangle view. The camera
 * is opened lazily from the surface callbacks and from onResume, only while resumed, and is
 * released in onPause. onResume collects the rotation listeners and onPause clears them, so the
 * list holds one set per resumed period. A location update starts a new scan through
 * startScaningResult only when it differs enough from the stored one.
 */
package com.ellaza.android.scanner;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.navi.activity.MSubActivity;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 扫描界面
 */
public abstract class MScannerActivity extends MSubActivity implements SensorEventListener, SurfaceHolder.Callback, MResultListener {
	private MScannerPreview preview;
	private SurfaceHolder surfaceHolder = null;
	private Camera camera;
	private boolean previewing = false;
	private boolean focusing = false;
	private AutoFocusListener autoFocusListener;

	private MTriangleView triangleView;

	private boolean resumed;
	private Sensor orientationSensor;
	private ArrayList<MRotateListener> rotateListeners;
	/**
	 * Last rotation sent to listeners; it starts at -10000, outside the range onSensorChanged
	 * produces, so the first reading is sent.
	 */
	private float lastRotation;

	public MScannerActivity() {
		autoFocusListener = new AutoFocusListener();
		resumed = false;

		rotateListeners = new ArrayList<MRotateListener>();
		lastRotation = -10000;
	}

	/** 预览初始宽度 */
	private int initialWidth;
	/** 预览初始高度 */
	private int initialHeight;
	/** 预览当前宽度 */
	private int surfaceWidth;
	/** 预览当前高度 */
	private int surfaceHeight;

	/** 设置实时定位数据 */
	public void setMyLocalPoint(Point pt) {
		if (pt != null && triangleView != null) {
			Point oldpt = triangleView.getLocalPoint();
			// A zero x or y in the stored point counts as no position yet, so the first real point
			// is taken.
			boolean isUpdate = (oldpt.x == 0 || oldpt.y == 0);
			// Otherwise the view is updated and a scan started only for a point farther than 20
			// from the stored one by MTriangleView.distance.
			if (!isUpdate && !pt.equals(oldpt) && MTriangleView.distance(oldpt.x, oldpt.y, pt.x, pt.y) > 20) {
				isUpdate = true;
			}

			if (isUpdate) {
				triangleView.setLocalPoint(pt);
				startScaningResult(pt);
			}
		}
	}

	/**
	 * 以给定位置开始获取扫描结果
	 */
	public abstract void startScaningResult(Point pt);

	/**
	 * 获取底图-实时定位数据
	 */
	public abstract Point getMyLocalPoint();

	/** 设置搜索结果 */
	public void setScanResult(Vector<MPoiObject> vec) {
		if (triangleView != null) {
			triangleView.setScanResult(vec);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// The shorter display side is stored, which is the same in either orientation.
		MTriangleView.SCREEN_WIDTH = Math.min(w, h);

			setContentView(this.getContentViewResId());
			preview = (MScannerPreview) findViewById(this.getPreviewResId());
			SurfaceHolder holder = preview.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == orientationSensor && orientationSensor != null) {
			float values[] = event.values;
			if (values != null && values.length > 0) {
				// The sensor azimuth is turned into a rotation the other way round; for example an
				// azimuth of 90 becomes 270.
				float newval = 360 - values[0];
				if (newval != lastRotation) {
					lastRotation = newval;
					for (int ii = 0, jj = rotateListeners.size(); ii < jj; ++ii) {
						rotateListeners.get(ii).onRotateChanged(lastRotation);
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// A preview that already has a size is restarted here at the size recorded on its
			// first layout, with isCreated true so the camera is attached to the surface.
			if (preview != null && preview.getWidth() != 0 && preview.getHeight() != 0) {
				preview.setAspectRatio(MScannerPreview.DONT_CARE);
				startCameraPreview(initialWidth, initialHeight, true);
			}

		SensorManager sman = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sman != null) {
			orientationSensor = sman.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (orientationSensor != null) {
				sman.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
			}
		}

		// Any failure while looking up the views below is swallowed, keeping the listeners found
		// so far.
		try {
			ViewGroup vgp = (ViewGroup) preview.getParent();
			vgp.addView(new View(this));

			// Views tagged rotate0 to rotate19 that implement MRotateListener receive rotation
			// changes.
			for (int ii = 0; ii < 20; ++ii) {
				View view = vgp.findViewWithTag("rotate" + ii);
				if (view instanceof MRotateListener) {
					rotateListeners.add((MRotateListener) view);
				}
			}

			triangleView = (MTriangleView) vgp.findViewWithTag("MAPVAR_SCANNER_ANGLE_VIEW");
			rotateListeners.add(triangleView);

			triangleView.setOnResultListener(this);

		} catch (Exception e) {
		}

		// Runs after the triangle view is looked up, so the current location can be shown and a
		// scan started.
		Point ptLocal = getMyLocalPoint();
		setMyLocalPoint(ptLocal);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		// Clearing resumed stops openCamera from opening the camera again until the next onResume.
		resumed = false;
		SensorManager sman = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sman != null) {
			if (orientationSensor != null) {
				sman.unregisterListener(this, orientationSensor);
				orientationSensor = null;
			}
		}
			// The preview is stopped before the camera is released, and the flags are reset so a
			// later start opens it anew.
			stopCameraPreview();
			if (camera != null) {
				System.out.print("camera release");
				camera.release();
				camera = null;
				previewing = false;
				focusing = false;
			}
		// onResume adds the listeners again, so clearing here avoids duplicates.
		rotateListeners.clear();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rotateListeners.clear();
		rotateListeners =null;
	}

	// callback

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// holder.isCreating is true only for the change that follows creation; later changes
		// record the new size but neither attach nor start the preview.
		startCameraPreview(width, height, holder.isCreating());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCameraPreview();
		surfaceHolder = null;
	}

	// /////////////////////////////////////////////////////
	// camera
	// ///////////////////////////////////////////////////////
	private boolean openCamera() {
		if (camera == null && resumed) {
			try {
				System.out.print("camera open");
				camera = Camera.open();
			} catch (Exception e) {
			}
		}
		return camera != null;
	}

	private void startCameraPreview(int width, int height, boolean isCreated) {
		// Nothing happens when a preview is already running at the requested size.
		if (!previewing || width != surfaceWidth || height != surfaceHeight) {
			if (openCamera() && surfaceHolder != null && !isFinishing()) {
				surfaceWidth = width;
				surfaceHeight = height;
				// The first size seen is kept as the initial size that onResume reuses.
				if (initialHeight == 0) {
					initialWidth = width;
					initialHeight = height;
				}
				if (isCreated) {
					if (previewing) {
						stopCameraPreview();
					}

					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (Exception e) {
						// If the surface cannot be attached, the camera is released and nothing is
						// started.
						camera.release();
						camera = null;
						return;
					}

					if (camera != null) {
						try {
							camera.startPreview();
							previewing = true;
						} catch (Throwable t) {
						}
					}
				}
			}
		}
	}

	private void stopCameraPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
		}
		previewing = false;
	}

	private final class AutoFocusListener implements Camera.AutoFocusCallback {
		 @SuppressWarnings("unused")
		private MScannerActivity activity = MScannerActivity.this;

		@Override
		public final void onAutoFocus(boolean success, Camera c) {
			// Clearing the flag lets the next centre or camera key start another focus.
			focusing = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackActivity();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
				// Skipped while a focus is in progress or no camera is open, so focus requests
				// never overlap.
				if (!focusing && camera != null) {
					focusing = true;
					camera.autoFocus(autoFocusListener);
				}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	public abstract void onBackActivity();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 自定义扫描界面文件，必须包含一个指定ID的自定义控件 */
	public abstract int getContentViewResId();

	/** 自定义预览界面文件ID */
	public abstract int getPreviewResId();
}
