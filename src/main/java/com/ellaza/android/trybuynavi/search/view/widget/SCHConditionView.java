/*
 * Search input widget wired up in onFinishInflate. Taps on back, search and nearby, on the city
 * label, picks from the suggestion drop-down and the keyboard's search key all end in calls on the
 * registered OnActionListener, except the city label, which opens the city list; each does nothing
 * while no listener is set. A focus listener and setGOBackDirect maintain goBackDirect, which the
 * view event reads to decide whether back leaves the page. searchModule remembers the page mode so
 * refresh() can reapply the nearby button's visibility.
 */
package com.ellaza.android.trybuynavi.search.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.search.poi.POIObject;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestView;

/**
 * 搜索输入页面：返回、城市（点击更换）、关键字输入（带输入提示）与搜索、转周边
 */
public class SCHConditionView extends LinearLayout implements ISCHConditionView, View.OnClickListener {
	private OnActionListener listener;
	private TextView cityView;
	private SuggestView keyView;
	private View suggestLay;
	/**
	 * True until the key field gains focus; read by the view event through getGOBackDirect.
	 */
	private boolean goBackDirect = true;
	/**
	 * Kept so refresh() can reapply the nearby button's visibility.
	 */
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
		// These ids must exist in the inflated layout, or the listener calls below throw a
		// NullPointerException.
		cityView = (TextView) findViewById(R.id.sch_condition_city);
		keyView = (SuggestView) findViewById(R.id.sch_condition_key);
		suggestLay = findViewById(R.id.sch_condition_suggest);
		cityView.setOnClickListener(this);
		findViewById(R.id.sch_condition_back).setOnClickListener(this);
		findViewById(R.id.sch_condition_search).setOnClickListener(this);
		findViewById(R.id.sch_condition_nearby).setOnClickListener(this);
		keyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// while typing, the first back only leaves the input
				if (hasFocus) {
					goBackDirect = false;
					// 未输入时提示以前搜索过的关键字
					if (keyView.getText().toString().trim().length() == 0) {
						keyView.showDropHistoryList();
					}
				}
			}
		});
		// Suggestions use the station spinner row layout and drop down under the suggestion area,
		// not under the field.
		keyView.setDropDownItemResourceId(R.layout.station_spinner_item);
		keyView.setDropDownAnchor(R.id.sch_condition_suggest);
		keyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener == null) {
					return;
				}
				// 提示的地点在地图上显示，关键字则搜索
				POIObject place = keyView.getPlace((String) parent.getItemAtPosition(position));
				// A null from getPlace means the picked text is not a known place, so search()
				// runs with the field's current text and the city label.
				if (place != null) {
					listener.onItemToMap(PoiTransferUtil.transferPOI(place));
				} else {
					search();
				}
			}
		});
		keyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key is consumed; returning false leaves other editor actions to
				// their default handling.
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
			// Both texts are passed as they are, untrimmed and possibly empty.
			listener.onSearch(cityView.getText().toString(), keyView.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		// Every button, the city label included, does nothing until a listener is set.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.sch_condition_city) {
			// 更换城市：与地图工具栏相同启动城市列表，结果经 activityResult 交给 refreshView(1002)
			((Activity) getContext()).startActivityForResult(new Intent(getContext(), CityActivity.class), 1002);
		} else if (id == R.id.sch_condition_back) {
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
		// Only true clears the focus to end typing; false leaves focus where it is.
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
		// After a refresh, back leaves the page directly again, and the nearby button follows the
		// stored mode.
		goBackDirect = true;
		setCurrentView(searchModule);
	}

	@Override
	public void refreshCurrentView() {
		// Puts the cursor after the last character, for example at 4 for "cafe".
		keyView.setSelection(keyView.getText().length());
	}
}
