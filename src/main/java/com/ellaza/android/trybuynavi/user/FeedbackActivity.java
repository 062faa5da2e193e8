/*
 * Gathers a feedback report for a POI or a location from the launching intent's extras and the
 * user's text, then submits it through RouteSearcherImpl with this activity as the result
 * listener. While a submission is in flight the button stays disabled. onResult either closes the
 * screen with thanks or re-enables the button and shows the state code. Helpers turn null extras
 * into empty strings and map the sent type value to the label shown on screen.
 */
package com.ellaza.android.trybuynavi.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.pay.module.task.MobileInfo;

import java.util.List;

/**
 * 意见反馈（Config.FEEDBACK_ACTIVITY，由 Utils.startFeedBackActivity 启动）：显示反馈类型和出错POI的信息
 * （extras fbType、poiName、poiAddr、poiPhone、poiCity、poiCoordinate），用户填写内容和电话，提交后经
 * RouteSearcherImpl.searchOpinionFeedback 发出（请求 221）。服务器答 result 为 1 时致谢并关闭，否则提示错误。
 * 发出的字段：平台、系统版本、机型、SDK 版本、IMEI、品牌、软件版本、数据版本、反馈类型、POI名称、城市、地址、
 * 电话、内容、坐标（img、requestType 为空）。
 */
public class FeedbackActivity extends Activity implements SearcherListener {
	/**
	 * Kept in fields because send passes them on; the POI phone is only prefilled into the
	 * editable field, and the edited value is what gets sent.
	 */
	private String fbType;
	private String poiName;
	private String poiAddr;
	private String poiCity;
	private String poiCoordinate;
	private EditText comment;
	private EditText phone;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		Intent intent = getIntent();
		fbType = intent.getStringExtra("fbType");
		poiName = intent.getStringExtra("poiName");
		poiAddr = intent.getStringExtra("poiAddr");
		poiCity = intent.getStringExtra("poiCity");
		poiCoordinate = intent.getStringExtra("poiCoordinate");
		String poiPhone = intent.getStringExtra("poiPhone");

		((TextView) findViewById(R.id.feedback_type)).setText(getString(R.string.feedback_type, kind(fbType)));
		TextView poi = (TextView) findViewById(R.id.feedback_poi);
		// Without a POI name the whole POI summary is hidden, even if other extras are present.
		if (poiName == null) {
			poi.setVisibility(View.GONE);
		} else {
			poi.setText(getString(R.string.feedback_poi, poiName, blank(poiAddr), blank(poiPhone), blank(poiCity)));
		}
		comment = (EditText) findViewById(R.id.feedback_comment);
		phone = (EditText) findViewById(R.id.feedback_phone);
		phone.setText(blank(poiPhone));
		submit = (Button) findViewById(R.id.feedback_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String text = comment.getText().toString().trim();
		// Whitespace-only text counts as empty, and nothing is sent.
		if (text.length() == 0) {
			Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button blocks a second submit until onResult re-enables it or the activity
		// finishes.
		submit.setEnabled(false);
		submit.setText(R.string.feedback_sending);
		RouteSearcherImpl searcher = new RouteSearcherImpl(this);
		searcher.setOnResultListener(this);
		// The type goes out as received, not as the label produced by kind; the phone is the
		// trimmed field content.
		searcher.searchOpinionFeedback("Android", Build.VERSION.RELEASE, Build.MODEL,
				String.valueOf(Build.VERSION.SDK_INT), NaviApplication.getInstance().getIMEI(),
				MobileInfo.getMark(), versionName(), DataManager.getDataVersion(), fbType, poiName, poiCity,
				poiAddr, phone.getText().toString().trim(), text, poiCoordinate, "", "");
	}

	/** 请求 221 的回答：字段名一行在前，result 为 1 即已收下 */
	@Override
	public void onResult(Object result, int type, int state) {
		// A reply that arrives after the user has left is dropped, so no toast or button change
		// touches a closing screen.
		if (isFinishing()) {
			return;
		}
		// Needs state 200 and an accepted result; any other state, or 200 without result "1", goes
		// to the retry branch with the state in the message.
		if (state == 200 && accepted(result)) {
			Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			submit.setEnabled(true);
			submit.setText(R.string.feedback_submit);
			Toast.makeText(this, getString(R.string.feedback_failed, state), Toast.LENGTH_LONG).show();
		}
	}

	private static boolean accepted(Object result) {
		// Expects a list whose first element is a String[] of names and whose second is a String[]
		// of values at matching positions; names {"msg","result"} with values {"ok","1"} return
		// true at index 1.
		if (!(result instanceof List) || ((List<?>) result).size() < 2) {
			return false;
		}
		String[] names = (String[]) ((List<?>) result).get(0);
		String[] values = (String[]) ((List<?>) result).get(1);
		// Stops at the shorter array, and the first "result" column decides; with no such column
		// the reply is not accepted.
		for (int i = 0; i < names.length && i < values.length; i++) {
			if ("result".equals(names[i])) {
				return "1".equals(values[i]);
			}
		}
		return false;
	}

	private String versionName() {
		try {
			// Sent as the software version; an empty string if the package lookup fails.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 反馈类型的说法：POI 详情页送来的 poi / 我的位置（发往服务器的值）按该页的叫法显示为 信息错误 / 位置报错 */
	private static String kind(String fbType) {
		if ("poi".equals(fbType)) {
			return "信息错误";
		}
		if ("我的位置".equals(fbType)) {
			return "位置报错";
		}
		return blank(fbType);
	}

	/**
	 * Turns missing extras into empty text for the formatted strings and the phone field.
	 */
	private static String blank(String s) {
		return s == null ? "" : s;
	}
}
