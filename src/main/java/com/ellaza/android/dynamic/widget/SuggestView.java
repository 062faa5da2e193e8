/*
 * After every change to the text, asks its provider for suggestions for the whole current text and
 * installs a new adapter built from them. With no provider set, the drop-down stays as it was, and
 * a null list is shown as an empty one. A new row layout takes effect only from the next text
 * change, because the layout is read each time an adapter is built.
 */
package com.ellaza.android.dynamic.widget;

import java.util.ArrayList;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * A keyword box that drops down the suggestions its provider gives for the typed text, each row
 * in the layout set by setDropDownItemResourceId.
 */
public class SuggestView extends AutoCompleteTextView {

	private Suggestible provider;
	private int dropDownItemResourceId = android.R.layout.simple_dropdown_item_1line;

	public SuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A threshold of 1 lets the drop-down open after a single typed character.
		setThreshold(1);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshSuggestions(s.toString());
			}
		});
	}

	public void setProvider(Suggestible provider) {
		this.provider = provider;
	}

	public void setDropDownItemResourceId(int resId) {
		this.dropDownItemResourceId = resId;
	}

	private void refreshSuggestions(String keyword) {
		if (provider == null) {
			return;
		}
		ArrayList<String> list = provider.getSuggestList(keyword);
		// A new adapter is built for each change, so the rows always show exactly the provider's
		// latest list.
		setAdapter(new ArrayAdapter<String>(getContext(), dropDownItemResourceId,
				list == null ? new ArrayList<String>() : list));
	}
}
