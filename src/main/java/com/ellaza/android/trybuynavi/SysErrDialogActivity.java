/*
 * Shows a blocking error dialog that names ResultContainer.errFile, then shuts the app down.
 * Pressing OK, cancelling the dialog and pressing the back key all call exit. exit first releases
 * GPS, the wake lock, the debug file, MiniImageManager and the connectivity receiver, and stops
 * any track recording. It then ends the app through MapbarJNI, or kills its own process if no
 * MapbarJNI instance is available.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.net.ConnectedReceiver;

public class SysErrDialogActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature must be requested before any content is added to the window, so this
        // runs before the dialog is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(
                R.drawable.alert_background);
        showErrorAlert(this);
    }

    private void showErrorAlert(Context context) {
        String str;
        // The string resource is a format pattern whose placeholder receives the error file name.
        str = String.format(getString(R.string.dialog_message42),
                ResultContainer.errFile);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(str);
        builder.setPositiveButton(context.getString(R.string.button_text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exit();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                exit();
            }
        });
        builder.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            b = true;
            exit();
            break;
        default:
            b = super.onKeyDown(keyCode, event);
            break;
        }

        return b;
    }

    /**
     * 释放资源并停止轨迹记录
     */
    private void endAppRun() {
        GpsManager.getInstance(this).destroy();
        SettingsUtils.releaseWakelock();

        // 关闭debug文件
        DebugManager.close();
       
        MiniImageManager.deactivate(); 

        ConnectedReceiver.getInstance(this).destroy();

        // Track recording is stopped only when a MapbarJNI instance exists and reports that it is
        // recording.
        if (MapbarJNI.getInstance(this) != null) {
            boolean isRecording = MapbarJNI.getInstance(this).isRecording();
            if (isRecording) {
                MapbarJNI.getInstance(this).stopTrack();
            }
        }
      
    }

    private void exit() {
        endAppRun();

        // endAppRun has already released resources, because killing the process ends execution at
        // once.
        if (MapbarJNI.getInstance(this) != null) {
            MapbarJNI.getInstance(this).destroyApp();
        } else {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
    }
}
