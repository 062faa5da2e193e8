/*
 * Edits the description text of the POI draft held in ResultContainer.detail_edit_poi, as one tab
 * of DetailEditActivity. onResume creates the draft by cloning ResultContainer.mPOIObject if none
 * exists and loads its detail text into the editor. It then attaches a watcher that writes every
 * change back to the draft and refreshes the character counter. The options menu labels its action
 * item Save or Send according to ResultContainer.detail_edit_action, and choosing it asks the host
 * to switch to the address tab. Back returns to the screen recorded in detail_edit_frome_where and
 * then calls ResultContainer.destroy(75).
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 详情介绍编辑界面.
 * 
 */
public class DetailEditIntroductionActivity extends MSubActivity {
    private static final String TAG = "DetailEditIntroductionActivity";
    /**
     * Here it only serves as the denominator of the counter text.
     */
    public static final int EDITTEXT_MAXLENGTH = 400;
    private EditText et_editor_extinfo;
    private TextView tv_detail_info;
    private TextView tv_editor_num;
    private Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_detail_introduction_editor);
        et_editor_extinfo = (EditText)findViewById(R.id.et_editor_extinfo);
        tv_detail_info = (TextView)findViewById(R.id.tv_detail_info);
        tv_editor_num = (TextView)findViewById(R.id.tv_editor_num);
        // Action mode 3 keeps the layout's own label, while every other mode replaces it with
        // view_text_detailintro.
        if (ResultContainer.detail_edit_action != 3) {
            tv_detail_info.setText(R.string.view_text_detailintro);

        }

    }

    /**
     * Saving on each text change keeps the shared draft equal to the editor content, so leaving by
     * any route keeps the latest text.
     */
    private TextWatcher tw = new TextWatcher() {
        public void afterTextChanged(Editable s) { // 内容改变完执行
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { // 修改内容之前执行
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { // 修改内容过程中执行
            // 保存数据
            saveInfo();
            // 设置输入计数
            setCurrentCount();
        }
    };

    /**
     * Counts UTF-16 chars of the current text; for example, 12 chars display as "(12/400)".
     */
    private void setCurrentCount() {
        tv_editor_num.setText("(" + et_editor_extinfo.getText().toString().length() + "/" + EDITTEXT_MAXLENGTH + ")");
    }

    /**
     * The text is set before the watcher is attached, so on the first call loading the text does
     * not trigger saveInfo. The counter is therefore refreshed by hand at the end.
     */
    private void setInfo() {
        if (ResultContainer.detail_edit_poi == null) {
            ResultContainer.detail_edit_poi = POIObject.clonePOI(ResultContainer.mPOIObject);
        }
        et_editor_extinfo.setText(ResultContainer.detail_edit_poi.getDetail());
        et_editor_extinfo.addTextChangedListener(tw);
        setCurrentCount();

    }

    /**
     * The null check covers the draft having been cleared, so edits after that are dropped rather
     * than failing.
     */
    private void saveInfo() {
        if (ResultContainer.detail_edit_poi != null) {
            ResultContainer.detail_edit_poi.setDetail(et_editor_extinfo.getText().toString());
        }
    }

    /**
     * Origin code 1 returns to MMapActivity, 70 to DetailAddressActivity and 85 to
     * ResultContainer.startTargetActivity. Any other code neither navigates nor finishes, but
     * destroy(75) still runs in every case, after the navigation.
     */
    private void backActivity() {
        switch (ResultContainer.detail_edit_frome_where) {
        case 1:
            Intent intentMMap = new Intent();
            intentMMap.setClass(this, MMapActivity.class);
            startActivity(intentMMap);
            finish();
            break;
        case 70:
            Intent intentDetail = new Intent();
            intentDetail.setClass(this, DetailAddressActivity.class);
            startActivity(intentDetail);
            finish();
            break;
        case 85:
            ResultContainer.startTargetActivity(this);
            finish();
            break;
        default:
            break;
        }
        ResultContainer.destroy(75);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is consumed by returning true, so the superclass never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.detail_edit_menu, menu);
        // The menu is kept so setMenu can retitle it from onResume. Until the menu exists, setMenu
        // does nothing.
        mMenu = menu;
        setMenu();
        return ret;
    }

    private void setMenu() {
        if (mMenu != null) {
            // Modes 1 and 2 show the save label and mode 3 the send label; other modes keep the
            // inflated title.
            switch (ResultContainer.detail_edit_action) {
            case 1:
            case 2:
                mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_save));
                break;
            case 3:
                mMenu.findItem(R.id.detail_edit_menu_sand).setTitle(getString(R.string.menu_text_send));
                break;

            default:
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass is called first, and its result is returned whichever item was chosen.
        boolean ret = super.onOptionsItemSelected(item);
        int itemID = item.getItemId();
        switch (itemID) {
        case R.id.detail_edit_menu_sand:
            DetailEditActivity.setTab();
            break;
        }
        return ret;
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
        setInfo();
        setMenu();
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
