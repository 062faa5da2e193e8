/*
 * Shows the points of the current route as a list, start first, end last and middle points
 * between, loaded from the MapbarJNI engine into the static Via_Points vector. The user can view,
 * replace through SearchActivity, or delete any point through a four-action pop-up list. Static
 * fields carry state between instances: Via_Points itself, the Via_Point_Type, Via_Point_Index and
 * Via_Point_Ok search state, and the Recalcable flag. Recalculating writes the list back into the
 * engine, hands off to MMapActivity through ResultContainer and an intent, and sets Via_Points to
 * null. Going back empties the list, persists or restores the route rule saved in onCreate and
 * opens RouteManagerExActivity; the button bar follows the screen's shape.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

/**
 * 规划线路：途径点
 * 
 */
public class ViaPointPlanActivity extends MTitleSubActivity implements OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag for the DebugManager lines written by the lifecycle callbacks.
     */
    private static final String TAG = "ViaPointPlanActivity";
    /**
     * Static, so the list outlives each instance of this activity: filled in initView, edited by
     * the delete action, written to the engine by updateVia, emptied by backActivity and set to
     * null after a recalculation. A row's position equals its index here, which is the tag carried
     * by each action view.
     */
    public static Vector<POIObject> Via_Points; //规划线路地点点集合
    
    private static int cur_item = -1; //规划线路地点点操作：1:查看，2:搜索，3：删除，4：取消

    /**
     * Set by the search action before SearchActivity starts and also sent as the VIA_POINT_TYPE
     * extra; onResume resets it to -1 unless Via_Point_Ok is true, and the value 3, which nothing
     * in this class assigns, makes initView keep the current list and onResume clear all three
     * search fields.
     */
    public static int Via_Point_Type = -1; //选择途径点：0：起点，1：终点，2:中间点
    public static int Via_Point_Index = -1; //选择途径点索引值：//中间点索引值
    public static boolean Via_Point_Ok = false; //是否从搜索结果返回
    /**
     * Copied from Configs.SETTINGS_ROUTE_DEFAULT on each onResume and persisted through the second
     * SettingsUtils.updateState call, both on recalculation and on leaving.
     */
    private static int isSetDefaultRoute = -1;
    private static boolean isRecalc = false;
    /**
     * True from reRoute until this activity's next onResume; while true, backActivity persists the
     * current route rule instead of restoring tempRouteRule.
     */
    private static boolean Recalcable = false;

    private Button btn_recal_route; //重新规划线路
    private Button btn_route_rule; //规划线路规则
    private CheckBox cb_route_mode_default;
    private CheckBox cb_route_mode_other;

    private int selected_radio_index; //规划线路规则
    /**
     * Loaded in onCreate; each row's action button passes element 3 of it to doAction.
     */
    private String[] operates; //规划线路地点点操作
    private String[] routes; //路线规则名称
    private ListView lv_viapoint_list; //途径点列表
    private LayoutInflater mMainInflater;
    private Dialog dialog;
    private int tempRouteRule = -1; //保存规则传入的原路线规则（规则未修改时，用来恢复使用；规则修改时，为修改后的规则)
    private LinearLayout ll_viapoint_plan_btns;
    
    /**
     * Row titles come from these three labels via getPoiName, and the map screen receives one of
     * them as the shown point's name.
     */
    private String origName;
    private String decsName;
    private String viapName;
    
    private ListView dialogList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before the rule dialog can change Configs.SETTINGS_ROUTE, so backActivity can put
        // the rule back when no recalculation happened.
        tempRouteRule = Configs.SETTINGS_ROUTE;
        setContentView(R.layout.layer_viapoint_planning);
        super.setCustomTitle();
        // The title's left view and the hardware back key both go through backActivity, so the
        // rule settings are written the same way on either path.
        setTopLeftViewClick(new OnClickListener() {
            public void onClick(View v) {
                backActivity();
            }
        });
        setHideTopRightView(true);
        setTitle(R.string.view_text_routeplan);
        setTopRightViewTitle(R.string.button_route_rule);
        
        lv_viapoint_list = (ListView) findViewById(R.id.lv_viapoint_plan_list);
        btn_route_rule = (Button) findViewById(R.id.btn_route_rule);
        // Rule choice goes through RouteRuleDialog; its confirm callback refreshes this button's
        // text and enables recalculation.
        btn_route_rule.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showRouteDialog2();
			}
		});
        btn_recal_route = (Button) findViewById(R.id.btn_recal_route);
        btn_recal_route.setOnClickListener(this);
        btn_recal_route.setVisibility(View.VISIBLE);
        mMainInflater = LayoutInflater.from(this);
        // Arrays and labels are loaded before initView because the adapter's getView reads the
        // labels through getPoiName as soon as rows are drawn.
        operates = getResources().getStringArray(R.array.waypoint_list_manager);
        origName = getString(R.string.title_bus_change_start);//起点
        decsName = getString(R.string.title_bus_change_end);//终点
        viapName = getString(R.string.view_text_viapoint);//途经点
        // Must be found here, before onResume calls setViewOrientation on this bar.
        ll_viapoint_plan_btns = (LinearLayout)findViewById(R.id.ll_viapoint_plan_btns);
        initView();
    }

    /**
     * Makes sure Via_Points exists, fills it from the route engine when needed and binds the list
     * to a fresh ViaPointAdapter.
     */
    private void initView() {
        if (Via_Points == null) {
            Via_Points = new Vector<POIObject>();
        }

        //获取起点、途径点、终点集合
        for (int i = 0; i < MapbarJNI.getInstance(this).getDestinationNum(); i++) {
            MapbarJNI.getInstance(this).getRoutePoint(i);
        }

        // Reload only on a plain entry: an empty list, no search result pending and a type other
        // than 3. Otherwise the points already held in the static vector are shown as they are, so
        // a list kept while the activity was finished and started again is not overwritten.
        if ((Via_Point_Type != 3) && (!Via_Point_Ok) && (Via_Points.size() == 0)) {
            Via_Points.clear();
            int totalNum = MapbarJNI.getInstance(this).getDestinationNum();

            // Engine index order is kept: index 0 becomes the start row and the last index the end
            // row, which is how getPoiName and updateVia read the list.
            for (int i = 0; i < totalNum; i++) {
                POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
                Via_Points.addElement(mPoi);
            }

        }
        // The adapter keeps the vector reference it sees now, so a new adapter is needed whenever
        // rows change or Via_Points is replaced.
        lv_viapoint_list.setAdapter(new ViaPointAdapter());

        //获取路线规则所有选项
        routes = getResources().getStringArray(R.array.settings_list_routes);
    }

    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        viewMap(position);
    }

    /**
     * Returns the name unchanged when the language setting is 0, when name is null or when the
     * label array is empty. Otherwise it walks the useful-address entries from the engine: if an
     * entry's stored name is one of five fixed labels and equals name (ignoring case), name
     * becomes the label at the matching index 0 to 4 of useful_address_list_name and the walk
     * stops. Example: name equal to the entry holding the second fixed label returns arrName[1].
     */
    private String getTranslatedName(String name) {
        String[] arrName = getResources().getStringArray(R.array.useful_address_list_name);
        if (arrName != null && arrName.length > 0 && name != null) {
            if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
                return name;
            } else {
                for (int i = 0; i < arrName.length; i++) {
                    if (MapbarJNI.getInstance(this).getUseFulAddrItem(i) != null) {
                        String useFulAddrName = MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName();
                        if (useFulAddrName != null && useFulAddrName.trim().length() > 0) {
                            if (useFulAddrName.equalsIgnoreCase("家")) {
                                if (name.equalsIgnoreCase(useFulAddrName)) {
                                    name = arrName[0];
                                    break;
                                }
                            } else if (useFulAddrName.equalsIgnoreCase("公司")) {
                                if (name.equalsIgnoreCase(useFulAddrName)) {
                                    name = arrName[1];
                                    break;
                                }
                            } else if (useFulAddrName.equalsIgnoreCase("地址1")) {
                                if (name.equalsIgnoreCase(useFulAddrName)) {
                                    name = arrName[2];
                                    break;
                                }
                            } else if (useFulAddrName.equalsIgnoreCase("地址2")) {
                                if (name.equalsIgnoreCase(useFulAddrName)) {
                                    name = arrName[3];
                                    break;
                                }
                            } else if (useFulAddrName.equalsIgnoreCase("地址3")) {
                                if (name.equalsIgnoreCase(useFulAddrName)) {
                                    name = arrName[4];
                                    break;
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                }
                return name;
            }
        }
        return name;
    }

    /**
     * Row label from position: 0 gives the start label, the last index the end label, anything
     * else the middle-point label followed by the index. Example with four points: 0 start, 1 and
     * 2 the middle label plus 1 and 2, 3 end. With a single point, index 0 is labelled as the
     * start because that test comes first.
     */
    private String getPoiName(int id) {

        if (id == 0) {
            return origName;
        } else if (id == Via_Points.size() - 1) {
            return decsName;
        } else {
        	return viapName + id;
        }

    }

    /**
     * Hands the chosen point to the map screen through the static ResultContainer.viaPoint_poi
     * rather than the intent. It works on the result of POIObject.clonePOI instead of the list
     * element, moving the point's name into the address and putting the row label in the name;
     * then this activity finishes.
     */
    private void viewMap(int position) {
        POIObject poi = Via_Points.elementAt(position);
        POIObject poi1 = POIObject.clonePOI(poi);
        poi1.setAddress(poi1.getName());
        poi1.setName(getPoiName(position));
        ResultContainer.viaPoint_poi = poi1;    //获取点
        Intent intentMap = new Intent();
        intentMap.setClass(this, MMapActivity.class);
        intentMap.putExtra("FROM_WHERE", 32);
        intentMap.putExtra("ACTION_FLAG", 17);
        startActivity(intentMap);
        finish();
    }

	/**
	 * Each row's action button calls this with its row position, which showOpsDialog passes on as
	 * the tag of all four actions.
	 */
	private void doAction(int id, final String name) {
		showOpsDialog(id);
	}

	/**
	 * In this class only the recalculate button is registered with this listener.
	 */
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		// Persists the current route rule and the default-route flag before reRoute hands off to
		// the map.
		case R.id.btn_recal_route:
			// Recalculation route
			// 保存路线规则索引值-清除作为临时路线规则
			SettingsUtils.updateState(
					ViaPointPlanActivity.this,
					0,
					Configs.SETTINGS_ROUTE, 0);
			SettingsUtils.updateState(
					ViaPointPlanActivity.this,
					16,
					isSetDefaultRoute,
					0);
			reRoute();
			isRecalc = true;
			// Nulled only after reRoute, which reads the points; nulling first would make
			// updateVia throw. The next initView then creates a new vector and reloads it from the
			// engine.
			Via_Points = null;
			break;
		}
	}

    /**
     * Needs at least one point, since elementAt(0) throws on an empty list. Order: rule copied to
     * SETTINGS_ROUTE_TEMP, points written to the engine, the start point stored in ResultContainer
     * for the map screen, map started, this activity finished, then ResultContainer.destroy(8) and
     * Recalcable set.
     */
    private void reRoute() {
        Configs.SETTINGS_ROUTE_TEMP = Configs.SETTINGS_ROUTE;
        updateVia();

        ResultContainer.tmpPoiAction = 5;
        ResultContainer.mTmpPoi = Via_Points.elementAt(0);

        Intent intentMap = new Intent();
        intentMap.setClass(this, MMapActivity.class);
        intentMap.putExtra("ACTION_FLAG", 5);
        startActivity(intentMap);
        finish();

        ResultContainer.destroy(8);
        Recalcable = true;
    }

    /**
     * Writes the list into the engine: first element as origin, last as destination, then each
     * element in between as a middle point in list order. With two points the loop adds nothing;
     * with one, origin and destination are the same element. Both ends are also kept in
     * ResultContainer.mOrigPoint and mDecsPoint, which the adapter's start-row fallback reads.
     */
    private void updateVia() {

        POIObject mOrigPt = Via_Points.elementAt(0);
        POIObject mDestPt = Via_Points.elementAt(Via_Points.size() - 1);
        MapbarJNI.getInstance(this).setRouteOrigDest(mOrigPt.getLon(), mOrigPt.getLat(), Utils.formatStr(mOrigPt.getName()),
                mDestPt.getLon(), mDestPt.getLat(), Utils.formatStr(mDestPt.getName()));
        ResultContainer.mOrigPoint = mOrigPt;
        ResultContainer.mDecsPoint = mDestPt;

        for (int i = 1; i < Via_Points.size() - 1; i++) {
            POIObject mViaPt = Via_Points.elementAt(i);
            MapbarJNI.getInstance(this).addRouteViapoint(mViaPt.getLon(), mViaPt.getLat(), Utils.formatStr(mViaPt.getName()));
        }
    }

    /**
     * Shows the four actions for row opId as a list inside an AlertDialog. The dialog is kept in
     * the field so OpClickListener can cancel it after an action; while it shows, volume keys
     * adjust the music stream.
     */
    private void showOpsDialog(final int opId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ListView btns = (ListView)LayoutInflater.from(this).inflate(R.layout.via_pt_list, null);
        btns.setAdapter(new OpsListAdapter(opId));
        builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.dialog_address_more);
        builder.setCancelable(true);
        builder.setView(btns);
        dialog = builder.show();
        dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    private void showOpDialog(final int opId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog ad = builder.create();
        ad.setTitle(R.string.dialog_address_more);
        ad.setInverseBackgroundForced(true);
        ad.setCancelable(true);

        LinearLayout btns = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
        btns.setLayoutParams(lp);
        btns.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		btn_lp.setMargins(15, 6, 15, 6);

		Button btn_view = new Button(this);
		btn_view.setText(R.string.button_route_view);
		btn_view.setId(1);
		btn_view.setTag(opId);
		btn_view.setLayoutParams(btn_lp);
		btn_view.setTextColor(getResources().getColor(R.color.black));
		btn_view.setBackgroundResource(R.drawable.btn_common_bg);
		btn_view.setOnClickListener(new OpClickListener());

		Button btn_search = new Button(this);
		btn_search.setText(R.string.button_route_search);
		btn_search.setId(2);
		btn_search.setTag(opId);
        btn_search.setLayoutParams(btn_lp);
		btn_search.setTextColor(getResources().getColor(R.color.black));
		btn_search.setBackgroundResource(R.drawable.btn_common_bg);
		btn_search.setOnClickListener(new OpClickListener());

		Button btn_del = new Button(this);
		btn_del.setText(R.string.button_route_delete);
		btn_del.setId(3);
		btn_del.setTag(opId);
        btn_del.setLayoutParams(btn_lp);
		btn_del.setTextColor(getResources().getColor(R.color.black));
		btn_del.setBackgroundResource(R.drawable.btn_common_bg);
		btn_del.setOnClickListener(new OpClickListener());

		if (opId != 0) {
			if (lv_viapoint_list.getChildCount() == 2 && opId == 1) {
				btn_del.setEnabled(false);
			} else {
				btn_del.setEnabled(true);
			}
		} else {
			if (Configs.SETTINGS_COUNTRY == 0) {
								if (GpsInfo.mConnected) {
									btn_search.setEnabled(false);
									btn_del.setEnabled(false);
								}
								if (lv_viapoint_list.getChildCount() == 2) {
									if (!GpsInfo.mConnected) {
										btn_del.setEnabled(false);
									}
								}
			} else {
				if (lv_viapoint_list.getChildCount() == 2) {
					btn_del.setEnabled(false);
				}
			}
		}

		Button btn_cancel = new Button(this);
		btn_cancel.setText(R.string.button_route_cancel);
		btn_cancel.setId(4);
		btn_cancel.setTag(opId);
        btn_cancel.setLayoutParams(btn_lp);
		btn_cancel.setTextColor(getResources().getColor(R.color.black));
		btn_cancel.setBackgroundResource(R.drawable.btn_common_bg);
		btn_cancel.setOnClickListener(new OpClickListener());

		btns.addView(btn_view);
		btns.addView(btn_search);
		btns.addView(btn_del);
		btns.addView(btn_cancel);
		ad.setView(btns);
		this.dialog = ad;
		dialog.show();

	}

    /**
     * Runs the action named by the clicked view's id (1 view, 2 search, 3 delete, 4 cancel) on the
     * row whose position is in the view's tag, and records the id in cur_item.
     */
    class OpClickListener implements OnClickListener {


        public void onClick(View v) {
            cur_item = v.getId();
            switch(v.getId()) {
                case 1:
                    viewMap((Integer) v.getTag());
                    dialog.cancel();
                    break;
                case 2:
                    Intent intentSearch = new Intent();
                    intentSearch.setClass(ViaPointPlanActivity.this,
                    SearchActivity.class);
                    intentSearch.putExtra("FROM_WHERE", 1);
                    // The target kind is derived from the row index: 0 is the start, the last
                    // point is the end, and anything else is a middle point whose index is
                    // also kept.
                    if ((Integer) v.getTag() == 0) {
                        Via_Point_Type = 0;
                    } else if ((Integer) v.getTag() == Via_Points.size() - 1) {
                        Via_Point_Type = 1;
                    } else {
                        Via_Point_Type = 2;
                        // Via_Point_Index changes only for middle points; for the start or end it
                        // keeps its previous value.
                        Via_Point_Index = (Integer) v.getTag();
                    }

                    // Besides the static fields, the kind also travels in the intent; this
                    // activity then finishes and the dialog is cancelled.
                    intentSearch.putExtra("VIA_POINT_TYPE", Via_Point_Type);
                    startActivity(intentSearch);
                    finish();

                    dialog.cancel();
                    break;
                case 3:
                    // Removal shifts every later row down by one, so the adapter is recreated to
                    // rebind labels, ids and tags to the new positions. Example: deleting position
                    // 1 of four points leaves three, and the old position 3 becomes the end row at
                    // 2.
                    Via_Points.removeElementAt((Integer)v.getTag());
                    lv_viapoint_list.setAdapter(new ViaPointAdapter());
                    // A changed list makes recalculation available again.
                    btn_recal_route.setEnabled(true);
                    btn_recal_route.setBackgroundResource(R.drawable.btn_common_bg);
                    dialog.cancel();
                    btn_recal_route.setEnabled(true);
                    break;
                case 4:
                    dialog.cancel();
                    break;
                default:
                    break;
            }

        }

    }
    
    /**
     * Fixed four-row action list for one route row; positions 0 to 3 become action ids 1 to 4,
     * matching OpClickListener, and each row carries opId as its tag.
     */
    class OpsListAdapter extends BaseAdapter {

        private TextView btn_view;
        private TextView btn_search;
        private TextView btn_del;
        private TextView btn_cancel;
        private int opId;

        public OpsListAdapter(int opid) {
            opId = opid;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout ll = null;
            if(convertView == null) {
                ll = new LinearLayout(ViaPointPlanActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
            } else {
                ll = (LinearLayout) convertView;
            }
            // The recycled container is emptied and a fresh row view is inflated on each bind, so
            // no listener or enabled state carries over from an earlier row.
            ll.removeAllViews();
            if(position == 0) {
                btn_view = (TextView) LayoutInflater.from(
                        ViaPointPlanActivity.this).inflate(
                                R.layout.useful_list_item, null);
                if(btn_view != null){
                    btn_view.setId(1);
                    btn_view.setText(R.string.button_route_view);
                    btn_view.setTag(opId);
                    btn_view.setOnClickListener(new OpClickListener());
                    ll.addView(btn_view);
                }

            } else if (position == 1) {
                btn_search = (TextView) LayoutInflater
                .from(ViaPointPlanActivity.this).inflate(
                        R.layout.useful_list_item, null);
                if(btn_search != null){
                    btn_search.setId(2);
                    btn_search.setText(R.string.button_route_search);
                    btn_search.setTag(opId);
                    btn_search.setTextColor(Color.BLACK);
                    btn_search.setOnClickListener(new OpClickListener());
                    // Search is disabled and greyed only for the start row when the country
                    // setting is 0 and GPS is connected.
                    if (opId == 0) {
                        if (Configs.SETTINGS_COUNTRY == 0) {
                            if (GpsInfo.mConnected) {
                                btn_search.setEnabled(false);
                                btn_search.setTextColor(Color.GRAY);
                            }
                        }
                    }
                    ll.addView(btn_search);
                }

            } else if(position == 2) {
                btn_del = (TextView) LayoutInflater
                        .from(ViaPointPlanActivity.this).inflate(
                                R.layout.useful_list_item, null);
                if(btn_del != null) {
                    btn_del.setId(3);
                    btn_del.setText(R.string.button_route_delete);
                    btn_del.setTag(opId);
                    btn_del.setTextColor(Color.BLACK);
                    btn_del.setOnClickListener(new OpClickListener());
                    // Two rows means the list view holds exactly two children. For a non-start
                    // row, delete is off only when opId is 1 with two rows, the end of a two-point
                    // route. For the start row with country setting 0 it is off when GPS is
                    // connected and also with two rows when it is not, so with two rows it is
                    // always off; with another country setting it is off only with two rows.
                    // Example: start row, four rows, GPS off: enabled.
                    if (opId != 0) {
                        if (lv_viapoint_list.getChildCount() == 2 && opId == 1) {
                            btn_del.setEnabled(false);
                            btn_del.setTextColor(Color.GRAY);
                        } else {
                            btn_del.setEnabled(true);
                            btn_del.setTextColor(Color.BLACK);
                        }
                    } else {
                        if (Configs.SETTINGS_COUNTRY == 0) {
                            btn_del.setTextColor(Color.BLACK);
                            if (GpsInfo.mConnected) {
                                btn_del.setEnabled(false);
                                btn_del.setTextColor(Color.GRAY);
                            }
                            if (lv_viapoint_list.getChildCount() == 2) {
                                if (!GpsInfo.mConnected) {
                                    btn_del.setEnabled(false);
                                    btn_del.setTextColor(Color.GRAY);
                                }
                            }
                        } else {
                            if (lv_viapoint_list.getChildCount() == 2) {
                                btn_del.setEnabled(false);
                                btn_del.setTextColor(Color.GRAY);
                            }
                        }
                    }
                    ll.addView(btn_del);
                }

            } else if (position == 3) {
                btn_cancel = (TextView) LayoutInflater
                        .from(ViaPointPlanActivity.this).inflate(
                                R.layout.useful_list_item, null);
                if(btn_cancel != null){
                    btn_cancel.setId(4);
                    btn_cancel.setText(R.string.button_route_cancel);
                    btn_cancel.setTag(opId);
                    btn_cancel.setOnClickListener(new OpClickListener());
                    ll.addView(btn_cancel);
                }
            } else {
                // Not reached while getCount returns 4.
                ll = null;
            }

            return ll;
        }

        private void makeItems() {
            btn_view = new TextView(ViaPointPlanActivity.this);
            btn_view.setId(1);
            btn_view.setText(R.string.button_route_view);
            btn_view.setTag(opId);
            btn_view.setTextColor(getResources().getColor(R.color.black));
            btn_view.setOnClickListener(new OpClickListener());
            
 
            btn_search = new TextView(ViaPointPlanActivity.this);
            btn_search.setId(2);
            btn_search.setText(R.string.button_route_search);
            btn_search.setTag(opId);
            btn_search.setTextColor(getResources().getColor(R.color.black));
            btn_search.setOnClickListener(new OpClickListener());
         
            btn_del = new TextView(ViaPointPlanActivity.this);
            btn_del.setId(3);
            btn_del.setText(R.string.button_route_delete);
            btn_del.setTag(opId);
            btn_del.setTextColor(getResources().getColor(R.color.black));
            btn_del.setOnClickListener(new OpClickListener());
            if (opId != 0) {
                if (lv_viapoint_list.getChildCount() == 2 && opId == 1) {
                    btn_del.setEnabled(false);
                } else {
                    btn_del.setEnabled(true);
                }
            } else {
                if (Configs.SETTINGS_COUNTRY == 0) {
                                    if (GpsInfo.mConnected) {
                                        btn_search.setEnabled(false);
                                        btn_del.setEnabled(false);
                                    }
                                    if (lv_viapoint_list.getChildCount() == 2) {
                                        if (!GpsInfo.mConnected) {
                                            btn_del.setEnabled(false);
                                        }
                                    }
                } else {
                    if (lv_viapoint_list.getChildCount() == 2) {
                        btn_del.setEnabled(false);
                    }
                }
            }

            btn_cancel = new TextView(ViaPointPlanActivity.this);
            btn_cancel.setId(4);
            btn_cancel.setText(R.string.button_route_cancel);
            btn_cancel.setTag(opId);
            btn_cancel.setTextColor(getResources().getColor(R.color.black));
            btn_cancel.setOnClickListener(new OpClickListener());       
        }
    }

    /**
     * Back is consumed and routed to backActivity so the rule settings are written; other keys go
     * to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyFlag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backActivity();
                keyFlag = true;
                break;
            default:
                keyFlag = super.onKeyDown(keyCode, event);
                break;
        }
        return keyFlag;
    }

    /**
     * The confirm callback enables recalculation and rebuilds the rule button text: setText first,
     * because setCalcRuleText appends to whatever is there.
     */
    private void showRouteDialog2() {
        RouteRuleDialog dia = new RouteRuleDialog(this);
        dia.setTitle(R.string.view_text_routeplan);
        dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {
			
			public void update() {
				btn_recal_route.setEnabled(true);
				btn_recal_route.setBackgroundResource(R.drawable.btn_common_bg);
				btn_route_rule.setText(R.string.text_view_calc_route);
				setCalcRuleText();
			}
		});
        dia.openDialog();
    }
    /**
     * Clears the shared list so the next entry reloads it from the engine in initView. After a
     * recalculation the current rule is persisted; otherwise Configs.SETTINGS_ROUTE is set back to
     * the value saved in onCreate before persisting, undoing a rule picked without recalculating.
     * The default-route flag is persisted in both branches, then the route manager screen opens
     * and this activity finishes.
     */
    private void backActivity() {
        Intent intentRouteManager = new Intent();

        if (Via_Points != null) {
            Via_Points.clear();
        }

        if (Recalcable) {
            SettingsUtils.updateState(ViaPointPlanActivity.this, 0, Configs.SETTINGS_ROUTE,
                    0);
            SettingsUtils.updateState(ViaPointPlanActivity.this, 16, isSetDefaultRoute,
                    0);
        } else {
            Configs.SETTINGS_ROUTE = tempRouteRule;
            SettingsUtils.updateState(ViaPointPlanActivity.this, 0, Configs.SETTINGS_ROUTE,
                    0);
            SettingsUtils.updateState(ViaPointPlanActivity.this, 16, isSetDefaultRoute,
                    0);
        }

        intentRouteManager.setClass(this, RouteManagerExActivity.class);
        startActivity(intentRouteManager);
        finish();
    }
    /**
     * Appends the localized name of the current rule, with rules paired onto one name index.
     * Example: rule 3 appends r[3], rule 4 appends r[2], and rules 0, 1 or any value outside 0 to
     * 5 append r[1]. Since it appends, both callers reset the button text first.
     */
    private void setCalcRuleText(){
    	String[] r = getResources().getStringArray(R.array.settings_list_routes);
    	switch (Configs.SETTINGS_ROUTE) {
			case 0:
			case 1:
				btn_route_rule.append(r[1]);
				break;
			case 2:
			case 3:
				btn_route_rule.append(r[3]);
				break;
			case 4:
			case 5:
				btn_route_rule.append(r[2]);
				break;
			default:
				btn_route_rule.append(r[1]);
		}
    }
    /**
     * Only logs through DebugManager; the other plain lifecycle callbacks below do the same.
     */
    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================" + "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================" + "onStop");
    }

    /**
     * Rebuilds the rule button text and the button bar orientation on each return to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        btn_route_rule.setText(R.string.text_view_calc_route);
        setCalcRuleText();
        setViewOrientation();
        // The value 3 is never assigned in this class; when present, the search state is cleared
        // and recalculation enabled.
        if (Via_Point_Type == 3) {
            Via_Point_Type = -1;
            Via_Point_Index = -1;
            Via_Point_Ok = false;
            btn_recal_route.setEnabled(true);
            btn_recal_route.setBackgroundResource(R.drawable.btn_common_bg);
        }
        // Clears the flag set by reRoute, so a later back restores the saved rule unless another
        // recalculation happens first.
        if (Recalcable) {
            Recalcable = false;
        }
        // A search type survives only when Via_Point_Ok says a result came back.
        if (!Via_Point_Ok) {
            Via_Point_Type = -1;
        }
        DebugManager.println(TAG, "====================" + "onResume");
        // Refreshed on each resume so the flag persisted by recalculation or back matches the
        // current configuration.
        isSetDefaultRoute = Configs.SETTINGS_ROUTE_DEFAULT;
        // Paired with the MapbarExternal.onPause call in onPause.
        MapbarExternal.onResume(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================" + "onReStart");
    }

    @Override 
    public void onPause() {   
        super.onPause();
        MapbarExternal.onPause(this);
        DebugManager.println(TAG, "====================" + "onPause");
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================" + "onDestroy");
    }
    
	/**
	 * Lays the button bar out horizontally when the display is at least as wide as it is tall and
	 * vertically otherwise, after setting both inner button rows back to wrap-content height.
	 * Example: 480 by 800 gives vertical; a square display gives horizontal, the same result
	 * setViewOrientation gives.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 得到当前屏幕的尺寸
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth(); // 屏幕宽（像素）
		int height = display.getHeight(); // 屏幕高（像素）
		boolean isVertical = false; 
		if (width < height) {
			isVertical = true;
		} else {
			isVertical = false;
		}
		
		LinearLayout ll_route_btns_1 = (LinearLayout) ll_viapoint_plan_btns.findViewById(R.id.ll_via_btns_1);
		LinearLayout ll_route_btns_2 = (LinearLayout) ll_viapoint_plan_btns.findViewById(R.id.ll_via_btns_2);
		ll_route_btns_1.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		ll_route_btns_2.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (!isVertical) {
			ll_viapoint_plan_btns.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			ll_viapoint_plan_btns.setOrientation(LinearLayout.VERTICAL);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Same orientation rule as onConfigurationChanged, read from DisplayMetrics; called from
	 * onResume so the bar matches the screen on each return.
	 */
	private void setViewOrientation() {
		// 得到当前屏幕的尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = dm.widthPixels;
		int mHeight = dm.heightPixels;
		if (mHeight > mWidth) {
			ll_viapoint_plan_btns.setOrientation(LinearLayout.VERTICAL);
		} else {
			ll_viapoint_plan_btns.setOrientation(LinearLayout.HORIZONTAL);
		}
	}
	
	private void checkSomethings() {
	}
	
	/**
	 * Binds one row per point in Via_Points as captured when the adapter is created; a null list
	 * shows no rows.
	 */
	private class ViaPointAdapter extends BaseAdapter {
	    private Vector<POIObject> mPois;

	    public ViaPointAdapter() {
	        this.mPois = ViaPointPlanActivity.Via_Points;
	    }

	    public int getCount() {
	        int count = 0;
	        if (mPois != null){
	             count = mPois.size();
	        }
	        return count;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Start and end rows get the large text style and middle rows the medium one; it is set on
	     * each bind because a recycled row may carry the other style.
	     */
	    public View getView(int position, View convertView, ViewGroup parent){
	        POIObject mPoi = mPois.elementAt(position);
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = mMainInflater.inflate(R.layout.list_item_planning, null);
	            holder = new ViewHolder();
	            holder.item_title = (TextView) convertView.findViewById(R.id.list_item_tv_title);
	            holder.item_detail = (TextView) convertView.findViewById(R.id.list_item_tv_detail);
	            holder.item_btn_op = convertView.findViewById(R.id.list_item_btn_op);
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder) convertView.getTag();
	        }
	        if(position==0){
	            holder.item_title.setTextAppearance(ViaPointPlanActivity.this, R.style.TextAppearance_textAppearanceLarge);
	            holder.item_detail.setTextAppearance(ViaPointPlanActivity.this, R.style.TextAppearance_textAppearanceLarge);

	        }else if(position==mPois.size()-1){
	            holder.item_title.setTextAppearance(ViaPointPlanActivity.this, R.style.TextAppearance_textAppearanceLarge);
	            holder.item_detail.setTextAppearance(ViaPointPlanActivity.this, R.style.TextAppearance_textAppearanceLarge);
	        }else{
                holder.item_title.setTextAppearance(ViaPointPlanActivity.this, R.style.TextAppearance_textAppearanceMedium);
                holder.item_detail.setTextAppearance(ViaPointPlanActivity.this, R.style.TextAppearance_textAppearanceMedium);
	        }
	        // A start row with country setting 0 and a null or empty name falls back: with GPS
	        // connected it shows the default position text; otherwise it uses the point nearest
	        // the current route's start, and if that is missing, there is no route start, or a
	        // coordinate is -1, the name of ResultContainer.mOrigPoint or, when that is empty, the
	        // default position text.
	        if (position == 0){
	            if (Configs.SETTINGS_COUNTRY == 0) {
	                if (mPoi != null && mPoi.getName().length() != 0) {
	                    holder.item_detail.setText(getTranslatedName(mPoi.getName()));
	                } else {
	                    if (GpsInfo.mConnected) {
	                        holder.item_detail.setText(getString(R.string.default_text_position));
	                    } else {
	                        RouteResultEx mRouteResultEx = MapbarJNI.getInstance(ViaPointPlanActivity.this).getCurrentRoute();
	                        if (mRouteResultEx != null && mRouteResultEx.startPos != null) {
	                            int lon = mRouteResultEx.startPos.getLon();
	                            int lat = mRouteResultEx.startPos.getLat();
	                            if (lon != -1 && lat != -1) {
	                                POIObject tmpPoi = ResultContainer.getNearbyPoint(ViaPointPlanActivity.this, new Point(
	                                        mRouteResultEx.startPos.getLon(), mRouteResultEx.startPos.getLat()));
	                                if (tmpPoi != null) {
	                                    holder.item_detail.setText(getTranslatedName(tmpPoi.getName()));
	                                } else {
	                                    holder.item_detail.setText(getTranslatedName(ResultContainer.mOrigPoint.getName().length() == 0 ? getString(R.string.default_text_position)
	                                            : ResultContainer.mOrigPoint.getName()));
	                                }
	                            } else {
	                                holder.item_detail.setText(getTranslatedName(ResultContainer.mOrigPoint.getName().length() == 0 ? getString(R.string.default_text_position)
	                                        : ResultContainer.mOrigPoint.getName()));
	                            }
	                        } else {
	                            holder.item_detail.setText(getTranslatedName(ResultContainer.mOrigPoint.getName().length() == 0 ? getString(R.string.default_text_position)
	                                    : ResultContainer.mOrigPoint.getName()));
	                        }
	                    }
	                }
	            } else {
	                holder.item_detail.setText(getTranslatedName(mPoi.getName()));
	            }
	        }else{
	            holder.item_detail.setText(getTranslatedName(mPoi.getName()));
	        }
	        // Row id and op button id are set to the position on each bind, so a recycled row
	        // reports its current position to doAction.
	        holder.item_title.setText(getPoiName(position)+":");
	            holder.item_btn_op.setVisibility(View.VISIBLE);
	            holder.item_btn_op.setId(position);
	            holder.item_btn_op.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	            		doAction(v.getId(), operates[3]);
		        }
		    });
	        convertView.setId(position);
	        return convertView;
	    }
	    
	    /**
	     * Caches the row's child views so a recycled row skips the findViewById lookups.
	     */
	    class ViewHolder{
	        TextView item_title;
	        TextView item_detail;
	        ImageView item_icon;
	        View item_btn_op;
	    }
	}
}
