/*
 * Runs as a sub-activity that sends one text message named in its launch intent. onCreate sets a
 * blur-behind window flag and calls init, which builds broadcast PendingIntents for the sent and
 * delivered actions and registers one receiver for both. It then forwards the num and content
 * extras to ResultContainer.send with the sent PendingIntent. destroy() unregisters that receiver.
 */
package com.ellaza.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.trybuynavi.DebugManager;
import com.ellaza.android.trybuynavi.ResultContainer;

public class LocationMessageHandler extends MSubActivity {

    private static String TAG = "LocationMessageHandler";

    /**
     * These action strings are shared by the PendingIntents and the IntentFilters in init. A
     * broadcast reaches smsReceiver only when both use the same string.
     */
    private static String SENT = "SMS_SENT";

    private static String DELIVERED = "SMS_DELIVERED";

    PendingIntent sentPI = null;

    PendingIntent deliveredPI = null;

    private SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();

    private class SmsReceiverBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Send and delivery results are currently ignored
            switch (getResultCode()) {
                default:
                    break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "---onCreate");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // init must run before send so that sentPI is set when it is handed to
        // ResultContainer.send.
        init();
        Intent intent = this.getIntent();
        String num = intent.getStringExtra("num");
        String content = intent.getStringExtra("content");
        // Both extras must be present; if either is missing, nothing is sent.
        if (num != null && content != null) {
            this.send(num, content);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "---onCreate");

    }

    @Override
    public void onPause() {
        super.onPause();
        DebugManager.println(TAG, "---onCreate");

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugManager.println(TAG, "---onCreate");

    }

    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "---onCreate");

    }

    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "---onCreate");

    }

    private void init() {
        // Both calls use request code 0, but their Intents differ in action, so the system keeps
        // them as two distinct PendingIntents.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED),
                0);
        // The same receiver instance is registered once per action. A single unregisterReceiver
        // call in destroy removes every filter registered for it.
        registerReceiver(smsReceiver, new IntentFilter(SENT));
        registerReceiver(smsReceiver, new IntentFilter(DELIVERED));
    }

    public void send(String num, String content) {
        ResultContainer.send(this, num, content, sentPI);
    }

    @Override
    public void destroy() {
        this.unregisterReceiver(smsReceiver);
    }
}
