/*
 * Base for route selection dialogs: the constructor prepares the window and layout, then calls
 * init(), before any subclass field initializers have run.
 */
package com.ellaza.android.trybuynavi.route.view.absobject;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ellaza.android.trybuynavi.R;

/**
 * 选择对话框的基类：无系统标题，内容为 route_dialog（标题 route_dialog_title、
 * 列表 route_dialog_list、取消 route_dialog_cancel）；子类在 init() 中准备自己的内容
 */
public abstract class AbsAhdDialog extends Dialog {
	protected Context mContext;

	public AbsAhdDialog(Context context) {
		super(context);
		mContext = context;
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.route_dialog);
		init();
	}

	public abstract void init();
}
