/*
 * Builds Android dialogs whose buttons all report through one DialogOnClickListener, passing both
 * the platform's button constant and this class's own source code. setButtons adds only the
 * buttons with non-null text and gives each its own ButtonListener; dialogList shows its dialog at
 * once, while both dialogCustom variants return it unshown for the caller to show.
 */
package com.ellaza.android.trybuynavi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * 对话框与提示。按钮点击回调{@link DialogOnClickListener}，source为按钮的位置：
 * 确定-5、中间-6、取消-7。
 */
public class DialogUtil {
	/**
	 * These codes differ from DialogInterface.BUTTON_* values and are fixed per button when it is
	 * built.
	 */
	private static final int SOURCE_POSITIVE = -5;
	private static final int SOURCE_NEUTRAL = -6;
	private static final int SOURCE_NEGATIVE = -7;

	public interface DialogOnClickListener {
		/**
		 * @param whichButton DialogInterface.BUTTON_POSITIVE/NEUTRAL/NEGATIVE
		 * @param source SOURCE_POSITIVE/NEUTRAL/NEGATIVE
		 */
		public void onDialogClick(DialogInterface dialog, int whichButton, int source);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个转圈的进度框。
	 */
	public static ProgressDialog dialogProgress(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// Not cancelable, so the back key cannot close it; the caller must dismiss the returned
		// dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示一个文字列表对话框；按钮文字为null的按钮不显示。
	 */
	public static AlertDialog dialogList(Context context, String title, String[] items, String positive,
			String negative, String neutral, DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Items become newline-separated message text, so they show as plain lines and cannot be
		// clicked; a null array leaves no message.
		if (items != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sb.append('\n');
				}
				sb.append(items[i]);
			}
			builder.setMessage(sb.toString());
		}
		// dialogList takes its texts as positive, negative, neutral, while setButtons takes
		// positive, neutral, negative; this call reorders them.
		setButtons(builder, positive, neutral, negative, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 以自定义视图为内容的对话框（未显示）。
	 */
	public static AlertDialog dialogCustom(Context context, String title, View content, String positive,
			String neutral, String negative, DialogOnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(content);
		setButtons(builder, positive, neutral, negative, listener);
		return builder.create();
	}

	/**
	 * 以自定义视图为内容、只有确定和取消两个按钮的对话框（未显示）。
	 */
	public static AlertDialog dialogCustom(Context context, String title, View content, String positive,
			String negative, DialogOnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// Null neutral text leaves out the middle button; the cancel listener covers cancellation
		// such as the back key, not the negative button.
		AlertDialog dialog = dialogCustom(context, title, content, positive, null, negative, listener);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		return dialog;
	}

	private static void setButtons(AlertDialog.Builder builder, String positive, String neutral,
			String negative, final DialogOnClickListener listener) {
		if (positive != null) {
			builder.setPositiveButton(positive, new ButtonListener(listener, SOURCE_POSITIVE));
		}
		if (neutral != null) {
			builder.setNeutralButton(neutral, new ButtonListener(listener, SOURCE_NEUTRAL));
		}
		if (negative != null) {
			builder.setNegativeButton(negative, new ButtonListener(listener, SOURCE_NEGATIVE));
		}
	}

	private static final class ButtonListener implements DialogInterface.OnClickListener {
		private final DialogOnClickListener listener;
		private final int source;

		ButtonListener(DialogOnClickListener listener, int source) {
			this.listener = listener;
			this.source = source;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With a null listener a button still closes the dialog, as AlertDialog buttons do,
			// but reports nothing.
			if (listener != null) {
				listener.onDialogClick(dialog, which, source);
			}
		}
	}
}
