/*
 * Base activity that ties each screen's lifecycle to shared navigation state held in static flags
 * of ResultContainer and Configs. onStart and onStop register and unregister one receiver for
 * screen on, screen off and media eject. onResume restarts the MapbarJNI worker, GPS and wake lock
 * and removes the background notification. onPause, when the top task is no longer an app
 * activity, stops the worker, mutes sound and posts an ongoing notification pointing back in. It
 * also builds numbered dialogs for the software update flow and copies the downloaded update file
 * into an APK for the system installer.
 */
package com.ellaza.android.navi.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.MapbarGpsEngine;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.DebugManager;
import com.ellaza.android.trybuynavi.DisclaimerActivity;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.MiniImageManager;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ResultContainer;
import com.ellaza.android.trybuynavi.SettingsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Sub Activity Base Class.
 */
public class MSubActivity extends Activity {
    /**
     * Single notification id used by both showNotification and cancelNotify, so each post replaces
     * the earlier one and a cancel removes it.
     */
    private static final int NOTIFY_ID = 1001;
    /**
     * Only read here; isNotProgressDialogDismiss and dismissProgressDialog treat null the same as
     * not showing.
     */
    public ProgressDialog dialog;
    public AlertDialog updateDialog;
    private static final String TAG = "MSubActivity";
    /**
     * Non-null exactly while registered; the register and unregister methods use it as a guard, so
     * onStop and onDestroy can both unregister without a second call failing.
     */
    private ScreenControlReceiverBroadCast screenReceiver = null;
    /**
     * Set when the Home key reaches MMapActivity; the next onResume consumes it once to run the
     * storage check.
     */
    private boolean checkFreeSpace = false;
    private static final String APP_PACKAGE = "com.ellaza.android.trybuynavi";
    private static final String PACKAGE = "com.ellaza.android.trybuynavi";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        // When navigation is not marked running, the disclaimer screen is started and the current
        // process killed, so the app starts again from the disclaimer.
        if (!ResultContainer.bNaviRunning) {
            Intent intent = new Intent();
            intent.setClass(this, DisclaimerActivity.class);
            startActivity(intent);
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
        // Applied on every create so the font scale and language from SettingsUtils hold before
        // layouts are built.
        SettingsUtils.updateConfiguration(this);
        SettingsUtils.setLanguage(this);
        // Volume keys then adjust the music stream even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    /**
     * 进度对话框是否正在显示
     *
     * @return
     */
    public boolean isNotProgressDialogDismiss() {
        // Returns true only while the progress dialog exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /**
     * Returns whether a showing dialog was closed; false means there was nothing to dismiss.
     */
    public boolean dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any font scale other than 1 is reapplied through SettingsUtils and forced back to 1
        // before the superclass sees the configuration.
        if (newConfig.fontScale != 1) {// 非默认值
            SettingsUtils.updateConfiguration(this);
            newConfig.fontScale = 1;
        }
        SettingsUtils.setLanguage(this);
        super.onConfigurationChanged(newConfig);
    }
    
    private void initGPS() {
        // A new engine bound to this activity replaces the shared one on each call, while the
        // GpsManager singleton is only created while GpsInfo.mGpsInit is false.
        GpsManager.mapEngine = new MapbarGpsEngine(this);
        if (!GpsInfo.mGpsInit) {
            GpsManager.getInstance(this);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");
        // The receiver lives from onStart to onStop, so screen and media events are handled only
        // while this screen is visible.
        registerScreenReceive();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
        unregisterScreenReceive();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DebugManager.println(TAG, "====================onResume");
        // The flag is cleared first, so the check runs once per Home press and not on later
        // resumes.
        if (checkFreeSpace) {
            checkFreeSpace = false;
            // The threshold passed is 2 * 1024 * 1024 = 2097152; a true result ends the run and
            // shows an alert whose OK or cancel sets PROCESS_IS_KILL and finishes, so onDestroy
            // then exits the process.
            if (ResultContainer.checkFreeSpaceOfSD(Configs.MAPBAR_DATA_PATH, 2 * 1024 * 1024)) {
                endAppRun();
                String str = getString(R.string.check_sdcard_size_fail);
                showErrorAlert(MSubActivity.this, str);
            }
        }
        // Restarts the JNI worker, GPS and wake lock that onPause or screen-off stopped, then
        // removes the background notification.
        startApp();
        cancelNotify(this);
        // Undoes what onPause did when the app went to the background: sound comes back only if no
        // phone call is running and sound is enabled, then the flag is cleared.
        if (ResultContainer.bNavigationBackground) {
            if (!ResultContainer.isPhoneRuning && ResultContainer.bSoundEnable)
                MapbarJNI.getInstance(this).enableSound(true);
            ResultContainer.bNavigationBackground = false;
        }
        // Registers this screen with MapbarJNI while it is in front; onPause sets it back to null.
        MapbarJNI.getInstance(this).setMSubActivity(this);
    }

    @Override
    public void onRestart() {
        // Language is reapplied before the superclass restarts, so text shown on return uses the
        // chosen locale.
        SettingsUtils.setLanguage(this);
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        DebugManager.println(TAG, "====================onPause");
        // Only when the top task is not an app activity, or is the system error dialog, is the app
        // treated as gone to the background.
        if (!checkAppRuning()) {
            stopApp();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Up to 10 tasks are scanned for the first one whose base activity is in the app
            // package. The notification targets that task's top activity if it is also the app's,
            // and its base activity otherwise, so tapping returns to where the user was.
            List<RunningTaskInfo> runningTaskList = am.getRunningTasks(10);
            if (runningTaskList != null && runningTaskList.size() > 0) {
                for (int i = 0; i < runningTaskList.size(); i++) {
                    RunningTaskInfo task = runningTaskList.get(i);
                    ComponentName base = task.baseActivity;
                    String packageName = base.getClassName();
                    if (packageName.startsWith(APP_PACKAGE)) {
                        if (task.topActivity.getClassName().startsWith(APP_PACKAGE)) {
                            showNotification(NOTIFY_ID, task.topActivity);
                        } else {
                            showNotification(NOTIFY_ID, task.baseActivity);
                        }
                        // Sound is muted and bNavigationBackground set only when an app task is
                        // found; onResume relies on that flag to restore sound.
                        if (ResultContainer.bSoundEnable)
                            MapbarJNI.getInstance(this).enableSound(false);
                        ResultContainer.bNavigationBackground = true;
                        break;
                    }
                }
            }
        }
        // Cleared on every pause, whether or not the app went to the background.
        MapbarJNI.getInstance(this).setMSubActivity(null);
    }
    
    private void showNotification(int id, ComponentName component) {
        Notification notification = new Notification(R.drawable.mapbar, getResources().getString(R.string.app_name), System.currentTimeMillis());
        // A MAIN/LAUNCHER intent with CLEAR_TOP and SINGLE_TOP brings the existing activity
        // forward instead of stacking a new copy.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.app_running), contentIntent);
        
        // The ongoing flag keeps the notification from being swiped away; auto-cancel removes it
        // when it is tapped.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posted under NOTIFY_ID, so repeated pauses replace a single notification that
        // cancelNotify can remove.
        notificationManger.notify(NOTIFY_ID, notification);
    }
    
    private void cancelNotify(Context context) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        mNM.cancel(NOTIFY_ID); // cancel the notification that we did here
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
        // Unregisters again in case onStop did not run; the null guard makes a second call do
        // nothing.
        unregisterScreenReceive();
        // PROCESS_IS_KILL is set by the error alert and by media eject; once it is set, destroying
        // any screen ends the whole app.
        if (Configs.PROCESS_IS_KILL) {
            exit();
        }
    }
    
    /**
     * unRegister Broadcast
     */
    public void unregisterScreenReceive() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }
    
    /**
     * Register Broadcast
     */
    public void registerScreenReceive() {
        if (screenReceiver == null) {
            screenReceiver = new ScreenControlReceiverBroadCast();
            // One receiver instance is registered three times: for screen off, screen on and media
            // eject. The eject filter needs the file data scheme, because that broadcast carries a
            // file URI and would not match otherwise.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
            filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, filter);
            
            IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
            mIntentFilter.addDataScheme("file");
            registerReceiver(screenReceiver, mIntentFilter);
        }
    }
    
    /**
     * 当后台时立即查看应用程序是否在后台
     * 
     * @return true 在前台 false 在后台
     */
    private boolean checkAppRuning() {
        // Any failure, such as an empty task list, leaves false, which onPause treats as the app
        // having left the foreground.
        boolean bRet = false;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<RunningTaskInfo> davikRunningTask;
            // Only the most recent task is examined.
            davikRunningTask = activityManager.getRunningTasks(1);
            RunningTaskInfo task = davikRunningTask.get(0);
            String appName = task.topActivity.getClassName();
            // The system error dialog activity is excluded, so pausing behind it counts as leaving
            // the app.
            if (!appName.equals("com.ellaza.android.trybuynavi.SysErrDialogActivity") && appName.startsWith(APP_PACKAGE)) {
                bRet = true;
            }
        } catch (Exception e) {
        }
        return bRet;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home on any screen except the map opens MMapActivity, clears stored results, finishes
        // this screen and consumes the key. On the map itself it only arms the free-space check
        // for the next resume.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            if (!(this instanceof MMapActivity)) {
                Intent intentMap = new Intent();
                intentMap.setClass(this, MMapActivity.class);
                startActivity(intentMap);
                ResultContainer.destroyAll();
                finish();
                return true;
            }
            checkFreeSpace = true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    private void stopApp() {/* 当activity---onPause时，让JNI---Work线程停止工作 */
        // The JNI worker is stopped whenever an instance exists, but the wake lock is kept while a
        // phone call is running.
        if (MapbarJNI.getInstance(this) != null)
            MapbarJNI.getInstance(this).setRuning(false);
        if (!ResultContainer.isPhoneRuning) {
            SettingsUtils.releaseWakelock();
        }
    }
    
    private void startApp() {
        if (MapbarJNI.getInstance(this) != null) {
            MapbarJNI.getInstance(this).setRuning(true);
            // GPS is set up only when the JNI instance exists, while the wake lock is requested
            // either way.
            initGPS();
        }
        sakelock();
    }
    
    /**
     * Screen off pauses the JNI worker and releases the wake lock, and screen on mirrors startApp.
     * Media eject removes the notification, marks the process for killing and finishes this
     * screen, so onDestroy exits.
     */
    private class ScreenControlReceiverBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                SettingsUtils.releaseWakelock();
                if (MapbarJNI.getInstance(MSubActivity.this) != null)
                    MapbarJNI.getInstance(MSubActivity.this).setRuning(false);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (MapbarJNI.getInstance(MSubActivity.this) != null) {
                    MapbarJNI.getInstance(MSubActivity.this).setRuning(true);
                    initGPS();
                }
                sakelock();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                cancelNotify(MSubActivity.this);
                Configs.PROCESS_IS_KILL = true;
                finish();
            }
        }
    }
    
    public void sakelock() {
        // Only a SETTINGS_LIGHT value of 0 starts the wake lock; other values leave it unchanged.
        if (Configs.SETTINGS_LIGHT == 0) {
            SettingsUtils.startWakelock(this);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        DebugManager.println(TAG, "====================onNewIntent");
        // Handling is deferred 200 ms through mHandler, which finishes this activity if MapbarJNI
        // reports that the intent is fully handled.
        Message msg = this.mHandler.obtainMessage();
        msg.obj = intent;
        this.mHandler.sendMessageDelayed(msg, 200);
    }
    
    /**
     * Built on the thread that constructs the activity, so its messages run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MapbarJNI.getInstance(MSubActivity.this).isOnNewIntentFinish((Intent) msg.obj, MSubActivity.this))
                finish();
        }
    };
    
    public void checkError() {
        // The error text puts ResultContainer.errFile into dialog_message42 after the run has been
        // ended.
        if (ResultContainer.isSysError) {
            endAppRun();
            String str = String.format(getString(R.string.dialog_message42), ResultContainer.errFile);
            showErrorAlert(MSubActivity.this, str);
        }
    }
    
    private void showErrorAlert(Context context, String str) {
        // OK and cancel both set PROCESS_IS_KILL and finish. The key listener swallows every key,
        // including Back, so the OK button is the way out.
        Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(str);
        alertDialog.setPositiveButton(context.getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Configs.PROCESS_IS_KILL = true;
                finish();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Configs.PROCESS_IS_KILL = true;
                finish();
            }
        });
        alertDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                return true;
            }
        });
        alertDialog.show();
    }
    
    private void endAppRun() {
        // The map screen first leaves simulation. Then GPS, the wake lock, the debug log, the
        // image manager and the connectivity receiver are shut down, and any track recording is
        // stopped.
        if (this instanceof MMapActivity) {
            MMapActivity activity = (MMapActivity) this;
            activity.exitWithSimulation();
        }
        GpsManager.getInstance(this).destroy();
        SettingsUtils.releaseWakelock();
        DebugManager.close();
        MiniImageManager.deactivate();
        ConnectedReceiver.getInstance(this).destroy();
        if (MapbarJNI.getInstance(this) != null) {
            boolean rec = MapbarJNI.getInstance(this).isRecording();
            if (rec) {
                MapbarJNI.getInstance(this).stopTrack();
            }
        }
    }
    
    private void exit() {
        // MapbarJNI does the teardown when an instance exists; otherwise the process is killed
        // directly.
        if (MapbarJNI.getInstance(this) != null)
            MapbarJNI.getInstance(this).destroyApp();
        else {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
    }
    
    /**
     * 
     * @Function 刷新进度条
     * @param curSize
     *            当前已下载大小
     * @return void
     */
    public void freshLoadProcess(int curSize) {
        // Updates only the progress view built for dialog 25, and only while the download has not
        // been sent to the background.
        if (dialogView != null && !MapbarJNI.getInstance(this).isRunBackGround()) {
            int percent = 0;
            try {
                // curSize is widened to long before multiplying by 100 so large sizes don't
                // overflow int; for example, 512000 of 2048000 gives 25. A zero total throws, the
                // exception is swallowed and the view is left unchanged.
                percent = (int) ((long) curSize * 100 / MapbarJNI.getInstance(this).getSoftSize());
                ProgressBar progress_horizontal = (ProgressBar) dialogView.findViewById(R.id.progress_horizontal);
                TextView progress_number = (TextView) dialogView.findViewById(R.id.progress_number);
                TextView progress_percent = (TextView) dialogView.findViewById(R.id.progress_percent);
                progress_horizontal.setProgress(percent);
                // Sizes are shown in units of 1000 bytes with integer division, so 512000 shows as
                // 512KB.
                progress_number.setText((curSize / 1000) + "KB / " + (MapbarJNI.getInstance(this).getSoftSize() / 1000) + "KB");
                progress_percent.setText(percent + "%");
            } catch (Exception e) {
            }
        }
    }
    
    private void installApk() {
        // update.bin holds a 2-byte length, that many header bytes, then the package body, which
        // is copied to temp.apk in the same folder.
        if (new File(Configs.MAPBAR_DATA_PATH + "userdata/update.bin").exists()) {
            File apkFile = new File(new File(Configs.MAPBAR_DATA_PATH + "userdata/update.bin").getParent() + "/temp.apk");
            // Any leftover temp.apk is removed first, so a failed copy leaves no stale file to
            // install.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(Configs.MAPBAR_DATA_PATH + "userdata/update.bin");
                // 跳过文件头：前2字节为头长度
                byte[] temp = new byte[2];
                fis.read(temp);
                // byte2Int turns the two bytes into the header length; the header bytes are then
                // read and discarded.
                int headLength = ByteArrayUtil.byte2Int(temp);
                temp = new byte[headLength];
                fis.read(temp);
                
                fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[1000];
                int numread = 0;
                // Copies in 1000-byte chunks until read returns -1 at end of file.
                while ((numread = fis.read(buf)) > 0) {
                    fos.write(buf, 0, numread);
                }
            } catch (IOException ex) {
                // After a read or write error the partial APK is deleted, so the install step
                // below is skipped.
                apkFile.delete();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                }
            }
            
            // The installer is started with the APK's file URI and the package-archive MIME type,
            // then this screen finishes and the process exits.
            if (apkFile.exists()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
                intent.setDataAndType(Uri.fromFile(apkFile), type);
                startActivity(intent);
                finish();
                exit();
            }
        }
    }
    
    /**
     * Set when dialog 25 is built; freshLoadProcess looks up its progress views.
     */
    private View dialogView;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 22 asks to download and, on OK, shows progress dialog 25 and starts downApk.
        // Dialogs 23 and 24 both lead to installApk, and 9 and 26 are plain notices.
        switch (id) {
            case 9:
                return new AlertDialog.Builder(this).setMessage(getString(R.string.tv_text_updatedialog)).setPositiveButton(android.R.string.ok, null).create();
            case 22:
                return new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message73)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showDialog(25);
                        MapbarJNI.getInstance(MSubActivity.this).downApk();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
            case 23: {
                return new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message74)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        installApk();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
            }
            case 24: {
                return new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_message75)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        installApk();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
            }
            case 25: {// 下载进度对话框
                LayoutInflater factory = LayoutInflater.from(this);
                dialogView = factory.inflate(R.layout.layer_progressbar, null);
                // The positive button sends the download to the background, which stops
                // freshLoadProcess updates, and the negative one cancels it. The key listener
                // swallows every key, so Back can't close the dialog.
                AlertDialog downloadDialog = new AlertDialog.Builder(this).setView(dialogView).setTitle(getString(R.string.title_download)).setPositiveButton(getString(R.string.button_text_downloadbackgroud), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MapbarJNI.getInstance(MSubActivity.this).setRunBackGround(true);
                    }
                }).setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                }).setNegativeButton(getString(R.string.cmd_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MapbarJNI.getInstance(MSubActivity.this).cancleDown(true);
                    }
                }).create();
                return downloadDialog;
            }
            case 26:// 当前是最新版本
                return new AlertDialog.Builder(this).setMessage(getString(R.string.tv_text_softislatest)).setPositiveButton(android.R.string.ok, null).create();
            default:
                return super.onCreateDialog(id);
        }
    }
    
    /**
     * type 0 uses the half-text checkbox label and saves state 20; any other type uses the other
     * label and saves state 21.
     */
    public void showDataUpdateDialog(String str, final int type) {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.layer_dataupdate_dialog, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(str);
        final CheckBox cb_hide = (CheckBox) view.findViewById(R.id.cb_hide);
        if (type == 0) {
            cb_hide.setText(R.string.view_text_hideupdate_half);
        } else {
            cb_hide.setText(R.string.view_text_hideupdate);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_message61);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int set_type = -1;
                if (type == 0) {
                    set_type = 20;
                } else {
                    set_type = 21;
                }
                // today is the current time formatted with updateDateFormat and parsed as an int;
                // it is saved as the hide date only when the box is ticked, and 0 is saved
                // otherwise.
                String systime = ResultContainer.updateDateFormat.format(System.currentTimeMillis());
                int today = Integer.parseInt(systime);
                int hideDate = 0;
                if (cb_hide.isChecked()) {
                    hideDate = today;
                }
                SettingsUtils.updateState(MSubActivity.this, set_type, hideDate, 0);
            }
        });
        // Kept in the public updateDialog field; its volume keys also control the music stream.
        updateDialog = builder.show();
        updateDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
}
