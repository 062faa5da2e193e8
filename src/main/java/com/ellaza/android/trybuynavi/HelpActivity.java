/*
 * Shows a read-only legend of map icons, each row pairing a drawable with its description string.
 * onCreate reads the caller code from the launching intent, sets up the title bar, fills the two
 * static lists in init, then binds the adapter, which reads those lists by position. The back key
 * and the title's top-left button both go through backActivity, which picks the screen to return
 * to from that caller code. When ResultContainer.bFullFunction is set, two extra entries are added
 * to both lists, so each list holds 18 entries instead of 16.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleSubActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends MTitleSubActivity {
    private static final String TAG = "HelpActivity";
    /**
     * Parallel to descs: entry i here is drawn beside string i there, so any addition must be made
     * at the same index in both lists.
     */
    private static List<Integer> icons;
    private static List<Integer> descs;
    private ListView lv;
    /**
     * Caller code; it stays -1 until getFormWhere finds extras, and any value other than 99 makes
     * backActivity return to ViewActivity.
     */
    private int from_where;
    public HelpActivity() {        
        super();
        from_where = -1;
    }
    /**
     * Rebuilds both static lists from scratch on each call, so a new instance does not append to
     * earlier entries; the conditional pair sits at index 4 and 5 in both lists, shifting every
     * later row by two.
     */
    public void init() {
        icons = new ArrayList<Integer>();
        descs = new ArrayList<Integer>();
        icons.add(R.drawable.help_list_orig);
        icons.add(R.drawable.help_list_desc);
        icons.add(R.drawable.compass_es0);
        icons.add(R.drawable.help_list_gps);

        if (ResultContainer.bFullFunction) {
            icons.add(R.drawable.help_list_tmc);
            icons.add(R.drawable.help_list_voice);
        }
        icons.add(R.drawable.help_list_car);
        icons.add(R.drawable.help_list_zoomin);
        icons.add(R.drawable.help_list_zoomout);
        icons.add(R.drawable.help_list_scale);
        icons.add(R.drawable.help_list_turn);
        icons.add(R.drawable.help_list_camera);
        icons.add(R.drawable.help_list_speed19);
        icons.add(R.drawable.help_list_speed21);
        icons.add(R.drawable.help_list_speed25);
        icons.add(R.drawable.help_list_speed20);
        icons.add(R.drawable.help_list_speed23);
        icons.add(R.drawable.help_list_speed22);

        descs.add(R.string.view_text_help_orig);
        descs.add(R.string.view_text_help_decs);
        descs.add(R.string.view_text_help_compass);
        descs.add(R.string.view_text_help_gps);
        if (ResultContainer.bFullFunction) {
            descs.add(R.string.view_text_help_tmc);
            descs.add(R.string.title_aitalk);
        }
        descs.add(R.string.view_text_help_myposition);
        descs.add(R.string.view_text_zoomin);
        descs.add(R.string.view_text_zoomout);
        descs.add(R.string.view_text_help_scale);
        descs.add(R.string.view_text_help_turntips);
        descs.add(R.string.view_text_help_electroniceye);
        descs.add(R.string.view_text_speedlimit);
        descs.add(R.string.view_text_trafficlights);
        descs.add(R.string.view_text_tunnel);
        descs.add(R.string.view_text_camaras);
        descs.add(R.string.view_text_tollstation);
        descs.add(R.string.view_text_restarea);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_lengend);
        getFormWhere();
        setMyTitle();
        // init must run before initView, because the adapter's getCount and getView read the lists
        // that init creates.
        init();
        initView();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv_lengend);
        lv.setAdapter(new ListViewAdapter());
    }

    private void setMyTitle() {
        // 定制标题
        setCustomTitle();
        setTitle(getResources().getString(R.string.title_help_Legend));
        // 隐藏topRight的View
        setHideTopRightView(true);
        // Runs backActivity on tap, so the title button and the back key lead to the same screen.
        setTopLeftViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backActivity();
            }
        });
    }


    private void getFormWhere() {
        // 获得跳转来源
        Intent tmpIntent = this.getIntent();
        if (tmpIntent == null) {
            // 没有设置来源，从主界面过来的
        } else {
            Bundle tmpBd = tmpIntent.getExtras();
            if (tmpBd != null) {
                // If extras exist but lack this key, Bundle.getInt yields 0, which backActivity
                // treats like the no-source case.
                from_where = tmpBd.getInt("FROM_WHERE");
            } else {
                // 没有找到值，从主界面过来的
            }
        }
    }

    private class ViewHolder {
        public ImageView iv;
        public TextView tv;
    }

    private class ListViewAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes the rows neither clickable nor selectable,
            // as the list only displays information.
            return false;
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is inflated for the first time.
            if (convertView == null) {
                convertView = LayoutInflater.from(HelpActivity.this)
                        .inflate(R.layout.list_legend_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_legend_item);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_legend_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv.setImageResource(icons.get(position).intValue());
            // descs is indexed with the same position as icons, and getCount uses icons.size(), so
            // both lists must have equal length.
            holder.tv.setText(descs.get(position).intValue());
            convertView.setId(position);
            return convertView;
        }
    }
    
    private void backActivity() {
        // 99 returns to SoftHelpActivity; every other value, including the default -1 and 0, opens
        // ViewActivity with CURRENT_ITEM 66. Each branch finishes this activity so it does not
        // stay on the back stack.
        switch (from_where) {
            case 99:
            {
                Intent functionIntent = new Intent();
                functionIntent.setClass(HelpActivity.this, SoftHelpActivity.class);
                startActivity(functionIntent);
                finish();
            }
                break;

            default:
            {
                Intent intentView = new Intent();
                intentView.setClass(HelpActivity.this, ViewActivity.class);
                intentView.putExtra("CURRENT_ITEM", 66);
                startActivity(intentView);
                finish();
            }
                break;
        }
    }
    
    // back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        // Returning true marks the back key as handled, so the superclass's default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }
    
    /**
     * These lifecycle overrides only log the transition through DebugManager after calling the
     * superclass.
     */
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
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugManager.println(TAG, "====================onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
    }
}
