package com.ellaza.android.trybuynavi.datamanage.module.pojo;

/**
 * The base data (map base and navi base files) as one package.
 */
public class BaseMapDataPackage extends BaseDataPackage {
}
