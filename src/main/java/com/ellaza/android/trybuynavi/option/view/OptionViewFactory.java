/*
 * Maps the integer actionType in a ViewPara to a layout and inflates it without a parent. Several
 * action types share the main options layout, and 1073741844 and 1073741845 share the POI detail
 * layout. Unlisted types, and both other createView overloads, return null.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.framework.core.view.factory.ViewFactoryAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;

/**
 * 选项模块的View工厂，按actionType创建界面主体View<br>
 *  
 */
public class OptionViewFactory extends ViewFactoryAbs {

    @Override
    public View createView(Context context, ViewPara viewPara) {

    	LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stays null when no case matches, and that null is what the method returns.
        View v = null;
        switch (viewPara.actionType) {
        // These five action types all produce the same main options layout.
        case 1:
        case 2:
        case 3:
        case 8:
        case 80:
         // 主界面
         v = linflater.inflate(R.layout.option_main, null);
         break;
        case 9:   //版本信息界面
        	v = linflater.inflate(R.layout.option_version_right, null);
            break;
        case 10:  //系统设置界面
        	v = linflater.inflate(R.layout.new_system_setting, null);
        	break;
        case 11:   //意见反馈
        	v = linflater.inflate(R.layout.option_feedback, null);
        	break;
        case 13:  //应用建议界面
        	v = linflater.inflate(R.layout.appsuggest_view, null);
        	break;
        case 15:  //帮助说明书
        	v = linflater.inflate(R.layout.option_webview, null);
        	break;
        case 17:// AHD 导航
        	 v = linflater.inflate(R.layout.ahd_guide, null);
        	break;
        // These large constants are matched exactly like the small ones; a new action type needs
        // its own case, or the result is null.
        case 1073741915:
        	v = linflater.inflate(R.layout.option_main_tab, null);
        	break;
        case 1073741846:
        	v = linflater.inflate(R.layout.option_detail, null);
        	break;
        case 1073741844:
        case 1073741845:
        	v = linflater.inflate(R.layout.poi_detail, null);
        	break;
        case 1024:
        	v = linflater.inflate(R.layout.option_sdcard_layout, null);
        	break;
        case 81://免责声明
        	 v = linflater.inflate(R.layout.option_disclaimer, null);
        	break;
        case 82://语音命令
       	 v = linflater.inflate(R.layout.option_disclaimer_voice_commands, null); 
        	break;
        case 98://行车记录仪设置
        	v=linflater.inflate( R.layout.option_drivingrecorder_setting,null);
        	break;
        case 99:
            v = linflater.inflate(R.layout.option_gps_trace, null);
            break;
        case 8125://奇虎360悬浮小窗口
            v=linflater.inflate(R.layout.option_qihoo_setting,null);
            break;
        case 1025:
        	v=linflater.inflate(R.layout.option_sdcard_result_layout,null);
        	break;
        case 1901://内置电子狗
        	v=linflater.inflate(R.layout.option_edrive_list_layout,null);
        	break;
		default:
			break;
		}
		return v;
    }
    
    /**
     * Ignores para and always returns null, as the parent-taking overload below does; only the
     * two-argument form builds views.
     */
    @Override
    public View createView(Context context, ViewPara viewPara, Object para) {
    	return null;
    }

    @Override
    public View createView(Context context, ViewGroup parent, ViewPara viewPara) {
        return null;
    }
    
	
	
}
