/*
 * Supplies the chrome callbacks for the service page's WebView. JavaScript alert and confirm calls
 * are shown as DialogUtil dialogs over the owning ServiceWebActivity. Load progress drives that
 * activity's title, progress bar and timeout task. The page title from the WebView is kept in a
 * field so it can replace the loading title once progress reaches 100. The static ISLOADING flag
 * is true from the first progress report until a load completes.
 */
package com.ellaza.android.trybuynavi.service;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.DialogUtil;

public class MyWebChromeClient extends WebChromeClient {
	private ServiceWebActivity mActivity;
	private long loadTime;
	private final long timeOut = 20 * 1000;
	private String title;
	/**
	 * Static, so every instance shares it and other code can read it without a reference to the
	 * client.
	 */
	public static Boolean ISLOADING = false;

	public MyWebChromeClient(ServiceWebActivity mActivity) {
		this.mActivity = mActivity;
	}

	// 覆盖默认的window.alert展示界面
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		
		// Returning true below tells the WebView the dialog is handled here, and the page's script
		// waits until result.confirm() runs. The listener confirms whichever button or source it
		// reports.
		DialogUtil.dialogList(mActivity, mActivity.getString(R.string.mapbar_prompt),
				new String[]{ message }, mActivity.getString(R.string.cmd_ok), null, null, 
				new DialogUtil.DialogOnClickListener() {
					@Override
					public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
						result.confirm();
					}
				});
		return true;
	}

	// 获取WebView的标题
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Stored rather than shown at once, because onProgressChanged overwrites the title with
		// the loading text on every report and restores this value only at 100.
		this.title = title;
	}

	// 覆盖默认的window.confirm展示界面
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		
	DialogUtil.dialogList(mActivity, mActivity.getString(R.string.mapbar_prompt),
				new String[]{ message }, mActivity.getString(R.string.cmd_ok), mActivity.getString(R.string.cmd_cancel), null, 
				new DialogUtil.DialogOnClickListener() {
					@Override
					public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
						// Only the negative and positive buttons resolve the result; any other
						// whichButton leaves the script waiting.
						switch (whichButton) {
						case DialogInterface.BUTTON_NEGATIVE:
							result.cancel();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							result.confirm();
							break;
						default:
							break;
						}
					}
				});
		return true;
	}

	// window.prompt使用默认处理
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	// WebView加载进度变化
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		ISLOADING = true;
		mActivity.setTitle(mActivity.getString(R.string.string_loading));
		// Scaling by 100 maps the WebView's 0–100 onto the activity progress range of 0–10000, so
		// 45 becomes 4500.
		mActivity.setProgress(newProgress * 100);
		// Past 45 percent the page counts as responding, so the activity's timeout task is
		// cancelled; this runs again on every later report.
		if (newProgress > 45)
			mActivity.cancelTimeTask();

		if (newProgress == 100) {
			// The null and GONE checks make the swap from progress bar and loading text to the
			// WebView happen once, even if 100 is reported again.
			if (mActivity.getPb_webview() != null
					&& mActivity.getPb_webview().getVisibility() != View.GONE) {
				mActivity.getPb_webview().setVisibility(android.view.View.GONE);
				mActivity.getTv_loading().setVisibility(android.view.View.GONE);
				view.setVisibility(View.VISIBLE);
			}
			mActivity.setTitle(title);
			view.requestFocus(View.FOCUS_BACKWARD);
			ISLOADING = false;
		}
	}
}
