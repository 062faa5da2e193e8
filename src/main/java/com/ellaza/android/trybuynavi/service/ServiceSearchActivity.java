/*
 * Runs a keyword search screen that works against the running ServiceWebActivity. A typed keyword
 * is saved as a suggestion, wrapped in a JSON object and passed to the page's setSearch script
 * function through that activity's handler. The SuggestView asks this activity for suggestions,
 * which SuggestionProviderUtil returns for the argument 3. Lists longer than five are trimmed, and
 * the extra entries are deleted from storage. The target page is read from the static
 * ServiceWebActivity.running in onCreate, so that field must be set before this screen starts.
 */
package com.ellaza.android.trybuynavi.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ellaza.android.dynamic.widget.SuggestView;
import com.ellaza.android.dynamic.widget.Suggestible;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.trybuynavi.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSearchActivity extends Activity implements OnClickListener, Suggestible{

	private ServiceWebActivity mActivity;
	
	
	private LinearLayout linnerMain,linnerYinying;
	private SuggestView sv_service;
	private Button btn_search_go;
	private ImageButton imgbtn_clear;
	
	public static final String BUNDLE_KEY_ACTIVITY = "key_activity";
	public static final String BUNDLE_KEY_JSON_NAME = "key_json";
	private JSONObject json ;
	/**
	 * Field name under which setSearch receives the keyword, as in {"key":"..."}.
	 */
	private final String json_key="key";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_function_search_view);
		//获取控件
		sv_service = (SuggestView) findViewById(R.id.sv_search_service_keyword);
		btn_search_go = (Button) findViewById(R.id.bu_search_service_go);
		imgbtn_clear = (ImageButton) findViewById(R.id.ib_service_round_clean);
		//初始化事件
		btn_search_go.setOnClickListener(this);
		imgbtn_clear.setOnClickListener(this);
		sv_service.addTextChangedListener(tw);
		sv_service.setDropDownItemResourceId(R.layout.station_spinner_item);
		sv_service.setProvider(this);
		linnerMain = (LinearLayout) findViewById(R.id.ll_service_search_key_main);
		linnerYinying = (LinearLayout) findViewById(R.id.ll_service_yinying);
		
		// the page itself, not a copy: an activity cannot travel in an intent
		mActivity = ServiceWebActivity.running;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bu_search_service_go:
			String keyword = sv_service.getText().toString();
			// Only keywords that Utils.isStrAvail accepts are saved and sent; anything else does
			// nothing.
			if (Utils.isStrAvail(keyword)){
				SuggestionProviderUtil.insertSuggestion(this, keyword, 3,null);
				json = new JSONObject();
				try {
					json.put(json_key, keyword);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Posted to the page activity's handler so the WebView call runs on that handler's
				// thread.
				mActivity.handler.post(new Runnable() {

					@Override
					public void run() {
						
					// 转义为JS单引号字符串
					String jsArg = json.toString().replace("\\", "\\\\").replace("'", "\\'");
					mActivity.wv_myWebView.loadUrl("javascript:setSearch('"+jsArg+"')");
						
					}
				});
			}
			break;
		case R.id.ib_service_round_clean:
			// Clearing puts focus back in the field and raises the keyboard so typing can resume
			// at once.
			sv_service.requestFocus();
			// 让输入法工作弹出来
			InputMethodManager immstart = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			immstart.showSoftInput(sv_service, 0);
			sv_service.setText("");
			break;

		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			// Back is consumed here, so the back key never closes this screen.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				return true;
	
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public ArrayList<String> getSuggestList(String keyword) {
		ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(this, keyword, 3);
		// Only lists over five are trimmed. Items 0–4 are kept and each later one is deleted from
		// storage, so with 8 stored, 3 are removed.
		if (suggesttions != null && suggesttions.size() > 5){
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < suggesttions.size(); i++) {
				if (i < 5)
					list.add(suggesttions.get(i));
				else {
					SuggestionProviderUtil.deleteSuggestion(this, suggesttions.get(i), 3, null);
				}
			}
			suggesttions = list;
		}
		return suggesttions;
	}
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String txt = s.toString();
			// Any non-empty text enables the button; onClick still checks the keyword with
			// Utils.isStrAvail.
			if (txt != null && !"".equals(txt)){
				btn_search_go.setEnabled(true);
			}else {
				btn_search_go.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
}
