/*
 * Shows a screen of extended address text for the current POI, under a title bar whose left button
 * and the back key both return to DetailAddressActivity. The text comes from the static
 * DetailAddressActivity.detail_more and is filled in on every onResume, but only while
 * ResultContainer.mPOIObject is set. onCreate must bind tv_more_detail before that happens. The
 * lifecycle methods log each step, and resume and pause are also reported to MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 详情-详细地址界面.
 * 
 */
public class DetailDetailsAddressActivity extends MTitleSubActivity {
    private static final String TAG = "DetailDetailsAddressActivity";
    private TextView tv_more_detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        setContentView(R.layout.layer_detailaddress_details);
        setPageTitle();
        tv_more_detail = (TextView)findViewById(R.id.tv_more_detail);
    }

    private void setPageTitle() {
        this.setCustomTitle();
        this.setTitle(getResources().getString(R.string.title_Profile_details));
        this.setTopLeftViewClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backActivity();
            }
        });
        this.setHideTopRightView(true);
    }

    /**
     * Runs from onResume, so the text reflects the shared value each time the screen comes back.
     * If no POI is held, the view keeps whatever text it already had.
     */
    private void setPoiInfo() {
        if (ResultContainer.mPOIObject != null) {
            
            tv_more_detail.setText(DetailAddressActivity.detail_more);
        }
    }

    /**
     * Starts a fresh DetailAddressActivity explicitly and finishes this one, instead of relying on
     * the back stack to return.
     */
    private void backActivity() {
        Intent intent = new Intent();
        intent.setClass(this, DetailAddressActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means only the first key-down of a held back key navigates. The
        // event is still passed to the superclass afterwards either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backActivity();
        }
        return super.onKeyDown(keyCode, event);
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
        DebugManager.println(TAG, "====================onResume");
        setPoiInfo();
        MapbarExternal.onResume(this);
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
