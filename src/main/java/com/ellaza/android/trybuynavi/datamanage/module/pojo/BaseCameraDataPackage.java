package com.ellaza.android.trybuynavi.datamanage.module.pojo;

/**
 * The speed-camera (electronic eye) data: only its navi half holds a file.
 */
public class BaseCameraDataPackage extends BaseDataPackage {
}
