/*
 * Auto-complete field whose drop-down is filled by the code here rather than by the adapter's
 * filter. Each edit made while focused asks the SuggestAble provider for local rows and shows
 * their first columns. For a non-blank key it also calls the provider's getURLSuggestList.
 * getSuggests fetches online places through SuggestionUtil and appends them to what is shown if
 * the field still holds the same key. Every list goes through show, which records it in shown,
 * installs a fresh non-filtering adapter, and opens or closes the drop-down. Names from online
 * results map to their POIObjects in places, which is cleared whenever local rows are reloaded.
 */
package com.ellaza.android.trybuynavi.util.widget.suggest;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.ellaza.android.search.poi.POIObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带输入提示的输入框：输入变化时显示本地提示，并请求联网提示（地点）追加在后面；
 * 输入为空时显示历史
 */
public class SuggestView extends AutoCompleteTextView {
	private SuggestAble provider;
	private int itemResId = android.R.layout.simple_dropdown_item_1line;
	/**
	 * The list currently displayed, kept so online results can be appended after it.
	 */
	private final List<String> shown = new ArrayList<String>();
	private final Map<String, POIObject> places = new HashMap<String, POIObject>();

	public SuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A threshold of 1 lets the drop-down open as soon as one character is typed.
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 选中一项写入输入框时不再提示
				if (provider == null || !hasFocus() || isPerformingCompletion()) {
					// Also skipped without a provider or focus, so text set in code while
					// unfocused triggers no lookup.
					return;
				}
				// Trimmed so a key of only spaces counts as empty, which shows the history list
				// and skips the online request.
				String key = s.toString().trim();
				show(local(key));
				if (key.length() > 0) {
					provider.getURLSuggestList(key);
				}
			}
		});
	}

	/** 下拉列表项的布局（其根为 TextView 时使用，否则用系统的单行项） */
	public void setDropDownItemResourceId(int resId) {
		// Inflates the layout once just to check its root, because ArrayAdapter given only a
		// resource id needs that root to be a TextView.
		if (LayoutInflater.from(getContext()).inflate(resId, null) instanceof TextView) {
			itemResId = resId;
		}
	}

	public void setProvider(SuggestAble provider) {
		this.provider = provider;
	}

	/** 显示历史（空关键字的本地提示） */
	public void showDropHistoryList() {
		if (provider != null) {
			show(local(""));
		}
	}

	/** 请求联网提示，到达时若输入未变则追加显示 */
	public void getSuggests(Context context, SuggestionUtil.SuggestType type, String city, String key) {
		SuggestionUtil.getSuggests(context, type, city, key, new SuggestionUtil.Callback() {
			@Override
			public void onSuggests(String forKey, List<POIObject> found) {
				// Drops results for an older key; for example, results for "ca" arriving after the
				// field reads "caf" are ignored.
				if (!forKey.equals(getText().toString().trim())) {
					return;
				}
				// Starts from the list on screen so local rows stay first. Names already present
				// are skipped, so each name appears once.
				List<String> all = new ArrayList<String>(shown);
				for (POIObject p : found) {
					if (!all.contains(p.getName())) {
						all.add(p.getName());
						places.put(p.getName(), p);
					}
				}
				show(all);
			}
		});
	}

	/** 联网提示的地点（按显示的名称）；本地提示的关键字为 null */
	public POIObject getPlace(String name) {
		// Null for names that came from local rows, and for every name once local rows are
		// reloaded.
		return places.get(name);
	}

	private List<String> local(String key) {
		// Online places belong to the previous key, so they are dropped each time local rows are
		// rebuilt.
		places.clear();
		List<String> list = new ArrayList<String>();
		for (String[] row : provider.getSuggestList(key)) {
			// Only column 0 is shown, so each row must have at least one element.
			list.add(row[0]);
		}
		return list;
	}

	private void show(List<String> items) {
		shown.clear();
		shown.addAll(items);
		// A new adapter on every call; its filter never narrows the list, because the items were
		// already chosen by key.
		setAdapter(new UnfilteredAdapter(getContext(), itemResId, items));
		if (items.isEmpty()) {
			dismissDropDown();
		} else if (getWindowToken() != null) {
			showDropDown();
		}
	}

	/** 提示已按关键字取得，不再过滤 */
	private static class UnfilteredAdapter extends ArrayAdapter<String> {
		private final List<String> items;

		UnfilteredAdapter(Context context, int resId, List<String> items) {
			super(context, resId, items);
			this.items = items;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults r = new FilterResults();
					// Hands back the full list whatever the constraint, so the widget's own
					// filtering leaves the suggestions unchanged.
					r.values = items;
					r.count = items.size();
					return r;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					notifyDataSetChanged();
				}
			};
		}
	}
}
