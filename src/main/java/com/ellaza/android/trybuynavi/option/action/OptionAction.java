package com.ellaza.android.trybuynavi.option.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 选项模块：常用地址、收藏、历史、POI详情、设置和帮助
 */
public class OptionAction extends ActionControlAbs {

	/** POI检索或逆地理的结果刷新选项详情页 */
	public static final int REFRESH_OPTION_DETAIL_ACTION = 0x40000018;
	/** POI检索或逆地理的结果刷新POI详情页 */
	public static final int REFRESH_POI_ACTION = 0x40000019;

	public OptionAction(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		super(viewHandle, moduleHandle);
	}
}
