/*
 * Shows a list of help topics and opens the screen for the chosen topic. onCreate reads the
 * caller's FROM_WHERE code, sets up the title bar and fills the list from a string array. It drops
 * the array's last entry unless ResultContainer.bFullFunction is set. Tapping one of the first
 * three rows starts the matching screen with FROM_WHERE 99 and finishes this one. The back key and
 * the title bar's left button both go through backActivity, which navigates only for the caller
 * code 97.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 软件使用提醒列表
 */
public class SoftHelpActivity extends MTitleSubActivity implements AdapterView.OnItemClickListener {

    /**
     * Row positions that onItemClick switches on, counted from zero in display order.
     */
    private static final int DISCLAIMER         = 1;
    private static final int VOICE_COMMAND      = 2;
    private static final int SOFT_STUDY         = 3;
    private static final int SOFT_ICON_EXPLAIN  = 0;
    private static final int ISSUE_SOLUTION     = 4;
    
    /**
     * Caller code read from the FROM_WHERE extra. It is static, so every instance shares it, and
     * it stays -1 until an intent with extras arrives.
     */
    private static int from_where = -1;
    
    private String[] helpItems;
    private LayoutInflater mInflater;
    private ListView mListView;
    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.layer_help_list);
        
        // The caller code must be read before any back navigation can happen, since backActivity
        // branches on it.
        getFromWhere();
        setMyTitle();
        
        mInflater = LayoutInflater.from(this);
        // Without full function the last name is dropped: a five-entry array, for example, becomes
        // a four-entry helpItems copied from indices 0 to 3.
        if (ResultContainer.bFullFunction) {
        	helpItems = getResources().getStringArray(R.array.help_list_name);
		} else {
			String[] tmp = getResources().getStringArray(R.array.help_list_name);
			helpItems = new String[tmp.length - 1];
			System.arraycopy(tmp, 0, helpItems, 0, tmp.length - 1);
		}
        mListView = (ListView) findViewById(R.id.lv_help_list);
        // The adapter reads helpItems, so the array has to be filled before this point.
        mListView.setAdapter(new HelpListAdapter());
        mListView.setOnItemClickListener(this);
    }
    
    /**
     * 设置自定义标题
     */
    private void setMyTitle() {
        setCustomTitle();
        setTitle(this.getResources().getString(R.string.title_help_info));
        setHideTopRightView(true);
        
        // The title bar's left button behaves the same as the back key.
        this.setTopLeftViewClick(new View.OnClickListener() {
            public void onClick(View v) {
                backActivity();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Only positions 0 to 2 start another screen; any other row falls to default and stays
        // here. Each branch finishes this activity after starting the next one, so this screen is
        // not left on the back stack.
        switch (position) {
            case SOFT_ICON_EXPLAIN:
                Intent softIconExplainIntent = new Intent();
                softIconExplainIntent.setClass(this, HelpActivity.class);
                softIconExplainIntent.putExtra("FROM_WHERE", 99);
                startActivity(softIconExplainIntent);
                finish();
                break;

            case DISCLAIMER:
                Intent disclaimerIntent = new Intent();
                disclaimerIntent.setClass(this, DisclaimerInfoActivity.class);
                disclaimerIntent.putExtra("FROM_WHERE", 99);
                startActivity(disclaimerIntent);
                finish();
                break;

            case VOICE_COMMAND:
                Intent voiceCommandIntent = new Intent();
                voiceCommandIntent.setClass(this, VoiceCommandActivity.class);
                voiceCommandIntent.putExtra("FROM_WHERE", 99);
                startActivity(voiceCommandIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;

        // Back is always consumed, even when backActivity does nothing; other keys go to the
        // superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            backActivity();
            b = true;
            break;
        default:
            b = super.onKeyDown(keyCode, event);
            break;
        }

        return b;
    }
    
    /**
     * 获取上一个Activity的信息
     */
    private void getFromWhere() {
        Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            Bundle extras = tmpIntent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 when the key is absent, so an intent with extras but no
                // FROM_WHERE sets the code to 0.
                from_where = extras.getInt("FROM_WHERE");
            }
        }
    }
    
    /**
     * 返回上一个Activity
     */
    private void backActivity() {
        // Only caller code 97 leads anywhere: it starts SoftFunctionActivity and closes this
        // screen. For any other code this screen stays open.
        switch (from_where) {
            case 97:
                Intent functionIntent = new Intent();
                functionIntent.setClass(this, SoftFunctionActivity.class);
                startActivity(functionIntent);
                finish();
                break;

            default:
                break;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app language is reapplied before the superclass handles the new configuration.
        SettingsUtils.setLanguage(this);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 列表适配器
     */
    private class HelpListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array gives an empty list instead of an exception.
            return helpItems == null ? 0 : helpItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are just the position; getView looks up the text in helpItems.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row keeps its Holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.list_help_item, null);
                holder.helpName = (TextView) convertView
                        .findViewById(R.id.help_text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.helpName.setText(helpItems[position]);
            return convertView;
        }

        class Holder {

            TextView helpName;

        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // MapbarExternal is notified of the pause here and of the resume in onResume.
        MapbarExternal.onPause(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        MapbarExternal.onResume(this);
    }

}
