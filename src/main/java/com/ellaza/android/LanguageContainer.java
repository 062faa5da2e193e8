/*
 * Wraps a given vector of LanguageInfo entries, each holding a name and an int type fixed at
 * construction, and reports its size.
 */
package com.ellaza.android;

import java.util.Vector;

/** 引擎支持的语言列表. */
public class LanguageContainer {
	private Vector<LanguageInfo> vContainer;

	public LanguageContainer(Vector<LanguageInfo> container) {
		vContainer = container;
	}

	public Vector<LanguageInfo> getContainer() {
		return vContainer;
	}

	public int getTotalCount() {
		// Throws NullPointerException if the constructor was given null.
		return vContainer.size();
	}

	public static class LanguageInfo {
		private String name;
		private int type;

		public LanguageInfo(String name, int type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}
	}
}
