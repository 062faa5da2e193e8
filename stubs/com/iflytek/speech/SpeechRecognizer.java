/*
 * Stand-in for the iFlytek online speech recognizer (com.iflytek.speech), which no registry serves.
 * Called members only. It has no recognition engine of its own: it listens through the device's
 * speech recognition service (android.speech) and reports to the listener the app hands it: the
 * start and end of speech, the volume while it listens, the best text heard, or an error when
 * listening ends without text (no speech, nothing understood, no service on the device).
 */
package com.iflytek.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class SpeechRecognizer {
	private static SpeechRecognizer instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private android.speech.SpeechRecognizer platform;
	private RecognizerListener listener;
	private byte[] lastBuffer = new byte[0];

	private SpeechRecognizer(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Makes the recognizer the app then gets with getRecognizer(); params carry the app id. */
	public static synchronized SpeechRecognizer createRecognizer(Context context, String params) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SpeechRecognizer(context);
		}
		return instance;
	}

	public static synchronized SpeechRecognizer getRecognizer() {
		return instance;
	}

	public void startListening(final RecognizerListener recognizerListener, String grammar,
			String params, String grammarData) {
		runOnMain(new Runnable() {
			public void run() {
				if (platform == null) {
					platform = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
					platform.setRecognitionListener(new Bridge());
				} else {
					platform.cancel();
				}
				listener = recognizerListener;
				lastBuffer = new byte[0];
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
				platform.startListening(intent);
			}
		});
	}

	/** Stops recording; what was heard is still recognized and reported. */
	public void stopListening() {
		runOnMain(new Runnable() {
			public void run() {
				if (platform != null && listener != null) {
					platform.stopListening();
				}
			}
		});
	}

	/** Drops the session: nothing more is reported but onCancel. */
	public void cancel() {
		runOnMain(new Runnable() {
			public void run() {
				RecognizerListener l = listener;
				listener = null;
				if (platform != null) {
					platform.cancel();
				}
				if (l != null) {
					l.onCancel();
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private void end(SpeechError error) {
		RecognizerListener l = listener;
		listener = null;
		if (l != null) {
			l.onEnd(error);
		}
	}

	static String describe(int error) {
		switch (error) {
		case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			return "您好像没有说话哦";
		case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
			return "没有听清您说的话";
		case android.speech.SpeechRecognizer.ERROR_NETWORK:
		case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
		case android.speech.SpeechRecognizer.ERROR_SERVER:
			return "网络连接失败，请稍后再试";
		case android.speech.SpeechRecognizer.ERROR_AUDIO:
			return "录音失败";
		case android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			return "没有录音权限";
		case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			return "语音识别正忙";
		default:
			return "语音识别服务不可用(" + error + ")";
		}
	}

	/** Hands the device recognizer's reports on to the app's listener. */
	private class Bridge implements RecognitionListener {
		public void onReadyForSpeech(Bundle params) {
		}

		public void onBeginningOfSpeech() {
			if (listener != null) {
				listener.onBeginOfSpeech();
			}
		}

		public void onRmsChanged(float rmsdB) {
			if (listener != null) {
				listener.onBufferReceived(lastBuffer, Math.max(0, Math.round(rmsdB)));
			}
		}

		public void onBufferReceived(byte[] buffer) {
			lastBuffer = buffer;
		}

		public void onEndOfSpeech() {
			if (listener != null) {
				listener.onEndOfSpeech();
			}
		}

		public void onError(int error) {
			end(new SpeechError(describe(error)));
		}

		public void onResults(Bundle results) {
			ArrayList<String> texts = results == null ? null
					: results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
			if (texts == null || texts.isEmpty() || texts.get(0) == null || texts.get(0).length() == 0) {
				end(new SpeechError(describe(android.speech.SpeechRecognizer.ERROR_NO_MATCH)));
				return;
			}
			// The first text is the service's best guess; the others are alternatives to it.
			ArrayList<RecognizerResult> list = new ArrayList<RecognizerResult>();
			list.add(new RecognizerResult(texts.get(0)));
			if (listener != null) {
				listener.onResults(list, true);
			}
			end(null);
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	}
}
