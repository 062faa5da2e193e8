/*
 * Plays one voice file at a time through a single shared instance. Starting a file stops the
 * current one first. When a clip finishes or fails to start, its player is released; only engine
 * clips then call the engine back. Every change to the player happens under the instance lock.
 */
package com.ellaza.android;

import android.media.MediaPlayer;

/**
 * 播放导航语音文件. 引擎通过 MapbarJNI.play 要求播放；一段放完后告诉引擎（playSoundCallBack），引擎再给下一段.
 */
public class MediaPlayerHandle {

	/** 本次运行是否已放过欢迎语. */
	public static boolean isPlayWelcome = false;

	private static MediaPlayerHandle mInstance;

	private MediaPlayer mPlayer;

	private MapbarJNI mMapbarJNI;

	public static synchronized MediaPlayerHandle getInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayerHandle();
		}
		return mInstance;
	}

	public void setMapbarJNI(MapbarJNI jni) {
		mMapbarJNI = jni;
	}

	/** 播放一段引擎语音，放完（或放不了）时通知引擎. */
	public void play(String path) {
		start(path, true);
	}

	/** 播放欢迎语；它不属于引擎的语音队列. */
	public void playWelcome(String path) {
		start(path, false);
	}

	/**
	 * stop() runs first, so a new clip cuts off any clip that is still playing.
	 */
	private synchronized void start(String path, final boolean tellEngine) {
		stop();
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finished(mp, tellEngine);
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			// mPlayer is set only after start succeeds, so a file that fails never becomes the
			// current player.
			mPlayer = player;
		} catch (Exception e) {
			// A failure is handled like a completion, so the engine still gets its callback when a
			// file cannot be played.
			finished(player, tellEngine);
		}
	}

	private synchronized void finished(MediaPlayer mp, boolean tellEngine) {
		mp.release();
		// Clears mPlayer only when this player is the current one, so a late completion from a
		// replaced player leaves the newer player in place.
		if (mPlayer == mp) {
			mPlayer = null;
		}
		if (tellEngine && mMapbarJNI != null) {
			mMapbarJNI.playSoundCallBack();
		}
	}

	public synchronized void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public synchronized void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
