/*
 * Wraps a speech-recognition dialog, configured at construction with a 16 kHz sample rate, and
 * routes its results here. show clears the gathered text and opens the dialog. onResults appends
 * each batch of recognised text, and on the last batch passes the whole text to the callback if
 * any text arrived. onEnd does nothing.
 */
package com.ellaza.android.trybuynavi.util.widget;

import android.content.Context;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 语音输入：显示识别对话框，识别完成后把识别出的文字交给回调
 */
public class VoiceInput implements RecognizerDialogListener {
	/**
	 * 识别结果
	 */
	public interface Callback {
		void onGetMessag(String message);
	}

	private final RecognizerDialog dialog;
	private final StringBuilder text = new StringBuilder();
	private Callback callback;

	public VoiceInput(Context context) {
		dialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
		// Registers this object so the dialog's results reach onResults.
		dialog.setListener(this);
		dialog.setEngine("mapbar", null, null);
		dialog.setSampleRate(SpeechConfig.RATE.rate16k);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void show() {
		// Clearing first keeps text from a previous session out of the next result.
		text.setLength(0);
		dialog.show();
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		for (RecognizerResult r : results) {
			text.append(r.text);
		}
		// Earlier batches are only gathered. No call is made when nothing was recognised or no
		// callback is set.
		if (isLast && callback != null && text.length() > 0) {
			callback.onGetMessag(text.toString());
		}
	}

	@Override
	public void onEnd(SpeechError error) {
	}
}
