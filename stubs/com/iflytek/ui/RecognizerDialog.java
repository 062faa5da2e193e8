/*
 * Stand-in for the iFlytek speech SDK's listening dialog (com.iflytek.ui), which no registry
 * serves. Called members only. show() opens a dialog that tells the user to speak and listens
 * through the stand-in SpeechRecognizer (the device's speech service); the text heard and the end
 * of listening go to the app's RecognizerDialogListener, and the dialog closes when listening ends.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.util.ArrayList;

public class RecognizerDialog {
	private final Context context;
	private final String params;
	private RecognizerDialogListener listener;
	private String engine;
	private SpeechConfig.RATE sampleRate = SpeechConfig.RATE.rate16k;
	private AlertDialog dialog;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		this.sampleRate = rate;
	}

	public void show() {
		final SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, params);
		dialog = new AlertDialog.Builder(context).setMessage("请说话…")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						recognizer.cancel();
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				recognizer.cancel();
			}
		});
		dialog.show();
		recognizer.startListening(new RecognizerListener() {
			public void onBeginOfSpeech() {
				dialog.setMessage("正在听…");
			}

			public void onBufferReceived(byte[] buffer, int volume) {
			}

			public void onCancel() {
				dialog.dismiss();
			}

			public void onEndOfSpeech() {
				dialog.setMessage("正在识别…");
			}

			public void onEnd(SpeechError error) {
				dialog.dismiss();
				if (listener != null) {
					listener.onEnd(error);
				}
			}

			public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
				if (listener != null) {
					listener.onResults(results, isLast);
				}
			}
		}, engine, null, null);
	}
}
