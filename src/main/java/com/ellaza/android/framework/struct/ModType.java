/*
 * Module identity as a value: equals and hashCode use only the name, so two instances built from
 * the same class name match; a null name makes both throw.
 */
package com.ellaza.android.framework.struct;

/**
 * 功能模块的类型标识：取其Action类的类名，两个ModType名称相同即相等
 */
public class ModType {

	private final String name;

	public ModType(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ModType) && name.equals(((ModType) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
