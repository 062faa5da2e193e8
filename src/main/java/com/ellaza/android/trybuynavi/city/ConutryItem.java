package com.ellaza.android.trybuynavi.city;

/**
 * 国家：省所属的上级
 */
public class ConutryItem {
}
