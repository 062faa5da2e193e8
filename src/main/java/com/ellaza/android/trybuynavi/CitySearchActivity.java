/*
 * Lets the user pick a city by typing part of its name. The search button, enabled only while the
 * box holds text, shows a progress dialog and runs the match on a worker thread under
 * ResultContainer.lockCApi. A Handler then hands the matches to the list on the UI thread. The
 * full city list is built from the native world tree on the first search and kept in vAllCitys.
 * Tapping a match stores it as the last and most recent history city, returns its name to the
 * caller or opens the web service screen, flags the calling search screen, and then navigates away
 * according to ResultContainer.city_from_where.
 */
package com.ellaza.android.trybuynavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.CityContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;

import java.util.Vector;

/**
 * Its own click and item-click listener, so onClick tells the two buttons apart by view id.
 */
public class CitySearchActivity extends MSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "CitySearchActivity";
    private EditText et_search_city;
    private ImageButton btn_clear;
    private ImageButton btn_search_city;
    private ListView lv_search_city;

    private LayoutInflater mInflater;

    /**
     * What the list shows. Only mHandler assigns it, on the UI thread, and CityAdapter reads it on
     * every call.
     */
    private Vector<TermDataInfo> vCitysInfo;/* 与关键字匹配的城市集合 */
    /**
     * Cache filled by init() on first use and reused by every later search.
     */
    private Vector<TermDataInfo> vAllCitys;/* 所有支持的城市集合 */
    /**
     * Written by the worker thread in search() and read on that same thread to build the message
     * for mHandler.
     */
    private Vector<TermDataInfo> vSearchResult;

    /**
     * Extra key under which returnResult puts the chosen city name in the RESULT_OK Intent.
     */
    public static final String BUNDLE_KEY_CITY_RETURN_VALUE = "CITY_RETURN_VALUE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onCreate");
        setContentView(R.layout.layer_city_search);
        // 取得LayoutInflater
        mInflater = LayoutInflater.from(this);
        et_search_city = (EditText) findViewById(R.id.et_search_city);
        btn_clear = (ImageButton) findViewById(R.id.btn_clear);
        btn_search_city = (ImageButton) findViewById(R.id.btn_search_city);
        // Both buttons start disabled because the box starts empty; the TextWatcher tw turns them
        // on and off afterwards.
        btn_search_city.setEnabled(false);
        lv_search_city = (ListView) findViewById(R.id.lv_search_city);
        btn_clear.setOnClickListener(this);
        btn_search_city.setOnClickListener(this);
        lv_search_city.setOnItemClickListener(this);
        btn_clear.setEnabled(false);
        initDefaultCountryName();
        et_search_city.addTextChangedListener(tw);
    }

    private TextWatcher tw = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables search and clear, and clearing the box disables both
            // again, including when btn_clear sets it to "".
            String txt = s.toString();
            if (txt != null && !"".equals(txt)) {
                btn_search_city.setEnabled(true);
                btn_clear.setEnabled(true);
            } else {
                btn_search_city.setEnabled(false);
                btn_clear.setEnabled(false);
            }

        }
    };

    /**
     * Builds the hint from a string resource, the default city and a closing ")". When
     * default_cityList contains '-', only the last segment is used, so "A-B" gives "B". With no
     * default, the fixed name 北京市 is used.
     */
    private void initDefaultCountryName() {
        if (ResultContainer.default_cityList != null) {
            if (ResultContainer.default_cityList.contains("-")) {
                String tmp[] = ResultContainer.default_cityList.split("-");
                et_search_city.setHint(getString(R.string.default_text_city_search_2) + tmp[tmp.length - 1] + ")");
            } else {
                et_search_city.setHint(getString(R.string.default_text_city_search_2) + ResultContainer.default_cityList
                        + ")");
            }
        } else {
            et_search_city.setHint(getString(R.string.default_text_city_search_2) + "北京市" + ")");
        }
    }

    /* 开始查找 */
    private void search() {
        /* 所有城市短名集合为空时重新初始化 */
        if (vAllCitys == null || vAllCitys.isEmpty()) {
            // A fresh vector is made and filled by init(). If init() adds nothing, the cache stays
            // empty and the next search tries again.
            vAllCitys = new Vector<TermDataInfo>();
            init();
        }
        // Case-insensitive substring match on the name, so the query "ab" matches "xABy". An empty
        // query would match every city. Each pass re-reads the text box.
        Vector<TermDataInfo> result = new Vector<TermDataInfo>();
        for (TermDataInfo info : vAllCitys) {
            if (info.name.toLowerCase().indexOf(et_search_city.getText().toString().toLowerCase()) != -1) {
                result.add(info);
            }
        }
        // A new vector is assigned rather than clearing the old one, so the list already shown
        // through vCitysInfo is not changed under it.
        vSearchResult = result;
    }

    /**
     * Walks two levels from the native world root: each top entry's arg1 names a child container.
     * When that child is empty, the top entry itself is added as a city. Otherwise all of its
     * children are added. When the child container is null, the entry is skipped. Example: root
     * [P1, P2], where P1 holds [C1, C2] and P2 is empty, gives [C1, C2, P2] before the first-item
     * rule below.
     */
    private void init() {
        int id = MapbarJNI.getInstance(this).getWorldRoot();
        CityContainer mCityContainer = MapbarJNI.getInstance(this).getWorldManager(id);
        // A null root container, or an empty one, leaves vAllCitys empty.
        if (mCityContainer != null) {
            Vector<TermDataInfo> vContainer = mCityContainer.getContainer();
            if (vContainer == null || vContainer.isEmpty()) {
                return;
            }
            for (TermDataInfo info : vContainer) {
                CityContainer mCityContainer2 = MapbarJNI.getInstance(this).getWorldManager(info.arg1);
                if (mCityContainer2 != null) {
                    Vector<TermDataInfo> vContainer2 = mCityContainer2.getContainer();
                    if (vContainer2 == null || vContainer2.isEmpty()) {
                        vAllCitys.addElement(info);
                        continue;
                    }
                    for (TermDataInfo info2 : vContainer2) {
                        vAllCitys.addElement(info2);
                    }
                }
            }
            /* 第一项不是香港或澳门时将其移除 */
            if (vAllCitys.size() > 0 && !"香港".equals(vAllCitys.get(0).name) && !"澳门".equals(vAllCitys.get(0).name)) {
                vAllCitys.removeElementAt(0);
            }
        }
    }

    /**
     * Shows vCitysInfo by index. It reads the field on each call, so a new result set is shown by
     * setting a new adapter, which mHandler does.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vCitysInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are addressed by position only; onItemClick reads vCitysInfo directly rather
            // than calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView text1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so only new rows are
            // inflated and searched for text1.
            if (convertView == null) {
                /* 取得Item主UI的View,目的使用一个view填充内容，减少重复加载view的开销 */
                convertView = mInflater.inflate(R.layout.list_city_spinner_item, null);
                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text1.setText(vCitysInfo.elementAt(position).name);
            /* 设置ListView中列表项的id */
            convertView.setId(position);
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // A city entry's arg1 is used as its city code for the native lookups and the history
        // list.
        int citycode = vCitysInfo.elementAt(position).arg1;
        ResultContainer.setLastTermData(citycode, this);
        String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(citycode);
        // Runs before the history is written, so returning the name does not depend on the history
        // steps.
        returnResult(cityName);
        String cityID = String.valueOf(citycode);
        StringBuffer citys = new StringBuffer();
        // Rebuilds the history with the chosen id first, then the other stored ids in order,
        // dropping empty segments and any copy of the chosen id. Example: stored "12,7,3," and
        // chosen 7 give citys "12,3," and history "7,12,3,". Empty stored history gives just "7".
        for (String city : ResultContainer.getHistoryCity(this).split(",")) {
            /* 其他的缓存城市Id */
            if (city.length() > 0 && Integer.parseInt(city) != citycode)
                citys.append(city + ",");
        }
        if (citys.toString().length() > 0)
            cityID += "," + citys.toString();
        ResultContainer.setHistoryCity(cityID, this);
        // The display name becomes the default, which initDefaultCountryName later cuts at the
        // last '-' for the hint.
        ResultContainer.default_cityList = vCitysInfo.elementAt(position).name;

        /* 设置城市已经被选中 */
        setCitySelected();

        // Passing the real code, not -1, makes backActivity take its city-chosen branches, such as
        // centring the map for code 66.
        backActivity(citycode);
    }

    private void setCitySelected() {
        // Uses the same origin codes, 3 and 5, as backActivity. Other origins get no flag.
        switch (ResultContainer.city_from_where) {
        case 3:
            /* 来自首字检索界面 */
            SearchInitialsActivity.isSelectedCity = true;
            break;
        case 5:
            /* 来自全文检索界面 */
            SearchKeywordActivity.isSelectedCity = true;
            break;
        }
    }

    private void returnResult(String cityName) {
        // With no name, the screen finishes without setting a result.
        if (cityName != null) {
            Intent intent = getIntent();
            SuggestionProviderUtil.insertSuggestion(this, cityName, 1, null);
    
            // A web_key extra of 0 sends the name to ServiceWebActivity and opens it. A missing
            // extra reads as -1 and takes the normal RESULT_OK path.
            if (intent != null && intent.getIntExtra("web_key", -1) == 0) {
                ServiceWebActivity.setCityName(cityName);
                Intent intent1 = new Intent(this, ServiceWebActivity.class);
                startActivityForResult(intent1, 0);
            } else {
                Intent intent1 = new Intent();
                intent1.putExtra(BUNDLE_KEY_CITY_RETURN_VALUE, cityName);
                setResult(RESULT_OK, intent1);
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Id 5 is the progress dialog shown while the worker thread searches.
        case 5:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.dialog_message2));
            pd.setIndeterminate(true);
            pd.setCancelable(true);

            pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                    // Returning true consumes Search and Back, so these keys cannot dismiss the
                    // dialog even though it is cancelable.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        switch (viewID) {
        case R.id.btn_clear:
            // Setting "" also fires tw, which disables the search button. The list is detached so
            // old matches disappear.
            et_search_city.setText("");// 清空字符串
            lv_search_city.setAdapter(null);
            btn_clear.setEnabled(false);
            break;
        case R.id.btn_search_city:
            /* 隐藏软键盘 */
            InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The dialog is shown before the thread starts and dismissed by the thread once
            // search() returns.
            showDialog(5);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // search() may call into MapbarJNI through init(), so it runs under the shared
                    // lock with other holders of ResultContainer.lockCApi.
                    synchronized (ResultContainer.lockCApi) {
                        search();
                    }
                    dismissDialog(5);
                    // The message carries the result of search() to mHandler on the UI thread,
                    // which assigns vCitysInfo and fills the list; it must be sent after search()
                    // has finished.
                    mHandler.sendMessage(mHandler.obtainMessage(0, vSearchResult));

                }
            }).start();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back routes through backActivity with -1, meaning no city was chosen: origin 94 gets no
        // "sign" extra, and origin 66 opens ViewActivity instead of the map.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backActivity(int citycode) {
        // Dispatches on the screen that opened this one. Origins 3 and 5 both reopen
        // SearchActivity on the tab with that code, 85 defers to
        // ResultContainer.startTargetActivity, and unknown codes only clean up.
        switch (ResultContainer.city_from_where) {
        case 3:
            Intent intent1 = new Intent();
            intent1.setClass(this, SearchActivity.class);
            intent1.putExtra("CURRENT_ITEM", ResultContainer.city_from_where);
            startActivity(intent1);
            break;
        case 5:
            Intent intent2 = new Intent();
            intent2.setClass(this, SearchActivity.class);
            intent2.putExtra("CURRENT_ITEM", ResultContainer.city_from_where);
            startActivity(intent2);
            break;
        case 85:
            ResultContainer.startTargetActivity(this);
            break;
        case 94:
            Intent intent6 = new Intent();
            intent6.setClass(this, CityBusSearchActivity.class);
            // The "sign" extra is added only when a city was actually chosen.
            if (citycode != -1) {
                intent6.putExtra("sign", "citymanager");
            }
            startActivity(intent6);
            break;
        case 66:
            if (citycode != -1) {
                setCityCenter(citycode);
                Intent intentMap = new Intent();
                intentMap.setClass(this, MMapActivity.class);
                startActivity(intentMap);
            } else {
                Intent intentMap = new Intent();
                intentMap.setClass(this, ViewActivity.class);
                startActivity(intentMap);
            }

            break;

        default:
            break;
        }
        // Runs for every origin, after any new activity has been started, and the screen always
        // finishes.
        ResultContainer.destroy(62);
        finish();
    }

    private void setCityCenter(int cityId) {
        Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(cityId);
        // A null point, or one with either coordinate zero, leaves the stored centre and the map
        // unchanged.
        if (pt != null && pt.x != 0 && pt.y != 0) {
            ResultContainer.ctrPoint = pt;
            // The map is unlocked so that it follows the new centre set through setCenterToCursor.
            ResultContainer.bLockMap = false;
            MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the vSearchResult vector sent by the worker thread. Assigning it here
            // keeps vCitysInfo on the UI thread only.
            vCitysInfo = (Vector<TermDataInfo>) msg.obj;
            // No matches clears the list and shows a toast instead of an empty adapter.
            if (vCitysInfo == null || vCitysInfo.isEmpty()) {
                lv_search_city.setAdapter(null);
                Toast.makeText(CitySearchActivity.this, CitySearchActivity.this.getString(R.string.toast_text_noresult),
                        2000).show();
            } else
                lv_search_city.setAdapter(new CityAdapter());
        };
    };

    @Override
    public void onStart() {
        super.onStart();
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MapbarExternal.onPause in onPause, so every resume is matched by a pause.
        MapbarExternal.onResume(this);
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onResume");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onReStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to MapbarExternal, matching the call in onResume.
        MapbarExternal.onPause(this);
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onPause");
    }

    @Override
    public void onDestroy() {
        // Only logs the lifecycle step. The cached city list is dropped with the activity and
        // built again on the next first search.
        super.onDestroy();
        // 记录Activity生命周期调用方式
        DebugManager.println(TAG, "====================onDestroy");
    }
}
