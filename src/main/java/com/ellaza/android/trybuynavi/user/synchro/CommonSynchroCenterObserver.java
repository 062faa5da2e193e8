/*
 * Turns the combined outcome of a finished sync round into analytics events and toasts. complete()
 * computes one outcome code from all tasks, then posts the reaction through a Handler so the
 * toasts run on the thread that created this observer. Code -2 also logs the user out, passing
 * false.
 */
package com.ellaza.android.trybuynavi.user.synchro;

import android.os.Handler;
import android.widget.Toast;

import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroCenterObserver;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroTaskAbs;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.util.MapNaviAnalysis;

import java.util.List;

/**
 * 普通收藏夹同步器监听器
 * 用来提示用户同步完成时的任务完成状态
 */
public class CommonSynchroCenterObserver extends SynchroCenterObserver {
	/**
	 * Bound to the looper of the constructing thread, so this observer must be created on a thread
	 * that has a looper.
	 */
	private Handler handler = new Handler();

	@Override
	public void complete(List<SynchroTaskAbs> tasks) {

		final int finalOutcomeCode = SynchroCenterObserver.finalOutcomeCode(tasks);

		handler.post(new Runnable() {

			@Override
			public void run() {
				switch (finalOutcomeCode) {
				// Codes -2, 1 and -1 count as failure; any other code, 0 included, counts as
				// success.
				case -2:
				case 1:
				case -1: {
					MapNaviAnalysis.onEvent(NaviApplication.getInstance(), "user_event",
							"图吧用户云收藏同步失败");
					/* 用户身份凭证过期/失效 */
					if (finalOutcomeCode == -2) {
						Toast.makeText(NaviApplication.getInstance(),
								"用户身份凭证已失效/过期，请重新登录！", Toast.LENGTH_LONG)
								.show();
						UserCenter.logoutUser(false); 
					} else {
						Toast.makeText(NaviApplication.getInstance(), "同步失败",
								Toast.LENGTH_LONG).show();
					}
				}
					break;
				default:
					MapNaviAnalysis.onEvent(NaviApplication.getInstance(), "user_event",
							"图吧用户云收藏同步成功");
					Toast.makeText(NaviApplication.getInstance(), "同步成功",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
	}
}
