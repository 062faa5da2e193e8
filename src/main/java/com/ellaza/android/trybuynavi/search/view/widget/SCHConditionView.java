package com.ellaza.android.trybuynavi.search.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

/**
 * 搜索输入页面：返回、城市、关键字输入与搜索、转周边
 */
public class SCHConditionView extends LinearLayout implements ISCHConditionView, View.OnClickListener {
	private OnActionListener listener;
	private TextView cityView;
	private EditText keyView;
	private View suggestLay;
	private boolean goBackDirect = true;
	private boolean searchModule = true;

	public SCHConditionView(Context context) {
		super(context);
	}

	public SCHConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cityView = (TextView) findViewById(R.id.sch_condition_city);
		keyView = (EditText) findViewById(R.id.sch_condition_key);
		suggestLay = findViewById(R.id.sch_condition_suggest);
		findViewById(R.id.sch_condition_back).setOnClickListener(this);
		findViewById(R.id.sch_condition_search).setOnClickListener(this);
		findViewById(R.id.sch_condition_nearby).setOnClickListener(this);
		keyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// while typing, the first back only leaves the input
				if (hasFocus) {
					goBackDirect = false;
				}
			}
		});
		keyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		if (listener != null) {
			listener.onSearch(cityView.getText().toString(), keyView.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.sch_condition_back) {
			listener.onBack();
		} else if (id == R.id.sch_condition_search) {
			search();
		} else if (id == R.id.sch_condition_nearby) {
			listener.goTONearby();
		}
	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public EditText getCurrentEditText() {
		return keyView;
	}

	@Override
	public View getSuggestLay() {
		return suggestLay;
	}

	@Override
	public boolean getGOBackDirect() {
		return goBackDirect;
	}

	@Override
	public void setGOBackDirect(boolean direct) {
		goBackDirect = direct;
		if (direct) {
			keyView.clearFocus();
		}
	}

	@Override
	public void setCity(String city) {
		cityView.setText(city);
	}

	@Override
	public void setCurrentView(boolean isSearchModule) {
		searchModule = isSearchModule;
		// entered from another module to type a place: no way on to nearby search
		findViewById(R.id.sch_condition_nearby).setVisibility(isSearchModule ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refresh() {
		goBackDirect = true;
		setCurrentView(searchModule);
	}

	@Override
	public void refreshCurrentView() {
		keyView.setSelection(keyView.getText().length());
	}
}
