package com.ellaza.android.framework.struct;

/**
 * 界面动作参数，由Action交给其ViewHandle切换界面
 */
public class ViewPara extends ActPara {
}
