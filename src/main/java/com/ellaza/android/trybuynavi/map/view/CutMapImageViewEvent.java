/*
 * Drives the screenshot panel. When its view is registered, it shows a progress indicator, waits
 * one second on a Handler, then captures the navigation map and shows the image together with a
 * share button. A failed capture, whether a null bitmap or any exception, hides the progress
 * indicator and shows an error toast. The share button wraps the captured bitmap in a ShareModel,
 * sends it to ShareAction and pushes history. The left title button and the back key both return
 * through goBack.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.route.view.RouteTools;
import com.ellaza.android.trybuynavi.share.ShareAction;
import com.ellaza.android.trybuynavi.share.ShareFactoryUtil;
import com.ellaza.android.trybuynavi.share.model.ShareModel;

/**
 * 截屏显示栏界面的事件
 * 
 */
public class CutMapImageViewEvent extends ViewEventAbs {

	public CutMapImageViewEvent(ModType modType, ViewPara paras,
			IActivityProxy view) {
		super(modType, paras, view);
	}

	@Override
	public void doRefreshView(ViewPara vp) {

	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void ModuleEvent(ActPara actpara) {

	}

	/**
	 * Marks the event as active before goBack, then lets the base class decide the return value.
	 */
	public boolean keyBack() {
		isActivate = true;
		goBack();
		return super.keyBack();
	}

	public void onClick(View v) {

	}

	public void registerListener(final View v) {

		// Every path through the delayed handler below hides this indicator again.
		RouteTools.isProgressVisible(context, true);
		// A Handler built with no arguments binds to the looper of the calling thread, so this
		// method must run on a looper thread such as the UI thread. The one-second delay gives the
		// map time to draw before the capture.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					final Bitmap bitmap = NaviManager.getNaviManager()
							.getNaviMapView().getController().getScreenshot();
					if (bitmap == null) {
						Toast.makeText(context, R.string.cut_image_error,
								Toast.LENGTH_SHORT).show();
						RouteTools.isProgressVisible(context, false);
						return;
					}
					// The bitmap is saved before it is displayed.
					ShareFactoryUtil.saveBitmap(bitmap);
					RouteTools.isProgressVisible(context, false);
					ImageView imageView = (ImageView) v
							.findViewById(R.id.cut_image_view);
					imageView.setImageBitmap(bitmap);
					
					// The share button and caption appear only after a successful capture, so
					// sharing never starts without a bitmap.
					v.findViewById(R.id.cut_image_btn).setVisibility(View.VISIBLE);
					v.findViewById(R.id.cut_image_text).setVisibility(View.VISIBLE);
					v.findViewById(R.id.cut_image_btn).setOnClickListener(
							new View.OnClickListener() {

								public void onClick(View v) {
									ViewPara para = new ViewPara();
									ShareModel mod = new ShareModel();

									para.setActionType(1024);
									mod.setName(context
											.getString(R.string.share_image));

									// The listener closes over the same bitmap that is shown, so
									// the shared image matches the preview.
									mod.setImage(bitmap);

									para.setObj(mod);
									sendActionAndPushHistory(para,
											ShareAction.class);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ERROR", " error in cutMapImageViewEvent");
					Toast.makeText(context, R.string.cut_image_error,
							Toast.LENGTH_SHORT).show();
					RouteTools.isProgressVisible(context, false);
				}
				super.handleMessage(msg);
			}
		}.sendEmptyMessageDelayed(0, 1000);
		// Registered at once rather than in the delayed handler, so back works while the capture
		// is pending.
		v.findViewById(R.id.route_btn_left).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						keyBack();
					}
				});

		super.registerListener(v);
	}

	@Override
	public void registerListener(Dialog dialog) {

	}

}
