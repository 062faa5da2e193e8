/*
 * Shows the destination history held by MapbarJNI as a list and lets the user delete entries from
 * it. init reloads the history and builds a new adapter. The adapter's constructor fills the
 * shared vPois field, and both delete confirmation and item clicks look entries up in vPois by
 * list position. The operator field holds the mode: 0 is browse and 1 is edit, where check boxes
 * record selected positions in selectItems. The top-right button first enters edit mode and later
 * asks to delete; the top-left button and Back leave edit mode, or otherwise open the screen
 * recorded by getFromWhere and finish.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MyHistoryDestActivity extends MTitleSubActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MyHistoryDestActivity";
    private ListView lv_favorite_manager_list;
    private LayoutInflater mInflater;
    /**
     * Mode flag: 0 means browse and 1 means edit. getView and backActivity read it, so it must be
     * set before init rebuilds the list.
     */
    private int operator = 0;
    private SearchResult mSearchResult;
    private TextView tv_favorite_manager_text;
    /**
     * Positions into vPois that are currently checked, kept without duplicates by
     * onCheckedChanged; init empties it because the positions only hold for the list they were
     * taken from.
     */
    private List<Integer> selectItems;
    /**
     * Set by each new FavoriteAdapter, so after init it always matches the list on screen.
     */
    private Vector<POIObject> vPois;

    /* Switches to edit mode on first click, deletes the selected items afterwards. */
    class TopRightViewClickListener implements View.OnClickListener {
        TopRightViewClickListener() {
        }

        public void onClick(View v) {
            // In browse mode the click only relabels the button and switches to edit mode; init
            // rebuilds the list so getView, which reads operator, shows the check boxes.
            if (MyHistoryDestActivity.this.operator == 0) {
                MyHistoryDestActivity.this.setTopRightViewTitle(MyHistoryDestActivity.this.getResources().getString(R.string.button_text_delete));
                MyHistoryDestActivity.this.operator = 1;
                MyHistoryDestActivity.this.init();
                return;
            }
            MyHistoryDestActivity.this.delete();
        }
    }

    class TopLeftViewClickListener implements View.OnClickListener {
        TopLeftViewClickListener() {
        }

        public void onClick(View v) {
            MyHistoryDestActivity.this.backActivity();
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        DeleteConfirmListener() {
        }

        /**
         * Every removal finishes before init, because init clears selectItems and a new adapter
         * replaces vPois; with selections [2, 0], the IDs of elements 2 and 0 are removed while
         * vPois still has its old order.
         */
        public void onClick(DialogInterface dialog, int witchButton) {
            for (int i = 0; i < MyHistoryDestActivity.this.selectItems.size(); i++) {
                MapbarJNI.getInstance(MyHistoryDestActivity.this).removeHistoryItem(MyHistoryDestActivity.this.vPois.elementAt(MyHistoryDestActivity.this.selectItems.get(i).intValue()).getFavID());
            }
            MyHistoryDestActivity.this.init();
        }
    }

    private class FavoriteAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        public FavoriteAdapter() {
            // The constructor's side effect is what keeps vPois in step with the history just
            // loaded in init.
            MyHistoryDestActivity.this.vPois = MyHistoryDestActivity.this.mSearchResult.getPOIs();
        }

        public int getCount() {
            int count = 0;
            // A history without a POI vector shows as an empty list rather than failing.
            if (MyHistoryDestActivity.this.vPois != null) {
                count = MyHistoryDestActivity.this.vPois.size();
            }
            return count;
        }

        public Object getItem(int position) {
            // Items are identified only by position; callers fetch the POI from vPois themselves.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            POIObject mPOIObject = MyHistoryDestActivity.this.vPois.elementAt(position);
            if (convertView == null) {
                convertView = MyHistoryDestActivity.this.mInflater.inflate(R.layout.list_spinner_item, null);
                holder = new ViewHolder();
                holder.item_ic = (ImageView) convertView.findViewById(R.id.icon1);
                holder.item_title = (TextView) convertView.findViewById(R.id.text1);
                holder.item_description = (TextView) convertView.findViewById(R.id.text2);
                holder.item_ck = (CheckBox) convertView.findViewById(R.id.checkbox1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = mPOIObject.getName();
            // Names that match a built-in useful address are shown in the current language.
            name = MyHistoryDestActivity.this.getTranslatedName(name);
            // 8 is View.GONE, so no icon slot is kept in the row.
            holder.item_ic.setVisibility(8);
            // Rows are numbered from 1, so position 0 named "Park" shows as "1.Park".
            holder.item_title.setText(new StringBuilder(String.valueOf(position + 1)).append(".").append(name).toString());
            holder.item_description.setText(mPOIObject.getAddress());
            // The listener and the new id are set before setChecked, so the callback fired for a
            // recycled row works on this row's position; the checked state it sets already matches
            // selectItems, so selectItems stays unchanged.
            holder.item_ck.setOnCheckedChangeListener(this);
            holder.item_ck.setId(position);
            if (MyHistoryDestActivity.this.operator == 1) {
                // 0 is View.VISIBLE; the check state is restored from selectItems because recycled
                // rows keep the previous row's state.
                holder.item_ck.setVisibility(0);
                if (MyHistoryDestActivity.this.selectItems.contains(Integer.valueOf(holder.item_ck.getId()))) {
                    holder.item_ck.setChecked(true);
                } else {
                    holder.item_ck.setChecked(false);
                }
            }
            convertView.setId(position);
            return convertView;
        }

        /**
         * The check box id is the row position set in getView, so selectItems collects positions,
         * not favorite IDs.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox ck = (CheckBox) buttonView;
            int i;
            if (isChecked) {
                if (!MyHistoryDestActivity.this.selectItems.contains(Integer.valueOf(ck.getId()))) {
                    MyHistoryDestActivity.this.selectItems.add(Integer.valueOf(ck.getId()));
                }
            } else {
                // Every copy of the position is removed; i is stepped back so the element that
                // shifts into the removed slot is also checked.
                for (i = 0; i < MyHistoryDestActivity.this.selectItems.size(); i++) {
                    if (ck.getId() == MyHistoryDestActivity.this.selectItems.get(i).intValue()) {
                        MyHistoryDestActivity.this.selectItems.remove(i);
                        i--;
                    }
                }
            }
        }

        class ViewHolder {
            CheckBox item_ck;
            TextView item_description;
            ImageView item_ic;
            TextView item_title;

            ViewHolder() {
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        this.mInflater = LayoutInflater.from(this);
        setContentView(R.layout.layer_favorite_manager);
        this.tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
        this.lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);
        this.selectItems = new ArrayList<Integer>();
        setMyTitle();
        getFromWhere();
        init();
    }

    public void init() {
        // The selection is dropped on every reload, both after deleting and when entering or
        // leaving edit mode.
        this.selectItems.clear();
        this.mSearchResult = MapbarJNI.getInstance(this).getHistory();
        // With no history, edit mode is left, the edit button is hidden, and the hint text
        // replaces the list.
        if (this.mSearchResult == null || this.mSearchResult.getTotalCount() <= 0) {
            this.operator = 0;
            setHideTopRightView(true);
            this.lv_favorite_manager_list.setVisibility(8);
            this.tv_favorite_manager_text.setVisibility(0);
            return;
        }
        this.lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
        this.lv_favorite_manager_list.setOnItemClickListener(this);
        this.lv_favorite_manager_list.setOnItemLongClickListener(this);
    }

    private void setMyTitle() {
        setCustomTitle();
        setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
        setTitle(R.string.title_history);
        setTopRightViewClick(new TopRightViewClickListener());
        setTopLeftViewClick(new TopLeftViewClickListener());
    }

    /* Maps the built-in useful address names to the localized ones when a non-default language is set. */
    private String getTranslatedName(String name) {
        String[] arrName = getResources().getStringArray(R.array.useful_address_list_name);
        // Names stay unchanged when the language setting is 0, the name is null, or the resource
        // array is empty.
        if (arrName == null || arrName.length <= 0 || name == null || Configs.SETTINGS_LANGUAGE_TYPE == 0) {
            return name;
        }
        // Each useful-address slot up to the array length is read; when the slot's name equals
        // both one of the five fixed names and the given name, the entry of arrName at that fixed
        // name's index (0 to 4) is returned, and the first match ends the search.
        for (int i = 0; i < arrName.length; i++) {
            if (MapbarJNI.getInstance(this).getUseFulAddrItem(i) != null) {
                String useFulAddrName = MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName();
                if (useFulAddrName != null && useFulAddrName.trim().length() > 0) {
                    if (useFulAddrName.equalsIgnoreCase("家") && name.equalsIgnoreCase(useFulAddrName)) {
                        name = arrName[0];
                        break;
                    } else if (useFulAddrName.equalsIgnoreCase("公司") && name.equalsIgnoreCase(useFulAddrName)) {
                        name = arrName[1];
                        break;
                    } else if (useFulAddrName.equalsIgnoreCase("地址1") && name.equalsIgnoreCase(useFulAddrName)) {
                        name = arrName[2];
                        break;
                    } else if (useFulAddrName.equalsIgnoreCase("地址2") && name.equalsIgnoreCase(useFulAddrName)) {
                        name = arrName[3];
                        break;
                    } else if (useFulAddrName.equalsIgnoreCase("地址3") && name.equalsIgnoreCase(useFulAddrName)) {
                        name = arrName[4];
                        break;
                    }
                }
            }
        }
        return name;
    }

    private void delete() {
        // The dialog appears only when something is checked and the list has entries; Cancel
        // closes it and keeps the selection.
        if (this.selectItems != null && this.selectItems.size() != 0 && this.vPois != null && this.vPois.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_message21));
            builder.setPositiveButton(getString(R.string.button_text_ok), new DeleteConfirmListener());
            builder.setNegativeButton(getString(R.string.button_text_cancle), null);
            builder.show();
        }
    }

    private void getFromWhere() {
        Intent tmpIntent = getIntent();
        if (tmpIntent != null) {
            Bundle extras = tmpIntent.getExtras();
            if (extras != null) {
                // This is stored in a static shared field, so when no extras are given the value
                // from an earlier screen stays in effect for backActivity.
                ResultContainer.useful_from_where = extras.getInt("FROM_WHERE");
            }
        }
    }

    private void backActivity() {
        // In edit mode, going back only returns to browse mode and reloads the list; the activity
        // stays open.
        if (this.operator == 1) {
            this.operator = 0;
            this.selectItems.clear();
            setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
            init();
            return;
        }
        Intent intentMoreFunction;
        // The saved origin value selects the screen to open next; any value not listed opens
        // nothing, and the activity just closes.
        switch (ResultContainer.useful_from_where) {
            case 1:
                Intent intentMap = new Intent();
                intentMap.setClass(this, MMapActivity.class);
                startActivity(intentMap);
                break;
            case 5:
                Intent intentSearchKeyword = new Intent();
                intentSearchKeyword.setClass(this, SearchActivity.class);
                intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
                startActivity(intentSearchKeyword);
                break;
            case 14:
                intentMoreFunction = new Intent();
                intentMoreFunction.setClass(this, SearchNearbyAroundActivity.class);
                startActivity(intentMoreFunction);
                break;
            case 15:
                intentMoreFunction = new Intent();
                intentMoreFunction.setClass(this, FunctionActivity.class);
                startActivity(intentMoreFunction);
                break;
            case 97:
                intentMoreFunction = new Intent();
                intentMoreFunction.setClass(this, SoftFunctionActivity.class);
                startActivity(intentMoreFunction);
                break;
            default:
                break;
        }
        // This runs for every origin, including unlisted ones, before the activity finishes.
        ResultContainer.destroy(74);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Other keys are passed on to the default handling.
        if (keyCode == 4) {
            backActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The chosen POI is handed on through the static ResultContainer field rather than the
        // intent, and its favorite ID is set to -1 before the detail screen opens.
        ResultContainer.mPOIObject = this.vPois.elementAt(position);
        ResultContainer.mPOIObject.setFavID(-1);
        Intent intentDetail = new Intent();
        intentDetail.setClass(this, DetailAddressActivity.class);
        // 21 is the origin tag for this screen; this activity then finishes, so it is not left on
        // the back stack.
        intentDetail.putExtra("FROM_WHERE", 21);
        startActivity(intentDetail);
        finish();
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves long clicks unconsumed, so they add no behaviour of their own.
        return false;
    }

    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");
    }

    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
    }

    public void onResume() {
        super.onResume();
        // MapbarExternal is called in both onResume and onPause, so each visible period is
        // bracketed by a matching pair of calls.
        MapbarExternal.onResume(this);
        DebugManager.println(TAG, "====================onResume");
    }

    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }

    public void onPause() {
        super.onPause();
        // Matches the MapbarExternal.onResume call made when the screen became active.
        MapbarExternal.onPause(this);
        DebugManager.println(TAG, "====================onPause");
    }

    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
    }
}
