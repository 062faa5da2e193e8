/*
 * Builds the system share chooser from a ShareModel carried in the view parameters. The text is
 * the name plus the link, and an image, if there is one, is inserted into the media store so it
 * can be attached as a stream. The other view hooks do nothing.
 */
package com.ellaza.android.trybuynavi.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.trybuynavi.share.model.ShareModel;

/**
 * 分享模块的界面：把ShareModel交给系统的分享选择框
 */
public class ShareViewHandle extends ViewHandleAbs {

	@Override
	public void init() {
	}

	@Override
	public void pretreatUI(IActivityProxy act) {
	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		// Returns null unless the action is SHARE_ACTION and the payload is a ShareModel.
		if (viewPara == null || viewPara.getActionType() != ShareAction.SHARE_ACTION
				|| !(viewPara.getObj() instanceof ShareModel)) {
			return null;
		}
		ShareModel model = (ShareModel) viewPara.getObj();
		Context context = act.getContext();
		Intent send = new Intent(Intent.ACTION_SEND);
		// Name and link are joined by one space: name "Cafe" with link "u" gives "Cafe u", and a
		// null name gives just "u".
		StringBuilder text = new StringBuilder();
		if (model.getName() != null) {
			text.append(model.getName());
		}
		if (model.getmUrl() != null && model.getmUrl().length() > 0) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(model.getmUrl());
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		send.setType("text/plain");
		Bitmap image = model.getImage();
		// A bitmap set on the model wins; the resource id is decoded only when no bitmap is set
		// and the id is non-zero.
		if (image == null && model.getResId() != 0) {
			image = BitmapFactory.decodeResource(context.getResources(), model.getResId());
		}
		if (image != null) {
			try {
				String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image,
						model.getName(), model.getName());
				if (uri != null) {
					send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
					send.setType("image/*");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Intent.createChooser(send, null);
	}

	@Override
	public void switchView(IActivityProxy act) {
	}

	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
	}
}
