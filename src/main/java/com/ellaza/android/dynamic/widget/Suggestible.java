package com.ellaza.android.dynamic.widget;

import java.util.ArrayList;

/**
 * Gives a SuggestView the saved keywords that match what is typed.
 */
public interface Suggestible {

	ArrayList<String> getSuggestList(String keyword);
}
