/*
 * Drives both tachograph screens from one event class, with doRefreshView choosing the settings
 * page or the recorder by action type. The settings write the segment length and the audio flag to
 * the default SharedPreferences, and startRecord reads them each time a segment begins. Recording
 * holds one Camera and one MediaRecorder in fields; a non-null recorder means recording is on, and
 * release clears both. When a segment reaches its maximum duration, onInfo stops it and starts the
 * next file.
 */
package com.ellaza.android.trybuynavi.tachograph.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.view.OptionTopView;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 行车记录仪：4096在地图的记录仪区域里用摄像头分段录像（导航继续在后台），98是它的设置页（每段时长、是否录音）
 */
public class TGViewEvent extends ViewEventAbs implements MediaRecorder.OnInfoListener {

	/** 每段录像的分钟数 */
	public static final String KEY_RECORD_MINUTES = "tg_record_minutes";
	/** 是否同时录音 */
	public static final String KEY_RECORD_AUDIO = "tg_record_audio";

	/**
	 * Set in registerListener, so that call must come before doRefreshView or any recording.
	 */
	private SharedPreferences sp;
	private Camera camera;
	private MediaRecorder recorder;
	private TextView stateText;
	private SurfaceView preview;
	/**
	 * File of the running segment; its name appears in the status text on start and on save.
	 */
	private File currentFile;

	public TGViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View v) {
		parentView = v;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
		// Any other action type leaves the view unchanged.
		if (viewPara.actionType == 98) {
			showSetting();
		} else if (viewPara.actionType == 4096) {
			showRecorder();
		}
	}

	// ---------------------------------------------------------------- 设置

	private void showSetting() {
		OptionTopView top = (OptionTopView) parentView.findViewById(R.id.option_top_layout);
		top.setTopView(R.string.tg_setting_title, 0);
		top.addBackBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		RadioGroup duration = (RadioGroup) parentView.findViewById(R.id.tg_setting_duration);
		// A stored 1 or 5 checks its own button; any other value, including the default 3, checks
		// the 3-minute button.
		int minutes = sp.getInt(KEY_RECORD_MINUTES, 3);
		duration.check(minutes == 1 ? R.id.tg_setting_duration_1
				: minutes == 5 ? R.id.tg_setting_duration_5 : R.id.tg_setting_duration_3);
		duration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int m = checkedId == R.id.tg_setting_duration_1 ? 1 : checkedId == R.id.tg_setting_duration_5 ? 5 : 3;
				// Committed right away, so the next startRecord picks up the new length.
				sp.edit().putInt(KEY_RECORD_MINUTES, m).commit();
			}
		});
		final ImageView audio = (ImageView) parentView.findViewById(R.id.tg_setting_audio);
		audio.setImageResource(sp.getBoolean(KEY_RECORD_AUDIO, true) ? R.drawable.switch_on : R.drawable.switch_off);
		audio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the stored value rather than a local copy, so the icon and the preference
				// stay in step on every tap.
				boolean on = !sp.getBoolean(KEY_RECORD_AUDIO, true);
				sp.edit().putBoolean(KEY_RECORD_AUDIO, on).commit();
				audio.setImageResource(on ? R.drawable.switch_on : R.drawable.switch_off);
			}
		});
	}

	// ---------------------------------------------------------------- 录像

	private void showRecorder() {
		ViewGroup area = (ViewGroup) parentView;
		// Clears whatever the area held before inflating, so repeated calls don't stack layouts.
		area.removeAllViews();
		View v = LayoutInflater.from(context).inflate(R.layout.tg_recorder, area, false);
		area.addView(v);
		area.setVisibility(View.VISIBLE);
		preview = (SurfaceView) v.findViewById(R.id.tg_preview);
		stateText = (TextView) v.findViewById(R.id.tg_record_state);
		final TextView button = (TextView) v.findViewById(R.id.tg_record_btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View b) {
				// The recorder field doubles as the on/off state; the label changes only if the
				// start succeeded.
				if (recorder == null) {
					if (startRecord()) {
						button.setText(R.string.tg_record_stop);
					}
				} else {
					stopRecord();
					button.setText(R.string.tg_record_start);
				}
			}
		});
		v.findViewById(R.id.tg_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View b) {
				keyBack();
			}
		});
	}

	/** 开始一段录像，文件放在SD卡的tachograph目录，以开始时间命名 */
	private boolean startRecord() {
		File dir = new File(SdcardExtendUtil.getSdcardMapbarPath() + "tachograph");
		dir.mkdirs();
		// Named by the local start time to the second in yyyyMMdd_HHmmss form; Locale.US keeps the
		// digits ASCII.
		currentFile = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
		boolean audio = sp.getBoolean(KEY_RECORD_AUDIO, true);
		try {
			camera = Camera.open();
			// The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
			// it.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// Sources are set before the output format and encoders after it, as MediaRecorder
			// requires; when the setting is off, audio is left out entirely.
			if (audio) {
				recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			}
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			if (audio) {
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Converts minutes to milliseconds: the default 3 gives 180000 ms, after which onInfo
			// reports MAX_DURATION_REACHED.
			recorder.setMaxDuration(sp.getInt(KEY_RECORD_MINUTES, 3) * 60000);
			recorder.setOnInfoListener(this);
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.setOutputFile(currentFile.getAbsolutePath());
			// prepare must follow every setting and precede start; a failure anywhere in this
			// chain lands in the catch.
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever was opened so far, so a later tap can open the camera again.
			release();
			stateText.setText(R.string.tg_record_fail);
			return false;
		}
		stateText.setText(context.getString(R.string.tg_recording, currentFile.getName()));
		return true;
	}

	private void stopRecord() {
		try {
			// stop throws RuntimeException when no valid data was recorded, for example right
			// after start; that case shows the failure text instead of the saved file name.
			recorder.stop();
			stateText.setText(context.getString(R.string.tg_record_saved, currentFile.getName()));
		} catch (RuntimeException e) {
			stateText.setText(R.string.tg_record_fail);
		}
		// Runs in both cases and leaves recorder null, so the button and onInfo see recording as
		// off.
		release();
	}

	private void release() {
		if (recorder != null) {
			// The recorder is released before the camera it uses.
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/** 一段录满后接着录下一段 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// The recorder check ignores a callback that arrives after recording was stopped.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recorder != null) {
			stopRecord();
			// Begins a new file; if this start fails, release leaves recorder null, so the next
			// button tap tries to start again.
			startRecord();
		}
	}

	/** 退出记录仪：停止录像，地图回到全屏竖屏 */
	@Override
	public boolean keyBack() {
		// Only the recorder screen has extra teardown: it stops any segment, empties and hides the
		// area, gives the map the full parent size again and locks portrait. The settings page
		// just goes back.
		if (viewPara.actionType == 4096) {
			if (recorder != null) {
				stopRecord();
			}
			((ViewGroup) parentView).removeAllViews();
			parentView.setVisibility(View.GONE);
			View map = proxy.findViewById(R.id.navi_mapview);
			if (map != null) {
				map.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
			}
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		goBack();
		// Always reports the key as handled.
		return true;
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
	}
}
