/*
 * Builds the data screen as a tab host: a download tab always, plus a road camera tab when
 * NaviSwitch.hasRoadCamera is set. onCreate first copies the launching intent's extras into a
 * field and into ResultContainer's shared static fields, then adds the tabs, styles their titles,
 * and records the screen orientation in ResultContainer. toPay starts an Alipay payment with the
 * caller's listener and a trade number made from the current time and the device IMEI.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.alipay.client.AlipayClient;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.download.NaviDataDownload;

/**
 * 导入数据页
 */
public class LoadDataTabActivity extends MTabActivity {
    private static final String TAG = "LoadDataTabActivity";
    private int itemState = -1;
    private PayResultListener caller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        // Stays 0 on both branches, so the download tab is always selected first.
        int currentTab = 0;
        getFromWhere();
        Intent NaviDataDownload = new Intent(this, NaviDataDownload.class);
        Intent RoadCameraActivity = new Intent(this, RoadCameraActivity.class);
        TabHost tabHost = getTabHost();
        tabHost.setMeasureAllChildren(true);
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getString(R.string.my_data_manage_title), null).setContent(
                        NaviDataDownload));

        if (NaviSwitch.hasRoadCamera) {
            tabHost.addTab(tabHost.newTabSpec("tab2")
                    .setIndicator(getString(R.string.enhance_road_camera), null).setContent(
                            RoadCameraActivity));
        } else {
            currentTab = 0;
        }
        
        tabHost.setCurrentTab(currentTab);

        // 标签标题加粗并居中
        TabWidget tw = getTabHost().getTabWidget();
        // For each tab title: bold, large text appearance, and layout rules that center it in its
        // tab view; the cast assumes the title's parent uses RelativeLayout params.
        for (int i = 0; i < tw.getTabCount(); i++) {
            View relLayout = tw.getChildTabViewAt(i);
            if (relLayout != null) {
                TextView tv = (TextView) relLayout.findViewById(android.R.id.title);
                tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tv.setTextAppearance(this, R.style.TextAppearance_textAppearanceXLarge);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // A value of 0 removes the ALIGN_PARENT_BOTTOM rule, which would otherwise pin the
                // title to the tab's bottom edge and defeat the centering.
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                tv.setLayoutParams(rl);
            }
        }

        // 切换标签时更新标题颜色
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Repaints every title on each switch: the current tab gets the selected color
                // state list and all others the normal one, so only one title is highlighted at a
                // time.
                TabWidget tw = getTabHost().getTabWidget();
                for (int i = 0; i < tw.getTabCount(); i++) {
                    View relLayout = tw.getChildTabViewAt(i);
                    if (relLayout != null) {
                        TextView tv = (TextView) relLayout.findViewById(android.R.id.title);
                        if (i == getTabHost().getCurrentTab()) {
                            tv.setTextColor(getResources()
                                    .getColorStateList(R.color.selected_tab_title_color));
                        } else {
                            tv.setTextColor(getResources()
                                    .getColorStateList(R.color.tab_title_color));
                        }
                    }
                }
            }
        });
        
        setTabTitleColor();
        setCurrentViewOrientation();
    }

    private void getFromWhere() {
        // 获得跳转来源
        Intent tmpIntent = this.getIntent();
        if (tmpIntent != null) {
            Bundle tmpBd = tmpIntent.getExtras();
            if (tmpBd != null) {
                // Bundle.getInt returns 0 for a missing key; the same FROM_WHERE value is written
                // to both ResultContainer fields, where it is shared through static state.
                itemState = tmpBd.getInt("CURRENT_ITEM");
                ResultContainer.search_from_where = tmpBd.getInt("FROM_WHERE");
                ResultContainer.view_from_where = tmpBd.getInt("FROM_WHERE");
            }
        }
    }
    
    private void setCurrentViewOrientation(){
        // 获得当前屏幕方向
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // Portrait counts as width less than height: a 480x800 display sets true, while 800x480
        // and a square display set false.
        if (screenWidth < screenHeight) {
            ResultContainer.searchKey_isVertical = true;
        } else {
            ResultContainer.searchKey_isVertical = false;
        }
        
    }
    
    @Override
    public void onBackPressed() {
        // Back opens SoftFunctionActivity and finishes this one, then lets the superclass handle
        // the press.
        Intent functionIntent = new Intent();
        functionIntent.setClass(this, SoftFunctionActivity.class);
        startActivity(functionIntent);
        finish();
        super.onBackPressed();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MapbarExternal.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MapbarExternal.onPause(this);
    }
    /**
     * 去支付
     * @param body 主题
     * @param total_fee 价格
     * @param notify_url 此处填写收到后台返回的支付成功异步消息的url
     * @param listener 支付结果回调
     */
    public void toPay(String body,String total_fee,String notify_url, PayResultListener listener){
        
        // The listener is kept in caller and handed to the client, which reports the payment
        // result through it.
        caller = listener;
        AlipayClient client = new AlipayClient(LoadDataTabActivity.this,getTradeNo(),
                getString(R.string.app_name),body,total_fee,notify_url);
        client.setListener(caller);
        client.pay();
    }
    /**
     * Requires ResultContainer.mHTTPIMEI to be non-null, since its length is read. The IMEI is
     * forced to exactly 14 characters: a 15-character value loses its last character, and "12345"
     * becomes "12345000000000" with nine zeros appended. The result is the millisecond time string
     * followed by those 14 characters, so two calls in the same millisecond give the same number.
     */
    private String getTradeNo(){
        String imei = ResultContainer.mHTTPIMEI;
        int len = imei.length();
        if(len>14){
            imei = imei.substring(0, 14);
        }
        else if (len<14){
            StringBuffer sb = new StringBuffer(imei);
            for(int i=0;i<14-len;i++){
                 sb.append("0");
            }
            imei = sb.toString();
        }
        String timeStr = String.valueOf(System.currentTimeMillis());
        String tradeNo = new StringBuilder(timeStr).append(imei).toString();
        return tradeNo;
    }
}
