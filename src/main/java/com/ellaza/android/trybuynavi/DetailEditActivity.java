/*
 * Hosts three tabs for address, description and photo editing, each backed by its own activity
 * whose intent comes from MTabActivity.getIntent. onCreate reads the launching extras first
 * through getFromWhere. That call stores the return origin and the action mode in ResultContainer
 * for the child tabs, and picks the first tab to show from CURRENT_ITEM. The instance is kept in a
 * static field so child activities can switch tabs or change the title through setTab and
 * setTitle. Those helpers need onCreate to have run.
 */
package com.ellaza.android.trybuynavi;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 修改或增加详情界面.
 * 
 */
public class DetailEditActivity extends MTabActivity {
    private static final String TAG = "DetailEditActivity";
    private int itemState = -1;
    /**
     * Set in onCreate. setTab and setTitle dereference it directly, so calling them before any
     * instance has been created throws a NullPointerException.
     */
    private static TabActivity mTabActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        mTabActivity = this;
        getFromWhere();
        Intent intentDetailEditAddress = getIntent(this, DetailEditAddressActivity.class);
        Intent intentDetailEditIntroduction = getIntent(this, DetailEditIntroductionActivity.class);
        Intent intentDetailEditPhoto = getIntent(this, DetailEditPhotoActivity.class);
        // Maps the CURRENT_ITEM code to a tab index: 76 selects address (0), 77 description (1)
        // and 78 photo (2). Any other value, including the 0 that a missing extra yields, leaves
        // tab 0.
        int currentTab = 0;
        if (itemState != -1) {
            switch (itemState) {
            case 76:
                currentTab = 0;
                break;
            case 77:
                currentTab = 1;
                break;
            case 78:
                currentTab = 2;
                break;

            default:
                break;
            }
        }
        TabHost tabHost = getTabHost();
        // Makes the TabHost measure every tab's content, not only the visible one.
        tabHost.setMeasureAllChildren(true);
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.title_detail_edit_address),
                getResources().getDrawable(R.drawable.tab_detailedit_addr)).setContent(intentDetailEditAddress));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(
                getString(R.string.title_detail_edit_description),
                getResources().getDrawable(R.drawable.tab_detailedit_info)).setContent(intentDetailEditIntroduction));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getString(R.string.title_detail_add_photo),
                getResources().getDrawable(R.drawable.tab_detailedit_addpic)).setContent(intentDetailEditPhoto));
        // Selected only after all three tabs exist, because the index refers to the added tabs.
        tabHost.setCurrentTab(currentTab);
    }

    /**
     * Called from the child tabs' save/send menu item. It sets the shared selection flag and then
     * jumps to the address tab at index 0.
     */
    public static void setTab() {
        ResultContainer.detail_edit_option_selected = true;
        mTabActivity.getTabHost().setCurrentTab(0);
    }

    public static void setTitle(String title) {
        mTabActivity.setTitle(title);

    }

    /**
     * Bundle.getInt returns 0 for a missing key, so 0 in FROM_WHERE or ACTION_FLAG means the value
     * was not given. In that case the value left in ResultContainer from earlier use stays. For
     * example, FROM_WHERE 70 sets detail_edit_frome_where to 70, which the child tabs' back
     * handling maps to DetailAddressActivity.
     */
    private void getFromWhere() {
        Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            Bundle extras = tmpIntent.getExtras();
            if (extras != null) {
                int tmp = extras.getInt("CURRENT_ITEM");
                itemState = tmp;
                tmp = extras.getInt("FROM_WHERE");
                if (tmp != 0) {
                    ResultContainer.detail_edit_frome_where = tmp;
                }
                tmp = extras.getInt("ACTION_FLAG");
                if (tmp != 0) {
                    ResultContainer.detail_edit_action = tmp;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");

    }

    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        MapbarExternal.onResume(this);
        DebugManager.println(TAG, "====================onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        MapbarExternal.onPause(this);
        DebugManager.println(TAG, "====================onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
    }
}
