/*
 * Holds one node of a category tree for nearby search: a display name, a code, and child nodes of
 * the same type, so a whole category hierarchy can be built and serialized as one object graph.
 */
package com.ellaza.android.search.poi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边检索的类别：名称、类型码，以及其下的子类别.
 */
public class InfoTypeObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeName;
	private String typeCode;
	/**
	 * Starts as an empty list and has no setter, so subcategories are added through the list that
	 * getChildren returns.
	 */
	private List<InfoTypeObject> children = new ArrayList<InfoTypeObject>();

	public InfoTypeObject() {
	}

	public InfoTypeObject(String typeName, String typeCode) {
		this.typeName = typeName;
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public List<InfoTypeObject> getChildren() {
		return children;
	}
}
