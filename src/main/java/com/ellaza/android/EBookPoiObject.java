package com.ellaza.android;

/** 电子书中的一个POI（引擎接口的返回类型）. */
public class EBookPoiObject {
}
