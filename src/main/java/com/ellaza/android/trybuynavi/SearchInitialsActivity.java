/*
 * Searches points of interest by typed initials, waits for typing to pause, and passes the chosen
 * result to a detail screen or to a via-point route plan. Each text change stamps startSearchTime
 * and, through checkRun, starts one polling thread that posts message 1 to mHandler after a second
 * without edits. The handler runs checkSearch, which validates the text and calls search to fill
 * ResultContainer through MapbarJNI, then posts message 0 so showList rebuilds the adapter.
 * Keyword, page, result and chosen POI live in static ResultContainer fields shared with other
 * screens, and onResume restores the screen from them. A list tap opens DetailAddressActivity, or,
 * while a via-point slot is pending, runs distance checks in viaStartPoint, viaEndPoint or
 * viaPoint before writing into ViaPointPlanActivity.Via_Points.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @description 首字母搜索
 *
 */
public class SearchInitialsActivity extends MSubActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "SearchInitialsActivity"; // activity名称

    private LinearLayout ll_search_initials; // 首字母搜索根布局
    private LinearLayout ll_search_initials2; // 首字母搜索一级布局
    private EditText et_search_initials_text; // 首字母输入框
    private ImageButton btn_clear; // 清除按钮
    private ListView lv_search_initials_list; // 首字母搜索结果列表
    /**
     * Set by other screens before this one resumes; init reads it to prefer the last chosen city
     * over the map cursor.
     */
    public static boolean isSelectedCity = false; // 城市是否已选择
    private Button et_search_initials_city; // 选择城市按钮

    /**
     * Time of the latest text change; volatile because the debounce thread reads it while the UI
     * thread writes it.
     */
    private volatile long startSearchTime;
    private Point mCurCityPoint;
    /**
     * Cleared before a via-point check and set to true by any failed check, so onItemClick can
     * tell whether to stay on this screen; the dialog's OK button clears it again.
     */
    private boolean isFromVia = true;
    /**
     * Message for dialog 0, set by showAlertDialog just before showDialog so onCreateDialog can
     * read it when building the dialog.
     */
    private String alertInfo = "";
    /**
     * True while a debounce thread is polling; clearing it, as onPause does, ends that thread on
     * its next loop without posting a search, and lets the next edit start a new thread.
     */
    private volatile boolean bRun = false;
    /**
     * Text of the last accepted search in checkSearch; onResume compares the field against it to
     * avoid searching the same input again.
     */
    private String strRemain = "";
    /**
     * Hint string loaded in onCreate; an edit that makes the field equal this text does not start
     * the debounce.
     */
    private String strDefaultKey = "";

    // 为EditText添加TextChangedListener监听
    private TextWatcher tw = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on every edit, including the setText calls made by init and by the clear button.
        // Each call pushes startSearchTime forward, so a polling thread already running waits a
        // full second after the latest change, not the first.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 开始搜索时间
            startSearchTime = System.currentTimeMillis();
            String txt = s.toString();
            if (txt != null && !"".equals(txt)) {
                btn_clear.setEnabled(true);
            } else {
                btn_clear.setEnabled(false);
            }

            // Only the first qualifying edit starts a thread; later edits while bRun is true just
            // move the timestamp.
            if (!txt.equals(strDefaultKey)) {
                checkRun();
            }

        }
    };

    /**
     * Only finds views, wires listeners and reads the FROM_WHERE extra; filling the field, city
     * label and list happens in onResume through init, so it also runs each time the screen comes
     * back to the front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        setContentView(R.layout.layer_search_initials);
        // 取得传过来的哪个界面的信息
        getFromWhere();
        // 从xml文件中查找各种组件
        ll_search_initials = (LinearLayout) findViewById(R.id.ll_search_initials);
        ll_search_initials2 = (LinearLayout) findViewById(R.id.ll_search_initials2);
        btn_clear = (ImageButton) findViewById(R.id.btn_clear);
        et_search_initials_text = (EditText) findViewById(R.id.et_search_initials_text);
        lv_search_initials_list = (ListView) findViewById(R.id.lv_search_initials_list);
        et_search_initials_city = (Button) findViewById(R.id.et_search_initials_city);
        // 注册点击事件
        et_search_initials_text.addTextChangedListener(tw);
        btn_clear.setOnClickListener(this);
        et_search_initials_city.setOnClickListener(this);
        // The city button gets both a click and a touch listener; onTouch opens the picker on
        // release.
        et_search_initials_city.setOnTouchListener(this);
        lv_search_initials_list.setOnItemClickListener(this);

        strDefaultKey = getResources().getString(R.string.default_text_initial_search);
    }

    /**
     * 初始化画面
     */
    private void init() {
        // A stored keyword wins over whatever the field holds; setting it fires the TextWatcher,
        // and the cursor is moved to the end so further typing appends.
        if (ResultContainer.searchInitials_keyword != null) {
            et_search_initials_text.setText(ResultContainer.searchInitials_keyword);
            et_search_initials_text.setSelection(ResultContainer.searchInitials_keyword.length());
            btn_clear.setEnabled(true);
        } else {
            String input = et_search_initials_text.getText().toString();
            if (input.length() > 0) {
                btn_clear.setEnabled(true);
            } else {
                btn_clear.setEnabled(false);
            }
        }
        // With search_from_where 1 or 32 the label follows the map cursor unless a city was just
        // picked; every other case shows the last stored city. Only the picked-city branch
        // recentres the map through setCityCenter.
        int mCityId;
        getCityId();
        /* 如果是从地图界面或者途经点进来，需要取当前城市，否则取上次选择的城市信息 */
        if (ResultContainer.search_from_where != -1 && ResultContainer.search_from_where == 1
                || ResultContainer.search_from_where == 32) {
            // 有city的情况下
            if (isSelectedCity) {
                mCityId = ResultContainer.getLastTermData(this);
                et_search_initials_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
                setCityCenter(mCityId);
            } else {
                //地图中心点
                mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
                mCityId = MapbarJNI.getInstance(this).getCityIDByPoint(mCurCityPoint.x,
                        mCurCityPoint.y);
                et_search_initials_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
            }
        } else {
            mCityId = ResultContainer.getLastTermData(this);
            et_search_initials_city.setText(MapbarJNI.getInstance(this).getCityNameById(mCityId));
        }
        // Reset here so a city choice made in the picker affects this one resume only.
        isSelectedCity = false;
        // Redisplays any result still held in ResultContainer from an earlier visit.
        showList();
    }

    /**
     * 获得城市id
     * 
     * @return
     */
    private int getCityId() {
        // Makes the same choice as init, but reads SearchKeywordActivity.isSelectedCity and only
        // treats search_from_where 1 specially; the cursor branch also refreshes mCurCityPoint.
        // search calls this for every query.
        int mCityId;
        if (ResultContainer.search_from_where != -1 && ResultContainer.search_from_where == 1) {
            // 有city的情况下
            if (SearchKeywordActivity.isSelectedCity) {
                mCityId = ResultContainer.getLastTermData(this);
            }
            // 没有city的情况下
            else {
                mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
                mCityId = MapbarJNI.getInstance(this).getCityIDByPoint(mCurCityPoint.x,
                        mCurCityPoint.y);
            }
        } else {
            mCityId = ResultContainer.getLastTermData(this);
        }
        return mCityId;
    }

    /**
     * Centres the map on a city's centre point and unlocks it; a null point, or one with either
     * coordinate zero, returns early and leaves both the map and ResultContainer unchanged.
     */
    private void setCityCenter(int cityId) {
        Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(cityId);
        if (pt == null || pt.x == 0 || pt.y == 0) {
            return;
        }
        ResultContainer.ctrPoint = pt;
        ResultContainer.bLockMap = false;
        MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
    }

    @Override
    public void onClick(final View view) {
        // The clear button resets text, stored keyword, page and result together, so a later
        // resume has nothing to restore; the city button leaves for the city picker.
        int viewID = view.getId();
        switch (viewID) {
            case R.id.btn_clear:
                // 清空搜索框
                et_search_initials_text.setText("");
                // The empty setText above also fires onTextChanged and starts the debounce; the
                // later checkSearch sees empty text and clears the same state again, leaving the
                // list empty.
                btn_clear.setEnabled(false);
                // 清空变量
                ResultContainer.searchInitials_keyword = null;
                ResultContainer.searchInitials_currentPage = 1;
                ResultContainer.searchInitials_SearchResult = null;
                lv_search_initials_list.setAdapter(null);
                break;
            case R.id.et_search_initials_city:
                getCity();
                break;
        }
    }

    /**
     * 跳到城市选择界面
     */
    private void getCity() {
        // Passes FROM_WHERE 3 and finishes this screen, so coming back from the picker creates a
        // new instance that rebuilds itself from the static ResultContainer state.
        Intent intent = new Intent();
        intent.setClass(this, CityManagerActivity.class);
        intent.putExtra("FROM_WHERE", 3);
        startActivity(intent);
        this.finish();
    }

    /**
     * 延迟搜索线程开启
     */
    private void checkRun() {
        // Debounce: the thread polls every 100 ms and posts message 1 once a second has passed
        // since the last edit. Example: edits at t=0 and t=600 ms give a post at about t=1600 to
        // 1700 ms, since the check only runs between sleeps.
        if (!bRun) {
            bRun = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (bRun) {
                        long time = System.currentTimeMillis();
                        // Compared against the latest stamp on every pass, so edits made while
                        // polling keep postponing the post.
                        if (time - startSearchTime >= 1000) {
                            mHandler.sendEmptyMessage(1);
                            // Cleared right after posting, so the loop ends and exactly one search
                            // is requested per pause in typing.
                            bRun = false;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 取得传过来的哪个界面的信息
     */
    private void getFromWhere() {
        // Bundle.getInt returns 0 for a missing key, so a missing or zero FROM_WHERE keeps the
        // earlier search_from_where.
        Intent tmpIntent = this.getIntent();
        if (tmpIntent != null) {
            Bundle extras = tmpIntent.getExtras();
            if (extras != null) {
                int tmp = extras.getInt("FROM_WHERE");
                if (tmp != 0) {
                    ResultContainer.search_from_where = tmp;
                }
            }
        }
    }

    /**
     * Runs on the UI thread, which is why the debounce thread posts here instead of searching
     * itself. Message 1 checks and searches, message 10 removes touch focus from the field, and
     * any other value, including the 0 posted after a search, shows the result list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // TODO 未找到合适的常量，暂时先用一下
            if (what == 10) {
                SearchInitialsActivity.this.et_search_initials_text.setFocusableInTouchMode(false);
            }
            // 检察是否适合搜索
            else if (what == 1) {
                checkSearch();
            } else {
                // 注意:toast_text_noresult是应为没有搜到结果，而不是结果为空
                if (ResultContainer.searchInitials_SearchResult == null) {
                    Toast.makeText(SearchInitialsActivity.this,
                            getString(R.string.toast_text_noresult), 2000).show();
                }
                showList();//	显式搜索结果
            }

        }
    };

    /**
     * 首字母搜索检察
     */
    public void checkSearch() {
        // Runs on the UI thread, so the native query inside search blocks it until it returns.
        // Each character is matched alone against the pattern; one that fails, such as the digit
        // in "ab1", rejects the whole input and clears stored keyword, page, result and list.
        String txt = et_search_initials_text.getText().toString();
        boolean isLetter = true;
        String regEx = "[A-Z,a-z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m;
        char[] chr = txt.toCharArray();

        for (char element : chr) {
            m = p.matcher(element + "");
            if (!m.find()) {
                isLetter = false;
                break;
            }
        }

        // Empty text is rejected here even though the loop leaves isLetter true for it.
        if (!txt.equals("") && isLetter) {
            // Recorded before searching so onResume does not repeat this same search.
            strRemain = txt;
            ResultContainer.searchInitials_currentPage = 1;
            search();	//获取搜索结果，并放入ResultContainer
            // Posting 0 instead of calling showList directly routes display through the handler
            // branch that also shows the no-result toast.
            mHandler.sendEmptyMessage(0);
        } else {
            ResultContainer.searchInitials_keyword = null;
            ResultContainer.searchInitials_currentPage = 1;
            ResultContainer.searchInitials_SearchResult = null;
            lv_search_initials_list.setAdapter(null);
        }
    }

    /**
     * 搜索开始
     */
    private void search() {
        // Clearing first means an empty search leaves null, which the handler then reports with
        // the no-result toast.
        ResultContainer.searchInitials_SearchResult = null;
        int cityID,
        startNum,
        endNum;
        cityID = getCityId();// 取当前城市
        // Pages hold 100 entries: page 1 requests items 1 to 100, page 3 requests 201 to 300.
        startNum = (ResultContainer.searchInitials_currentPage - 1)
                * 100 + 1;
        endNum = ResultContainer.searchInitials_currentPage * 100;
        // The keyword is stored before the query so init can restore the same text later.
        ResultContainer.searchInitials_keyword = et_search_initials_text.getText().toString();

        // A city stored in searchInitials_cityTermData overrides the city from getCityId.
        if (ResultContainer.searchInitials_cityTermData != null) {
            cityID = ResultContainer.searchInitials_cityTermData.arg1;
        }
        ResultContainer.searchInitials_SearchResult = MapbarJNI.getInstance(this).searchByKeyword(
                cityID, startNum, endNum, ResultContainer.searchInitials_keyword, 1);//搜索字符串

    }

    /**
     * 首字母搜索列表显示
     */
    private void showList() {
        // A new adapter is built each time because ResultAdapter takes the POI vector when it is
        // created; a null result detaches the list instead.
        if (ResultContainer.searchInitials_SearchResult != null) {
            lv_search_initials_list.setAdapter(new ResultAdapter(this));
        } else {
            lv_search_initials_list.setAdapter(null);
        }
    }

    /**
     * 返回搜索初始画面
     */
    private void backActivity() {
        // Opens the screen matching search_from_where for values 1, 15 and 32; any other value
        // only clears state and closes this screen.
        switch (ResultContainer.search_from_where) {
            case 1:
                Intent intentMap = new Intent();
                intentMap.setClass(SearchInitialsActivity.this, MMapActivity.class);
                startActivity(intentMap);
                break;
            case 15:
                Intent intentFunction = new Intent();
                intentFunction.setClass(SearchInitialsActivity.this, FunctionActivity.class);
                startActivity(intentFunction);
                break;
            case 32:
                Intent intentSearch = new Intent();
                intentSearch.setClass(SearchInitialsActivity.this, ViaPointPlanActivity.class);
                startActivity(intentSearch);
                this.finish();
                break;
            default:
                break;
        }
        // 相应的变量要清空
        ResultContainer.destroy(16);
        // 关闭自己
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed here so backActivity decides where to go instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//注册Back键的事件
            backActivity();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * position indexes the result vector directly because the adapter lists it in the same order;
     * an empty result or an out-of-range position does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // 如果相应sercher不为空
        if (ResultContainer.searchInitials_SearchResult != null) {
            // 结果Poi
            Vector<POIObject> vPois = ResultContainer.searchInitials_SearchResult.getPOIs();
            if (vPois != null && !vPois.isEmpty() && position < vPois.size()) {
                // 此字段是为了检索用
                ResultContainer.mPOIObject = vPois.elementAt(position);
                // 跳转
                Intent intentDetail = new Intent();
                // A via slot is being filled while Via_Point_Type is not -1 and no point has been
                // confirmed yet.
                if (ViaPointPlanActivity.Via_Point_Type != -1
                        && !ViaPointPlanActivity.Via_Point_Ok) {
                    intentDetail.setClass(SearchInitialsActivity.this, ViaPointPlanActivity.class);
                    // Reset before the checks; any failed check sets it to true and shows a
                    // dialog, and the return below keeps this screen open so another result can be
                    // picked.
                    isFromVia = false;
                    goViaPoint();
                    if (isFromVia) {
                        return;
                    }
                } else {
                    intentDetail.setClass(SearchInitialsActivity.this, DetailAddressActivity.class);
                }
                intentDetail.putExtra("FROM_WHERE", 3);
                startActivity(intentDetail);
                this.finish();
            }
        }
    }

    /**
     * 跳转到途经点
     */
    private void gotoViaPointPlan() {
        // Opens the via-point plan with FROM_WHERE 3 and closes this screen.
        Intent intentMap = new Intent();
        intentMap.setClass(SearchInitialsActivity.this, ViaPointPlanActivity.class);
        intentMap.putExtra("FROM_WHERE", 3);
        startActivity(intentMap);
        this.finish();
    }

    /**
     * 办证途经点
     */
    private void goViaPoint() {
        // Types 0, 1 and 2 select the start, end or intermediate slot; any other type runs no
        // check and stores nothing.
        switch (ViaPointPlanActivity.Via_Point_Type) {
            case 0:
                viaStartPoint();
                break;
            case 1:
                viaEndPoint();
                break;
            case 2:
                viaPoint();
                break;
        }
        // 检察是否拥有所有点，有则将途经点类型设置为未选择
        if (ViaPointPlanActivity.Via_Point_Ok) {
            // Once a point is stored, type 3 means no slot is pending, so later taps in
            // onItemClick go to the detail screen.
            ViaPointPlanActivity.Via_Point_Type = 3;
        }
    }

    /**
     * 途经起点
     */
    private void viaStartPoint() {
        // Checks in order: isAvailPoint must accept the point, it must not be near the route's
        // first or last point, and it must be at least Configs.DISTANCE_MIN from each intermediate
        // point. The first failure shows a dialog and stops; success replaces slot 0.
        Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject
                .getLat());
        if (!ResultContainer.isAvailPoint(this, pt)) {
            showAlertDialog(getString(R.string.dialog_message35));
            isFromVia = true;
        } else {
            // 检测途经起点是否与起点一样
            if (ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0) {
                if (ResultContainer.isNearbyNaviPoint(this, pt,
                        ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
                    showAlertDialog(getString(R.string.dialog_message34));
                    isFromVia = true;
                    return;
                }

                // 检测途经起点是否与途经终点一样
                if (ResultContainer.isNearbyNaviPoint(this, pt,
                        ViaPointPlanActivity.Via_Points.get(ViaPointPlanActivity.Via_Points.size() - 1)
                                .getPoint())) {
                    showAlertDialog(getString(R.string.dialog_message34));
                    isFromVia = true;
                    return;
                }

                // 检测途经起点是否与途经点们过近
                for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
                    POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
                    if (mPoi != null) {
                        int dis = MapbarJNI.getInstance(this).distance(mPoi.getLon(),
                                mPoi.getLat(), pt.x, pt.y);
                        if (dis < Configs.DISTANCE_MIN) {
                            showAlertDialog(getString(R.string.dialog_message36) + i
                                    + getString(R.string.dialog_message37));
                            isFromVia = true;
                            return;
                        }
                    }
                }
            }
            // 保存这个点的地方
            if (ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0) {
                ViaPointPlanActivity.Via_Points.set(0, ResultContainer.mPOIObject);
            }
            ViaPointPlanActivity.Via_Point_Ok = true;
        }
    }

    /**
     * 途经终点
     */
    private void viaEndPoint() {
        // The end slot comes from the native destination count, not the list size: with 3
        // destinations, index is 2. With fewer than 2 destinations nothing is checked or stored
        // and isFromVia stays false, so onItemClick still opens the via plan.
        Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject
                .getLat());
        if (!ResultContainer.isAvailPoint(this, pt)) {
            showAlertDialog(getString(R.string.dialog_message35));
            isFromVia = true;
        } else {
            int viaNum = MapbarJNI.getInstance(this).getDestinationNum();
            int index = viaNum - 1;
            if (viaNum >= 2) {
                // 检测途经终点是否与起点一样
                if (ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0) {
                    if (ResultContainer.isNearbyNaviPoint(this, pt,
                            ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
                        showAlertDialog(getString(R.string.dialog_message34));
                        isFromVia = true;
                        return;
                    }
                    // 检测途经终点是否与途经起点一样
                    if (ResultContainer.isNearbyNaviPoint(this, pt,
                    		ViaPointPlanActivity.Via_Points.get(ViaPointPlanActivity.Via_Points.size() - 1)
                                    .getPoint())) {
                        showAlertDialog(getString(R.string.dialog_message34));
                        isFromVia = true;
                        return;
                    }

                    // 检测途经终点是否与途经点们过近
                    for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
                        POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
                        if (mPoi != null) {
                            int dis = MapbarJNI.getInstance(this).distance(mPoi.getLon(),
                                    mPoi.getLat(), pt.x, pt.y);
                            if (dis < Configs.DISTANCE_MIN) {
                                showAlertDialog(getString(R.string.dialog_message36) + i
                                        + getString(R.string.dialog_message37));
                                isFromVia = true;
                                return;
                            }
                        }
                    }
                }

                // 保存这个点的地方
                if (ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0) {
                    ViaPointPlanActivity.Via_Points.set(index, ResultContainer.mPOIObject);
                }
                ViaPointPlanActivity.Via_Point_Ok = true;
            }
        }
    }

    /**
     * 途经点
     */
    private void viaPoint() {
        // Runs the same three checks as the start point; storing needs more than two route points
        // and writes the slot at Via_Point_Index.
        Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject
                .getLat());
        if (!ResultContainer.isAvailPoint(this, pt)) {
            showAlertDialog(getString(R.string.dialog_message35));
            isFromVia = true;
        } else {
            // 检测途经点是否与起点一样
            if (ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0) {
                if (ResultContainer.isNearbyNaviPoint(this, pt,
                        ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
                    showAlertDialog(getString(R.string.dialog_message34));
                    isFromVia = true;
                    return;
                }

                // 检测途经点是否与途经终点一样
                if (ResultContainer.isNearbyNaviPoint(this, pt,
                        ViaPointPlanActivity.Via_Points.get(ViaPointPlanActivity.Via_Points.size() - 1)
                                .getPoint())) {
                    showAlertDialog(getString(R.string.dialog_message34));
                    isFromVia = true;
                    return;
                }

                // 检测途经点是否与途经点们过近
                for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
                    POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
                    if (mPoi != null) {
                        int dis = MapbarJNI.getInstance(this).distance(mPoi.getLon(),
                                mPoi.getLat(), pt.x, pt.y);
                        if (dis < Configs.DISTANCE_MIN) {
                            showAlertDialog(getString(R.string.dialog_message36) + i
                                    + getString(R.string.dialog_message37));
                            isFromVia = true;
                            return;
                        }
                    }
                }
            }
            // 保存这个点的地方
            int routeNum = MapbarJNI.getInstance(this).getDestinationNum();
            // 只有数量大于2的时候才能进行途经点操作
            if (routeNum > 2) {
                // The route point currently at that index is kept in ResultContainer.mTmpPoi, with
                // tmpPoiAction 14, before the list slot is replaced.
                ResultContainer.tmpPoiAction = 14;
                ResultContainer.mTmpPoi = MapbarJNI.getInstance(this).getRoutePoint(
                        ViaPointPlanActivity.Via_Point_Index);
                if (ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0) {
                    ViaPointPlanActivity.Via_Points.set(ViaPointPlanActivity.Via_Point_Index,
                            ResultContainer.mPOIObject);
                }
                ViaPointPlanActivity.Via_Point_Ok = true;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 is built here; its OK button removes the dialog, so the next showDialog(0)
        // builds it again with the current alertInfo instead of reusing an old message. Other ids
        // return the dialog field from the superclass.
        Dialog dialog = null;
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(alertInfo);
                builder.setNegativeButton(getString(R.string.button_text_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(0);
                                // Returns the flag to false once the message about a failed via
                                // check is dismissed.
                                if (isFromVia) {
                                    isFromVia = false;
                                }
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = this.dialog;
                break;
        }
        return dialog;
    }

    /**
     * dialog显示
     * 
     * @param word dialog内容信息
     */
    private void showAlertDialog(String word) {
        // alertInfo must be set before showDialog because onCreateDialog reads it while building
        // the dialog.
        alertInfo = word;
        showDialog(0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts on release only; returning true for the release consumes it, so the picker opens
        // from the touch listener.
        boolean bRet = false;
        int action = event.getAction();// 事件
        if (action == MotionEvent.ACTION_UP) {
            bRet = true;
            int viewID = view.getId();// 控件号
            switch (viewID) {
                case R.id.et_search_initials_city:
                    getCity();
                    break;
            }
        }
        return bRet;
    }

    /**
     * 判断竖横平
     */
    public void setViewOrientation() {
        // Only the root orientation depends on searchKey_isVertical; both branches give the city
        // button and the inner layout full width.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) et_search_initials_city
                .getLayoutParams();
        LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) ll_search_initials2
                .getLayoutParams();
        if (ResultContainer.searchKey_isVertical) {
            ll_search_initials.setOrientation(LinearLayout.VERTICAL);
            ll.width = LinearLayout.LayoutParams.FILL_PARENT;
            ll2.width = LinearLayout.LayoutParams.FILL_PARENT;
        } else {
            ll_search_initials.setOrientation(LinearLayout.HORIZONTAL);
            ll.width = LinearLayout.LayoutParams.FILL_PARENT;
            ll2.width = LinearLayout.LayoutParams.FILL_PARENT;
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
        // Order matters: init restores text and city first, setPoiType sets the type filter before
        // any query, and checkSearch runs at once only when the text differs from the last
        // accepted search, so returning with the same keyword reuses the stored result.
        super.onResume();
        DebugManager.println(TAG, "====================onResume");
        // 初始化画面
        init();
        /* 设置过滤类型 - 城市信息查询的时候，设置过滤类型 */
        MapbarJNI.getInstance(this).setPoiType(
                ResultContainer.default_typeTermData.arg1,
                ResultContainer.default_typeTermData.arg2);// 类型
        String txt = et_search_initials_text.getText().toString();
        if (!txt.equals(strRemain)) {
            checkSearch();
        }
        setViewOrientation();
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
        // Stops the debounce thread so a pending search is not posted while paused.
        bRun = false;
        DebugManager.println(TAG, "====================onPause");
        MapbarExternal.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
    }

    /**
     * Takes the result's POI vector when constructed, so it may only be created while
     * searchInitials_SearchResult is non-null, as showList ensures; it does not see later
     * searches.
     */
    private class ResultAdapter extends BaseAdapter {
        private Vector<POIObject> vPois = ResultContainer.searchInitials_SearchResult
                .getPOIs();
		private LayoutInflater mInflater;
        /*
         * ResultAdapter构造函数
         */
        public ResultAdapter(Context context) {
            // 初始化一个MInflater属性实例
            mInflater = LayoutInflater.from(context);
        }

        /*
         * 返回浏览条目的数据的数量
         */
        @Override
        public int getCount() {
            int count = 0;
            if (vPois != null) {
                count = vPois.size();
            }
            return count;
        }

        /*
         * 返回条目的位置
         */
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the POI; onItemClick reads the POI from
            // ResultContainer instead.
            return position;
        }

        /*
         * 返回浏览条目的数据的id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hightlight_list_item, null);
                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            POIObject mPOIObject = vPois.elementAt(position);
            String name = com.ellaza.android.tools.Utils.formatStr(mPOIObject.getName());
            String address = com.ellaza.android.tools.Utils.formatStr(mPOIObject.getAddress());
            // Numbering is one-based: position 0 shows as "1." followed by the name.
            holder.text1.setText(new StringBuilder().append(position + 1).append(".").append(name)
                    .toString());
            holder.text2.setText(address);
            convertView.setId(position);
            return convertView;
        }
        class ViewHolder{
            TextView text1;
            TextView text2;
        }
        
    }
    
}
