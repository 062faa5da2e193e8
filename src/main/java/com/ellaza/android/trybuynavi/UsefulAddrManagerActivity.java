/*
 * Lets the user view, navigate to, rename and clear a fixed list of saved addresses kept in the
 * native MapbarJNI store. onCreate makes sure the store holds one entry per name in the resource
 * array and fills in blank names. It then mirrors the entries into vPois, which every list row,
 * dialog and edit indexes by position. Rename and delete write the changed entry back through
 * updateUseFulAddrItem and rebuild the list adapter. Navigation needs non-zero longitude and
 * latitude and may first show a route-preference dialog. It then hands the point to MMapActivity
 * through ResultContainer.mPOIObject and closes this screen.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Arrays;
import java.util.Vector;

/**
 * 常用地址管理界面
 */
public class UsefulAddrManagerActivity extends MTitleSubActivity implements AdapterView.OnItemClickListener { 

	/**
	 * Log tag passed to DebugManager in the lifecycle callbacks.
	 */
	private static final String TAG = "UsefulAddrManagerActivity";  
	private LayoutInflater mMainInflater;
	
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	private ListView lv_usefuladdr_manager_list;
	/**
	 * Display names from the resource array, indexed like vPois; shown instead of the stored name
	 * when the language setting is not 0.
	 */
	private String[] i18nItem;
	/**
	 * The default names; a row at position 2 to 4 whose stored name is one of these is still shown
	 * under its localized resource name.
	 */
	private String[] i18nItemCn; // 国际化
	/**
	 * In-memory copies of the native entries, one per resource name; the index equals the native
	 * item id passed to updateUseFulAddrItem.
	 */
	private Vector<POIObject> vPois;
	private ListView dialogList;
	/**
	 * Row icon resource ids, indexed by row position, so the icon array must be at least as long
	 * as the name array.
	 */
	private int[] icons;
	/**
	 * Operation labels in the order navigate, rename, delete, cancel; doAction tells the
	 * operations apart by comparing against these strings.
	 */
	private String[] operates;
	private boolean bEdit = false;
	private CheckBox cb_route_mode_default,cb_route_mode_other;
	/**
	 * Set when the route-rule dialog is confirmed.
	 */
	private boolean hasRecal = false; 
	private String[] routes;
	/**
	 * Route code 0 to 5 built from the chosen list row and the other-mode checkbox.
	 */
	private int selected_radio_index;
	/**
	 * The operations dialog currently shown, kept so the handlers inside it can dismiss it.
	 */
	private Dialog alertDialog;
	public void onCreate(Bundle savedInstanceState) {

		// 加载设置项目
		MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_usefuladdr_main);
		// 自定制标题
		setMyTitle(); 
		
		mMainInflater = LayoutInflater.from(this);
		lv_usefuladdr_manager_list = (ListView) findViewById(R.id.lv_usefuladdr_manager_list);
		// Resource ids are copied out so the TypedArray can be recycled right after.
		TypedArray arrIcons = getResources().obtainTypedArray(R.array.useful_address_list_icon);
		icons = new int[arrIcons.length()];
		int i;
		for (i = 0; i < arrIcons.length(); i++) { 
			icons[i] = arrIcons.getResourceId(i, 0);
		}
		arrIcons.recycle();
		operates = getResources().getStringArray(R.array.usefuladdress_list_manager);
		
		
		i18nItemCn = new String[] { "地址1", "地址2","地址3" }; // 国际化
		String[] arrName = getResources().getStringArray(R.array.useful_address_list_name);
		
		i18nItem = arrName;
		// Entries missing from the native store are appended with zero coordinates and the
		// resource name; e.g. with 5 resource names and a count of 3, items 3 and 4 are added
		// before being read.
		int count = MapbarJNI.getInstance(this).getUseFulAddrCount();
		vPois = new Vector<POIObject>(); 
		for (i = 0; i < arrName.length; i++) {
			if (i >= count) {
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 0, arrName[i], "", "", "");
			}
			String name = MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName();
			// A blank stored name is replaced in the store by the resource name.
			if(name == null || name.trim().length() == 0) {
				MapbarJNI.getInstance(this).updateUseFulAddrItem(i, 0, 0, 0, 0, 0, arrName[i], "", "", "");
			}
			// The first two rows cannot be renamed and are shown under their resource name on each
			// start; the others keep a name the user gave them.
			if (i < 2 || name == null || name.trim().length() == 0) {
				MapbarJNI.getInstance(this).getUseFulAddrItem(i).setName(arrName[i]);
			}
			// vPois element i therefore lines up with native item i.
			vPois.addElement(MapbarJNI.getInstance(this).getUseFulAddrItem(i));
		}
		
		// routes[0] serves as the title of the route dialog and the remaining strings as its
		// choices.
		routes = getResources().getStringArray(R.array.settings_list_routes);
		init();
	}
	
	private void init()
	{
		// A new adapter is set on each call, which is how delete and rename refresh the rows.
		lv_usefuladdr_manager_list.setAdapter(new UsefulAddrAdapter());
		lv_usefuladdr_manager_list.setOnItemClickListener(this);
	}

	/**
	 * 自定制标题栏
	 */
	private void setMyTitle() {
		setCustomTitle();
		// 标题
		setTitle(getString(R.string.title_usefuladdr_manager)); 
		// 编辑按钮
		setHideTopRightView(true);
		// 返回按钮
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	
	/**
	 * Exact, case-sensitive match against the array's elements.
	 */
	private boolean contains(String src, String[] strz)
	{
		return Arrays.asList(strz).contains(src);
	}
	
	/**
	 * 删除操作提示框
	 */
	private void showDelDialog(final int position) {
		// Asks for confirmation; only the OK button clears the entry.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message21));

		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				delUsefulAddr(position);
			}
		});

		builder.setNegativeButton(getString(R.string.button_text_cancle),null);
		builder.show();
	}
	
	/**
	 * 编辑框
	 */
	private void showEditDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		View ll = mMainInflater.inflate(R.layout.alert_input_text, null);

		final EditText etTmp = (EditText) ll.findViewById(R.id.tv_alert_text);
		String name = vPois.elementAt(position).getName();
		// Language 0 edits the stored name directly; other languages start from the localized
		// name, except rows 2 to 4 that already carry a user-given name.
		if(Configs.SETTINGS_LANGUAGE_TYPE == 0) {
			etTmp.setText(name);
		}else{
			etTmp.setText(i18nItem[position]);   // 输入提示
			switch(position) {
				case 2:
				case 3:
				case 4:
					if(!contains(name, i18nItemCn)) {
						etTmp.setText(name);
					}
					break;
			}
		}
		
		builder.setTitle(getString(R.string.dialog_message30));

		builder.setView(ll);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// An empty entry shows a toast and leaves the name as it was; the dialog
						// still closes, as AlertDialog buttons dismiss it by default.
						if(etTmp.getText().toString().length() == 0) {
							Toast.makeText(UsefulAddrManagerActivity.this, getString(R.string.toast_text_usefuladdr_name_null), Toast.LENGTH_SHORT).show();
							return;
						}
						// The in-memory name changes first, since updateUsefulAddr reads every
						// field from vPois.
						vPois.elementAt(position).setName(etTmp.getText().toString());
						updateUsefulAddr(position);
						
					}
		});

	  builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),null);
	  builder.show();
	}

	/**
	 * Starts the map with the given flag and finishes this activity.
	 */
	private void actionMap(int action) {
		Intent intentMap = new Intent(); 
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("ACTION_FLAG", action);
		startActivity(intentMap);
		
		this.finish();     
	}
	
	/**
	 * Both coordinates non-zero is the test for a saved point; the point is passed to the map
	 * through the static ResultContainer.mPOIObject before the map starts with flag 1.
	 */
	private void resetDecs(int position) {
		POIObject mPoi = vPois.elementAt(position);
		if(mPoi.getLon() != 0 && mPoi.getLat() != 0) {
			ResultContainer.mPOIObject = mPoi;
			actionMap(1);  
		} else {
			Toast.makeText(UsefulAddrManagerActivity.this, getString(R.string.dialog_message20), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 删除某点操作
	 */
	private void delUsefulAddr(int id) {
		// The name is kept and only the location cleared, so the row stays in the list as an empty
		// slot.
		vPois.elementAt(id).setAddress("");
		vPois.elementAt(id).setLon(0);
		vPois.elementAt(id).setLat(0);
		// Same zero values as an unfilled entry gets in onCreate.
		MapbarJNI.getInstance(this).updateUseFulAddrItem(id, 0, 0, 0,0,0, vPois.elementAt(id).getName(), ""
				, "", "");
		init();	 
	}
	
	/**
	 * 更新某点操作
	 */
	private void updateUsefulAddr(int i) {
		POIObject mPoi = vPois.elementAt(i);
		// The fifth numeric argument is 0 here, as in every other write in this class.
		MapbarJNI.getInstance(this).updateUseFulAddrItem(i, mPoi.getLon(), mPoi.getLat(), mPoi.getNaviLon(), mPoi.getNaviLat(), 0, mPoi.getName(), mPoi.getAddress()
				, "", "");
		init();	 
	}
	
	/**
	 * Opens SoftFunctionActivity explicitly and finishes this screen; used by both the title back
	 * button and the Back key.
	 */
	private void backActivity() {
		Intent functionIntent = new Intent();
		functionIntent.setClass(UsefulAddrManagerActivity.this, SoftFunctionActivity.class);
		startActivity(functionIntent);
		UsefulAddrManagerActivity.this.finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the function screen and Menu is consumed. Other keys are handled
		// normally.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  

	/**
	 * A tap on a row goes straight to navigation; the guide icon in each row opens the operations
	 * menu instead.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		checkAndNavigation(position);
	}
	
    /**
     * 显示操作菜单
     */
    private void showOpsDialog(final int opId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The list holds the four operations from OpsListAdapter; the shown dialog is stored in
		// alertDialog so its rows can dismiss it.
		ListView btns = (ListView)LayoutInflater.from(this).inflate(R.layout.via_pt_list, null);
		btns.setItemsCanFocus(false);
		btns.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        btns.setAdapter(new OpsListAdapter(opId));
        builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.dialog_address_more);
        builder.setCancelable(true);
        builder.setView(btns); 
        alertDialog = builder.show(); 
		// Volume keys adjust the music stream while the menu is open.
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
	/**
	 * 显示常用地址操作弹出框
	 */
	private void showAlert(final int itemId) {
		
		// Same four operations as OpsListAdapter, laid out as buttons in one view.
		View view = mMainInflater.inflate(R.layout.list_item_usefuladdr_manager, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		// The dialog is shown before the buttons are wired; their listeners dismiss it through the
		// alertDialog field.
		alertDialog = builder.show();
		
		// 导航
		Button naviBtn = (Button) view.findViewById(R.id.u_addr_navi_btn);
		naviBtn.setText(operates[0]);
		naviBtn.setOnClickListener(new android.view.View.OnClickListener() { 
			public void onClick(View v) {
				alertDialog.dismiss();
				doAction(itemId, operates[0]);
			}
		});
		// 重命名
		Button renameBtn = (Button) view.findViewById(R.id.u_addr_rename_btn);
		renameBtn.setText(operates[1]);
		renameBtn.setOnClickListener(new android.view.View.OnClickListener() { 
			public void onClick(View v) {
				alertDialog.dismiss();
				doAction(itemId, operates[1]);
			}
		});
		
		// 删除
		Button deleteBtn = (Button) view.findViewById(R.id.u_addr_delete_btn);
		deleteBtn.setText(operates[2]);
		deleteBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				doAction(itemId, operates[2]);
			}
		});

		// 取消
		Button cancleBtn = (Button) view.findViewById(R.id.u_addr_cancel_btn);
		cancleBtn.setText(operates[3]);
		cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			} 
		});
		
		// Without a location, navigate and delete are hidden; the first two rows also lose rename
		// below.
		POIObject poi = vPois.elementAt(itemId);
		if(poi == null || poi.getLon() == 0 || poi.getLat() == 0) {
			naviBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
		// 前两项不能重命名
		if(itemId == 0 || itemId == 1) {
			renameBtn.setVisibility(View.GONE);
		}
	}
    
    /**
     * Fixed four-row adapter whose rows match operates[0] to operates[3]; each row view is
     * inflated fresh in getView.
     */
    class OpsListAdapter extends BaseAdapter {

        public OpsListAdapter(int opid) {
        	// Item id of the address the menu acts on.
        	itemId = opid;
		}

    	private int itemId;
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
			LinearLayout ll;
			if (convertView == null) {
				ll = new LinearLayout(UsefulAddrManagerActivity.this);
				ll.setOrientation(LinearLayout.VERTICAL);
			} else {
				ll = (LinearLayout) convertView;
			}
			// A recycled container is emptied so it never holds two rows' views.
			ll.removeAllViews();
			
			TextView naviBtn;
			if(position == 0) {
				naviBtn = (TextView) LayoutInflater.from(UsefulAddrManagerActivity.this).inflate(R.layout.useful_list_item, null);
				if (naviBtn != null) {
					naviBtn.setText(operates[0]);
					naviBtn.setTag(itemId);
					naviBtn.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
							doAction(itemId, operates[0]);
						}
					});
					ll.addView(naviBtn);
					// Navigate, and delete below, are disabled and drawn black when the address
					// has no location, where showAlert hides them instead.
					POIObject poi = vPois.elementAt(itemId);
					if(poi == null || poi.getLon() == 0 || poi.getLat() == 0) {
						naviBtn.setEnabled(false);
						naviBtn.setTextColor(getResources().getColor(R.color.black));
					}
				}
			}else if(position == 1) {
				// 重命名
				naviBtn = (TextView) LayoutInflater.from(UsefulAddrManagerActivity.this).inflate(R.layout.useful_list_item, null);
				if (naviBtn != null) {
					naviBtn.setText(operates[1]);
					naviBtn.setTag(itemId);
					naviBtn.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
							doAction(itemId, operates[1]);
						}
					});
					// 前两项不能重命名
					if(itemId == 0 || itemId == 1) {
						naviBtn.setTextColor(getResources().getColor(R.color.black));
						naviBtn.setEnabled(false);
					}
					ll.addView(naviBtn);
				}
			}else if(position == 2) {
				// 删除
				naviBtn = (TextView) LayoutInflater.from(UsefulAddrManagerActivity.this).inflate(R.layout.useful_list_item, null);
				if (naviBtn != null) {
					naviBtn.setText(operates[2]);
					naviBtn.setTag(itemId);
					naviBtn.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
							doAction(itemId, operates[2]);
						}
					});
					ll.addView(naviBtn);
					POIObject poi = vPois.elementAt(itemId);
					if(poi == null || poi.getLon() == 0 || poi.getLat() == 0) {
						naviBtn.setEnabled(false);
						naviBtn.setTextColor(getResources().getColor(R.color.black));
					}
				}
			}else if(position == 3) {
				// 取消
				naviBtn = (TextView) LayoutInflater.from(UsefulAddrManagerActivity.this).inflate(R.layout.useful_list_item, null);
				if (naviBtn != null) {
					naviBtn.setText(operates[3]);
					naviBtn.setTag(itemId);
					// Cancel only closes the menu.
					naviBtn.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					ll.addView(naviBtn);
				}
			}else {
				ll = null;
			}
			return ll;
		}
    }
    /**
     * The cancel label matches none of the branches, so it does nothing here.
     */
    private void doAction(int position,String opertype) {
			if (opertype.equals(operates[0])) { // "导航"
				checkAndNavigation(position);
			} else if (opertype.equals(operates[1])) { // "重命名"
				showEditDialog(position);
			} else if (opertype.equals(operates[2])) { // "删除"
				showDelDialog(position);
			}
    }
    
    /**
     * 导航
     */
    private void checkAndNavigation(final int position) {
    	// With SETTINGS_ROUTE_DEFAULT 0, the route-rule dialog comes first and only for a saved
    	// point; any other value skips the dialog, and resetDecs itself shows the same toast when
    	// the point is empty.
    	if(Configs.SETTINGS_ROUTE_DEFAULT == 0)
    	{
    		POIObject mPoi = vPois.elementAt(position);
			if(mPoi.getLon() != 0 && mPoi.getLat() != 0) {
				showRouteDialog(position);
			} else {
				Toast.makeText(UsefulAddrManagerActivity.this, getString(R.string.dialog_message20), Toast.LENGTH_SHORT).show();
			}
		}else {
			resetDecs(position);
		}
    }
    
	/**
	 * 偏好设置
	 */
	private void showRouteDialog(final int itemId) {
		
		// resetDecs runs only from the dialog's positive-button observer.
		RouteRuleDialog dia = new RouteRuleDialog(this);
		dia.setTitle(R.string.view_text_routeplan);
		dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver(){
			public void update() { 
				 resetDecs(itemId);
			} 
		});
		dia.openDialog();
	}
	
	/**
	 * 路径规则选择框
	 */
	private void showRouteDialog_(final int itemId) {
		View modeView = LayoutInflater.from(this).inflate(R.layout.layer_routemode, null);
		dialogList = (ListView) modeView.findViewById(R.id.lv_route_mode);
		dialogList.setItemsCanFocus(false);
		dialogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		cb_route_mode_other = (CheckBox) modeView.findViewById(R.id.cb_route_mode_other);
		cb_route_mode_default = (CheckBox) modeView.findViewById(R.id.cb_route_mode_default);
		
		// routes without its first element; e.g. four route strings give a three-row list.
		String[] strs = new String[routes.length - 1];
		for(int i = 1; i < routes.length; i++) {
			strs[i-1] = routes[i];
		}
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item_single_choice, strs);
		dialogList.setAdapter(adapter1);
		setDefaultRouteMode();
		
		new AlertDialog.Builder(this)
        .setTitle(routes[0]) 
        .setView(modeView) 
        .setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) { 
            	hasRecal = true;
        		// getCheckedItemPosition gives -1 when nothing is checked, which falls into the
        		// last branch.
        		selected_radio_index = dialogList.getCheckedItemPosition();
        		// 列表项与复选框组合成路径规则
        		if(selected_radio_index==0){
        			if(cb_route_mode_other.isChecked()){
        				selected_radio_index = 0;
        			}else{
        				selected_radio_index = 1;
        			}
        		}else if(selected_radio_index==1){
        			if(cb_route_mode_other.isChecked()){
        				selected_radio_index = 2;
        			}else{
        				selected_radio_index = 3;
        			}
        		}else{
        			if(cb_route_mode_other.isChecked()){
        				selected_radio_index = 4;
        			}else{
        				selected_radio_index = 5;
        			}
        		}
        		
        		// Settings are written only when they differ from the current Configs values.
        		if(Configs.SETTINGS_ROUTE != selected_radio_index) {
					SettingsUtils.updateState(UsefulAddrManagerActivity.this, 0, selected_radio_index, 0);
				}
        		int routedefault = cb_route_mode_default.isChecked() ? 1 : 0;
        		if(Configs.SETTINGS_ROUTE_DEFAULT != routedefault) {
					SettingsUtils.updateState(UsefulAddrManagerActivity.this, 16, routedefault, 0);
				}
        		// Navigation proceeds after saving, with the point checked again in resetDecs.
        		resetDecs(itemId);
            } 
        }) 
        .setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null) 
        .show();
	}
	
	/**
	 * Inverse of the mapping in showRouteDialog_: code c selects row c / 2 and checks the box when
	 * c is even; e.g. 3 selects row 1 unchecked. Any other code selects row 0 and leaves the box
	 * as it is.
	 */
	private void setDefaultRouteMode() {
		// Only takes effect after showRouteDialog_ has looked up these views.
		if(cb_route_mode_other==null || dialogList==null){
			return;
		}
		int selectIndex = 0;
		switch(Configs.SETTINGS_ROUTE){
			case 0:
				selectIndex = 0;
				cb_route_mode_other.setChecked(true);
				break;
			case 1:
				selectIndex = 0;
				cb_route_mode_other.setChecked(false);
				break;
			case 2:
				selectIndex = 1;
				cb_route_mode_other.setChecked(true);
				break;
			case 3:
				selectIndex = 1;
				cb_route_mode_other.setChecked(false);
				break;
			case 4:
				selectIndex = 2;
				cb_route_mode_other.setChecked(true);
				break;
			case 5:
				selectIndex = 2;
				cb_route_mode_other.setChecked(false);
				break;
		}
		
		// The value "0", or any value whose first comma-separated field is not "1", leaves the
		// default box unchecked; e.g. "1,2" checks it.
		String route_def = PreferenceManager.getDefaultSharedPreferences(this).getString("settings_type_route_default", "0");
		if(route_def.equalsIgnoreCase("0")){
			cb_route_mode_default.setChecked(false);
		}else if(route_def.split(",")[0].equalsIgnoreCase("1")){
			cb_route_mode_default.setChecked(true);
		}else {
			cb_route_mode_default.setChecked(false);
		}
		
		// Checks the row only if it is not already checked.
		if(!dialogList.isItemChecked(selectIndex)){
			dialogList.setItemChecked(selectIndex, true);
		} 
		dialogList.requestLayout();
	}
	
	private class UsefulAddrAdapter extends BaseAdapter
	{
		public UsefulAddrAdapter() {
		}

		/**
		 * One row per entry in vPois.
		 */
		public int getCount() {
			return vPois.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) { 
			
			ViewHolder holder;
			POIObject mPoi = vPois.elementAt(position);
			if ( convertView == null ){
				convertView = UsefulAddrManagerActivity.this.mMainInflater.inflate(R.layout.list_item_usefuladdr, null);
				holder = new ViewHolder();
				holder.item_tv_title = (TextView)convertView.findViewById(R.id.list_item_tv_usefuladdr_name);
                holder.item_address = (TextView)convertView.findViewById(R.id.list_item_tv_usefuladdr_address);
                holder.item_btn_route = (ImageView)convertView.findViewById(R.id.list_item_btn_usefuladdr_route);
                holder.item_btn_guide = (ImageView)convertView.findViewById(R.id.list_item_btn_guide);
                convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// Cleared first because a recycled view may still show a previous row's address.
			holder.item_address.setText("");
			holder.item_btn_route.setImageResource(icons[position]); 
			String name ;
			if(mPoi != null && mPoi.getName() != null) {
				name = mPoi.getName();
			}else {
				name = "";
			}
			// Same title rule as showEditDialog.
			if(Configs.SETTINGS_LANGUAGE_TYPE == 0) {
				holder.item_tv_title.setText(name);
			}else{
				
				holder.item_tv_title.setText(i18nItem[position]);   // 输入提示
				switch(position) {
					case 2:
					case 3:
					case 4:
						if(!contains(name, i18nItemCn)) {
							holder.item_tv_title.setText(name);
						}
						break;
				}
			}
			
			// Address text is shown only for entries with both coordinates set.
			boolean bHaveAddr = (mPoi != null && mPoi.getLon() != 0 && mPoi.getLat() != 0);
			if(bHaveAddr){ 
				String s = "";
				if(mPoi != null && mPoi.getAddress() != null) {
					s = mPoi.getAddress();
				}
				holder.item_address.setText(s);
			}
			
			// Copied into a final local so the click listener can read it.
			final boolean z = bHaveAddr; 
			holder.item_btn_guide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) { 
					// Rows 0 and 1 open the menu only with a saved point; other rows always do, so
					// they can be renamed while empty.
					if(z || (position != 0 && position != 1)) { 
						showOpsDialog(position);
					} else { 
						Toast.makeText(UsefulAddrManagerActivity.this, getString(R.string.dialog_message20), Toast.LENGTH_SHORT).show();
					}
				}
			});
			convertView.setId(position);
			return convertView;
		}
		
		/**
		 * Caches the row's child views on the convertView tag, so a recycled view skips the
		 * findViewById lookups.
		 */
		class ViewHolder{
			TextView item_tv_title;
			TextView item_address;
            ImageView item_btn_route;
            ImageView item_btn_guide;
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
		// MapbarExternal is notified in onResume here and in the matching onPause below.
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
