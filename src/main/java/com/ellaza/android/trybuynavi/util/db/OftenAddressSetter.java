/*
 * Saves a POI into one of the often-used address slots numbered by trench, asking first when the
 * slot is already taken. dialogStrategy1 looks up the slot's current address and, if there is
 * none, goes straight to dialogStrategy2. Otherwise it shows a replace prompt whose OK button
 * calls dialogStrategy2 and whose Cancel button reports -1. dialogStrategy2 stores the POI through
 * FavoriteProviderUtil.setupOftenAddress and hands the returned code to the listener wrapped in a
 * DialogResult.
 */
package com.ellaza.android.trybuynavi.util.db;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * 把一个POI设为某个常用地址（trench从1开始：1家，2公司，3~5地址1~3）
 */
public class OftenAddressSetter {

	/** 设置完成（或取消）后的回调 */
	public interface OftenAddressDialogListener {
		void onComplete(DialogResult result);
	}

	/** 设置结果：0成功，2详情不全，-1取消 */
	public static class DialogResult {
		/**
		 * Holds the code exactly as setupOftenAddress returned it, or -1 when the user cancelled.
		 */
		private final int operationResultCode;

		DialogResult(int operationResultCode) {
			this.operationResultCode = operationResultCode;
		}

		public int getOperationResultCode() {
			return operationResultCode;
		}
	}

	/**
	 * 该常用地址已设置过时先确认是否更换，再保存
	 */
	public static void dialogStrategy1(final Context context, final POIObject poi, final int trench,
			final OftenAddressDialogListener listener) {
		// A null result means the slot holds no address yet, so no confirmation is needed.
		POIObject old = FavoriteProviderUtil.queryOftenAddressByTrench(context, trench, true);
		if (old == null) {
			dialogStrategy2(context, poi, trench, listener);
			return;
		}
		// Titled with the existing address's name so the user sees what would be replaced. show()
		// returns at once, so the listener is only called later from a button click.
		new AlertDialog.Builder(context).setTitle(old.getOftenAddressName())
				.setMessage(R.string.often_address_replace_tips)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogStrategy2(context, poi, trench, listener);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// Nothing is saved on cancel; -1 tells the caller the slot was left
							// unchanged.
							listener.onComplete(new DialogResult(-1));
						}
					}
				}).show();
	}

	/**
	 * 直接保存到该常用地址
	 */
	public static void dialogStrategy2(Context context, POIObject poi, int trench,
			OftenAddressDialogListener listener) {
		// The listener may be null, in which case the result code is computed and dropped.
		int code = FavoriteProviderUtil.setupOftenAddress(context, poi, trench);
		if (listener != null) {
			listener.onComplete(new DialogResult(code));
		}
	}
}
