/*
 * Shows the user's sync panel, entries into the history and favorites pages, and a list of
 * often-used address slots read through FavoriteProviderUtil, with actions for each slot. initView
 * wires the layout and registers a login listener and a sync observer, each held in a static slot
 * so that only the newest view receives events. Sync callbacks are posted through a Handler into
 * checkSynchro, which draws the panel in a logged-out, running or idle state. A slot with
 * coordinates starts navigation when tapped; an empty slot opens a dialog for search, map picking,
 * renaming or deleting. setOptionViewEvent must be called before any search, map or navigation
 * action, because those send through mMainDataViewEvent.
 */
package com.ellaza.android.trybuynavi.option.view.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroCenterObserver;
import com.ellaza.android.mapbarmap.user.synchro.favorite.SynchroTaskAbs;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.OutCallActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.option.view.CustomListView;
import com.ellaza.android.trybuynavi.option.view.OptionMainTabViewEvent;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.view.AhdDialogView;
import com.ellaza.android.trybuynavi.route.view.iobject.IAhdDialog;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.user.action.UserAction;
import com.ellaza.android.trybuynavi.user.bean.UserInfoBean;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.user.model.UserEventCenter;
import com.ellaza.android.trybuynavi.user.model.UserListener;
import com.ellaza.android.trybuynavi.user.synchro.SynchroCenter;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Custom layout whose content is inflated from R.layout.option_main_data into itself, so every
 * child view below is looked up from this instance.
 */
@SuppressLint({"ResourceAsColor", "ResourceAsColor"})
public class OptionMainDataView extends LinearLayout {
	
	// Context passed at construction, used for dialogs, toasts, resources and the provider
	// queries.
	private Context mContext;
	// List position last passed to goToSearch or getPoiFromMap; being static and public, it is
	// shared by all instances and outlives this view.
	public static int selectedItem;
	
	private OnActionListener mOnActionListener;
	
	private OptionOftenAddressAdapter oftenAddressAdapter;
	
	// List bound to oftenAddressAdapter; its rows are built by OptionOftenAddressAdapter.getView.
	private CustomListView option_data_oftenaddress_list;
	// The same Vector instance is handed to the adapter, so set() on it followed by
	// notifyDataSetChanged updates the visible rows; updateOftenAddressData replaces it with a new
	// one.
	private Vector<POIObject> oftenAddressVector;
	
	// Drawable ids indexed by list position; getView leaves any row whose position is past this
	// array unbound.
	private int[] oftenAddressIcons;  //常用地址类型
	
	private View option_data_history_lay;
	private View option_data_myfavorite_lay;
	private View dataView;
	
	private OptionMainTabViewEvent mMainDataViewEvent;
	
	//同步
	private Button synButton;
	private ProgressBar synprogress;
	private TextView synMainText;
	private TextView synSubText;
	//用户同步模块
	private static SynchroObserver synchroObserver = null;
	private static LoginObserver loginObserver = null;
	// The observers this instance created, compared in onDetachedFromWindow so a view only
	// unregisters its own observer and never a newer view's.
	private SynchroObserver mSynchroObserver;
	private LoginObserver mLoginObserver;
	private SharedPreferences mPreferences;
	private View ll_promot_offen;
	
	private RelativeLayout layout_user;
	
	// Preference key; its default of true keeps the tip visible until the tip itself is tapped.
	private String offen_shortcut = "offen_shortcut";
	
	

	public OptionMainDataView(Context context) {
		super(context);
		initView(context);
	}

	public OptionMainDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	// Runs from both constructors: inflates the layout, finds the views, draws the sync panel,
	// takes over the static observer slots, then loads the address list and the per-position
	// icons.
	private void initView(Context context) {
		mContext = context;
		dataView = LayoutInflater.from(context).inflate(R.layout.option_main_data, this);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		option_data_history_lay = dataView.findViewById(R.id.option_data_history_lay);
		option_data_myfavorite_lay = dataView.findViewById(R.id.option_data_myfavorite_lay);
		option_data_oftenaddress_list = (CustomListView) dataView.findViewById(R.id.option_data_oftenaddress_list);

    	//同步
    	synButton = (Button)dataView.findViewById(R.id.option_data_synchronization_button);
    	synMainText = (TextView)dataView.findViewById(R.id.option_data_synchronization_main_text);
    	synSubText = (TextView)dataView.findViewById(R.id.option_data_synchronization_sub_text);
    	synprogress = (ProgressBar) findViewById(R.id.option_data_synchronization_progrss);
    	layout_user = (RelativeLayout) findViewById(R.id.option_data_synchronization_layout);
    	synButton.setOnClickListener(new SynchroOnClickListener());
    	
    	ll_promot_offen = dataView.findViewById(R.id.ll_promot_offen);
    	// a tip once closed (its tap stores offen_shortcut false) stays closed
    	if (!mPreferences.getBoolean(offen_shortcut, true)) {
    		ll_promot_offen.setVisibility(View.GONE);
    	}
    	
    	//初始化同步按钮
    	checkSynchro(0);
		//监听登陆
 		if (loginObserver != null){
 			UserEventCenter.removeListener(loginObserver);
 		}
 		loginObserver = new LoginObserver();
 		mLoginObserver = loginObserver;
 		UserEventCenter.addListener(loginObserver);
 		//监听同步
 		SynchroCenter sc = SynchroCenter.getInstance();
 		if (synchroObserver != null) {
 			sc.unregisterObservable(synchroObserver);
 		}
 		synchroObserver = new SynchroObserver();
 		mSynchroObserver = synchroObserver;
 		sc.registerObservable(synchroObserver);
 		
 		ll_promot_offen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_promot_offen.setVisibility(View.GONE);
				if (mPreferences!=null) {
					mPreferences.edit().putBoolean(offen_shortcut, false)
							.commit();
				}
			}
		});
		
		option_data_history_lay.setOnClickListener(clickListener);
		option_data_myfavorite_lay.setOnClickListener(clickListener);

		oftenAddressVector = FavoriteProviderUtil.queryOfenAddresses(context, false);
		
		// Each entry's resource id is copied into a plain int array (0 for an entry with no
		// resource) so the TypedArray can be recycled right away.
		TypedArray arrIcons = context.getResources().obtainTypedArray(R.array.useful_address_list_icon);
		oftenAddressIcons = new int[arrIcons.length()];
		for (int i = 0; i < arrIcons.length(); i ++) {
			oftenAddressIcons[i] = arrIcons.getResourceId(i, 0);
		}
		arrIcons.recycle();
		
		oftenAddressAdapter = new OptionOftenAddressAdapter(context, oftenAddressVector);
		option_data_oftenaddress_list.setAdapter(oftenAddressAdapter);
	    option_data_oftenaddress_list.setOnItemClickListener(naviListener);
	    
	    
	    // The user area does nothing but toast while a sync runs; otherwise it pushes one of two
	    // UserAction action types, chosen by UserCenter.LoginResult.isSuccess.
	    layout_user.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SynchroCenter.getInstance().isRunning()) {
					Toast.makeText(mContext, "正在同步数据，请稍后", Toast.LENGTH_SHORT).show();
				} else {
					if(UserCenter.LoginResult.isSuccess) {
						ViewPara vp = new ViewPara();
						vp.setActionType(327713);
						NaviManager.getNaviManager().getMapViewEvent().sendActionAndPushHistory(vp, UserAction.class);
					}  else {
						ViewPara vp = new ViewPara();
						vp.setActionType(4096);
						NaviManager.getNaviManager().getMapViewEvent().sendActionAndPushHistory(vp, UserAction.class);
					}
				}
			}
		});
		
	}
	
	
	// Sync button handler: without a network link it only shows a toast; a logged-in user starts a
	// sync and isSuccess is set true, so later taps on the user area take the logged-in branch;
	// otherwise it sends the same UserAction type as the user area's other branch.
	private class SynchroOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!NetInfoUtil.getInstance().isNetLinked()) {
				Toast.makeText(v.getContext(), R.string.net_alert_open, Toast.LENGTH_LONG).show();
				return;
			}
			
			if (UserCenter.isLogin()) {
				SynchroCenter sc = SynchroCenter.getInstance();
				sc.start();
				UserCenter.LoginResult.isSuccess=true;
			} else {
				ViewPara vp = new ViewPara();
				vp.setActionType(4096);
				NaviManager.getNaviManager().getMapViewEvent().sendActionAndPushHistory(vp, UserAction.class);
			}
			
		}
		
	}
	
	/**
	 * 对按钮状态进行检查并切换。
	 * 
	 * @param progress
	 *            0,1
	 */
	private void checkSynchro(double progress) {
		
		// Panel state machine: with no user info it shows the login prompt; while a sync runs it
		// shows the account and a progress bar set to progress × 100 (0.37 gives 37) and disables
		// the button; when idle it shows the last sync time and re-enables the button.
		UserInfoBean userInfo = UserCenter.getUserInfo();
		if (userInfo == null) {
			synButton.setBackgroundResource(R.drawable.option_maindata_userlogin_submit);
			synButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,	null);
			synMainText.setText("现在登录同步您的常用数据");
			synprogress.setVisibility(View.GONE);
			synSubText.setVisibility(View.GONE);
			synButton.setClickable(true);
			synButton.setText("登录");
			return;
		}
		
		// Every case below this point has a user, so they share the logged-in button background.
		synButton.setBackgroundResource(R.drawable.btn_datastore_bottom);
		
		if (SynchroCenter.getInstance().isRunning()) { // 同步中
			synButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			synMainText.setText(userInfo.getAccount());
			synSubText.setVisibility(View.GONE);
			synprogress.setVisibility(View.VISIBLE);
			synprogress.setProgress((int)(progress * 100));
			synButton.setClickable(false);
			synButton.setText("同步中");
		} else { // 未同步中
			synButton.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.option_data_synchronization), null, null, null);
			long loadUserSynchroTime = UserInfoStorage.loadUserSynchroTime();
			// A stored time of 0 means no sync yet and is shown as "无"; any other value is
			// formatted as local date and time.
			String s = loadUserSynchroTime == 0 ? "无" : new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(new Date(loadUserSynchroTime));
			synMainText.setText(userInfo.getAccount());
			synprogress.setVisibility(View.GONE);
			synSubText.setText("上次同步时间：" + s);
			synSubText.setVisibility(View.VISIBLE);
			synButton.setClickable(true);
			synButton.setText("同步");
		}
	}
	
	// Login and logout both redraw the panel with zero progress; checkSynchro itself reads the new
	// user state.
	public class LoginObserver extends UserListener {

		@Override
		public void onLogin(UserInfoBean user) {
			checkSynchro(0);
		}

		@Override
		public void onLogout(UserInfoBean user) {
			checkSynchro(0);
		}
	}
	
	// Receives progress and completion from SynchroCenter; the Handler is bound to the looper of
	// the thread that constructs the observer, which is the thread that builds or attaches this
	// view, and each view update is posted there.
	private final class SynchroObserver extends SynchroCenterObserver {
		
		private Handler handler = new Handler();

		/**
		 * Posts each progress value so checkSynchro runs on the handler's thread, not the
		 * caller's.
		 */
		@Override
		public void progress(final double progress) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					checkSynchro(progress);
				}
			});
		}

		/**
		 * The outcome code picks the follow-up: 0 reloads the slots from the provider; 1 shows the
		 * count-limit dialog if this view is on screen, otherwise records the overflow through
		 * markSynchroOverflow; any other code changes nothing.
		 */
		@Override
		public void complete(List<SynchroTaskAbs> synchroTaskList) {
			int finalOutcomeCode = finalOutcomeCode(synchroTaskList);
			switch (finalOutcomeCode) {
				case 0:
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateOftenAddressData(FavoriteProviderUtil.queryOfenAddresses(mContext, false));
						}
					});
					break;
				case 1:
					// isShown is read on the calling thread, before anything is posted.
					boolean shown = isShown();
					if (shown) {
						dailg(mContext, handler);
					} else {
						UserInfoStorage.markSynchroOverflow();
					}
					break;
				default:
					break;
			}
			
			// Posted after any reload above, so on every outcome the panel returns to its idle
			// state last.
			handler.post(new Runnable() {
				@Override
				public void run() {
					checkSynchro(0);
				}
			});
		}
	}

	// Posts a one-button dialog stating the favorite count limit loaded from UserInfoStorage;
	// static, so it needs only a context and a handler.
	public static void dailg(final Context context, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				// show() comes before setContentView because AlertDialog installs its own content
				// when first shown, which would replace a layout set earlier.
				dialog.show();
				dialog.setContentView(R.layout.navi_dialog_delete);
				TextView titleView = (TextView) dialog.findViewById(R.id.route_dialog_title);
				TextView msgView = (TextView) dialog.findViewById(R.id.tv_txt1);
				View confirmButton = dialog.findViewById(R.id.route_dialog_confirm);
				View cancelButton = dialog.findViewById(R.id.route_dialog_cancel);
				titleView.setText("同步失败");
				int favoriteSynchroCountLimit = UserInfoStorage.loadSynchroCountLimit("userSharedPreferencesSynchroFavoriteCountLimit");
				msgView.setText("我们现在只支持收藏" + favoriteSynchroCountLimit+ "条数据，请删除部分数据后再同步");
				cancelButton.setVisibility(View.GONE);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
	}
	

		
	// Re-registers any observer that onDetachedFromWindow cleared, then redraws, since login or
	// sync state may have changed while nothing was listening.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		boolean reRegistered = false;
		if (loginObserver == null) {
			loginObserver = new LoginObserver();
			mLoginObserver = loginObserver;
			UserEventCenter.addListener(loginObserver);
			reRegistered = true;
		}
		if (synchroObserver == null) {
			synchroObserver = new SynchroObserver();
			mSynchroObserver = synchroObserver;
			SynchroCenter.getInstance().registerObservable(synchroObserver);
			reRegistered = true;
		}
		if (reRegistered) {
			checkSynchro(0);
		}
	}

	// Clears a static slot only while it still holds this instance's observer; if a newer view has
	// taken the slot, that view keeps its registration.
	@Override
	protected void onDetachedFromWindow() {
		if (loginObserver != null && loginObserver == mLoginObserver) {
			UserEventCenter.removeListener(loginObserver);
			loginObserver = null;
		}
		if (synchroObserver != null && synchroObserver == mSynchroObserver) {
			SynchroCenter.getInstance().unregisterObservable(synchroObserver);
			synchroObserver = null;
		}
		super.onDetachedFromWindow();
	}

	// Shared by the history and favorites entries; both are ignored until setOnActionListener has
	// supplied a listener.
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == null || mOnActionListener == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.option_data_myfavorite_lay:
				mOnActionListener.goToFavoriteDataView();
				break;
			case R.id.option_data_history_lay:
				mOnActionListener.goToHistoryDataView();
				break;
			}
			dataView.refreshDrawableState();
		}
	};
	
	// The tag is the row's POIObject, set by getView only on rows that have coordinates; a missing
	// object or empty slot name shows the failure toast instead of adding a shortcut.
	OnClickListener addShortListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			POIObject poiObj = (POIObject) v.getTag();
			if (poiObj != null && !StringUtil.isNull(poiObj.getOftenAddressName()) ) {
				addShortCut(poiObj.getOftenAddressName(), 1);
			} else {
				showToast(mContext, mContext.getResources().getString(R.string.navi_shortcut_fail));

			}
		}
	};
	
	// Reads the {POIObject, position} tag that getView stores on the detail icon and opens the
	// operation dialog for that position.
	OnClickListener editListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object[] viewObje = (Object[]) v.getTag();
			POIObject poiObj = (POIObject) viewObje[0];
			int position = (Integer) viewObje[1];
			boolean bHaveAddr = false;
			if (poiObj != null && poiObj.getLon() != -1 && poiObj.getLon() != -1 ) {
				bHaveAddr = true;
			}
			String poioiAddress = null;
			if (poiObj != null && poiObj.getAddress() != null) {
				poioiAddress = poiObj.getAddress();
			}
			showOftenAddressOperatorDialog(position, bHaveAddr);
		}
	};
	
	// A slot with coordinates starts navigation straight away; one without opens the operation
	// dialog so it can be filled in.
	AdapterView.OnItemClickListener naviListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			ListView listView = (ListView)adapterView;
			POIObject poiObj = (POIObject)listView.getAdapter().getItem(position);
			
			// Hides any pending message from the shared toast before leaving for another screen or
			// dialog.
			if (unDeleteToast != null) {
				unDeleteToast.cancel();
			}
			
			boolean bHaveAddr = false;
			// A longitude of -1 marks a slot with no place set.
			if (poiObj != null && poiObj.getLon() != -1 && poiObj.getLon() != -1 ) {
				bHaveAddr = true;
			}
			if (bHaveAddr) {
				startNavigation(position);
			} else {
				showOftenAddressOperatorDialog(position, bHaveAddr);
				String poioiAddress = null;
				if (poiObj != null && poiObj.getAddress() != null) {
					poioiAddress = poiObj.getAddress();
				} 
			}
		}
	};
	
    // Caches one row's child views; stored as the row's tag so recycled rows skip findViewById.
    class ViewHolder {
    	ImageView imageType;
    	TextView imgNavi;
    	ImageView imgDetail;
    	TextView text1;
    	TextView text2;
    }
	
    
    /**
	 * 添加快捷方式
	 * 
	 * @param name
	 */
	private void addShortCut(String name, int flag) {
		// Builds an intent for OutCallActivity carrying the slot name and flag, and wraps it in
		// the launcher's INSTALL_SHORTCUT broadcast; the success toast appears once the broadcast
		// is sent, and any exception shows the failure toast.
		try {
			
			// 导航
			Intent intent = new Intent(mContext, OutCallActivity.class);
			intent.setAction("com.ellaza.android.trybuynavi.navishortcut");
			intent.putExtra("name", name);
			intent.putExtra("flag", flag);
			
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra("android.intent.extra.shortcut.NAME",
					name.trim() + mContext.getResources().getString(R.string.navi_shortcut_name));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			shortcutIntent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(mContext,
							R.drawable.shortcut_icon));
			// The "duplicate" extra set false asks the launcher not to add a second copy of a
			// shortcut with the same label.
			shortcutIntent.putExtra("duplicate", false);
			mContext.sendBroadcast(shortcutIntent);

			Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_navi_shortcut),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			showToast(mContext, mContext.getResources().getString(R.string.navi_shortcut_fail));
			e.printStackTrace();
		}
	
	}
	
	// Menu for slot opId, which must be a valid index into oftenAddressVector; the title is the
	// slot name; rename is hidden for positions 0 and 1; delete is greyed out and gets no listener
	// while the slot's place name is null or empty.
	@SuppressLint({"ResourceAsColor", "ResourceAsColor"})
	private void showOftenAddressOperatorDialog(final int opId, boolean bHaveAddr) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		
		dialog.setContentView(R.layout.option_maindata_edit_dialog);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.route_dialog_title);
		dialogTitle.setText(oftenAddressVector.get(opId).getOftenAddressName());
		
		TextView search = (TextView) dialog.findViewById(R.id.option_dialog_search);
		TextView map = (TextView) dialog.findViewById(R.id.option_dialog_map);
		TextView rename = (TextView) dialog.findViewById(R.id.option_dialog_rename);
		TextView delete = (TextView) dialog.findViewById(R.id.option_dialog_delete);
		TextView cancel = (TextView) dialog.findViewById(R.id.option_dialog_cancel);
		
		View renameLine = dialog.findViewById(R.id.option_rename_line);
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSearch(opId);
				dialog.dismiss();
			}
		});
			
		map.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPoiFromMap(opId);
				dialog.dismiss();
			}
		});
		
		
		if (opId == 0 || opId == 1) {
			rename.setVisibility(View.GONE);
			renameLine.setVisibility(View.GONE);
		} else {
			renameLine.setVisibility(View.VISIBLE);
			rename.setVisibility(View.VISIBLE);
			rename.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRenameDialog(opId);
					dialog.cancel();
				}
			});
		}
		
		String poiName = oftenAddressVector.get(opId).getName();
		if (poiName == null || poiName.equals("")) { //删除按钮不能点击
			delete.setTextColor(mContext.getResources().getColor(R.color.gray_bg));
		} else {
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateOfenAddress(opId);
					dialog.cancel();	
				}
			});
		}
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	// Rename dialog with the current slot name as hint; requestFeature is called before
	// setContentView because a window feature can only be requested before content is added.
	private void showRenameDialog(final int opId) {
		
		View modeView = LayoutInflater.from(mContext).inflate(R.layout.option_oftenadress_rename_dialog, null);
		final EditText searchKey = (EditText) modeView.findViewById(R.id.option_oftenaddress_rename);
		
		final String poiName =  oftenAddressVector.get(opId).getOftenAddressName();
		searchKey.setHint(poiName);
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The slot's trench value is captured here because the rename is stored by that value, not
		// by list position.
		final int oftenAddressType = oftenAddressVector.get(opId).getOftenAddressTrench();
		dialog.setContentView(modeView);
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchKey, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All spaces are stripped, so "  " counts as empty; a name equal to the current
				// one is rejected, and the dialog closes only when renameOfenAddress returns true,
				// so the user can retry after a duplicate-name result.
				String newName = searchKey.getText().toString().replaceAll(" ", "");
				if (newName == null || newName.equals("")) {
					showToast(mContext, "输入的名字不能为空");
				} else if (newName.equals(poiName)) {
					showToast(mContext, "输入的名字重复");
				} else {
					if (renameOfenAddress(opId, oftenAddressType, newName)) {
						dialog.cancel();
					}
				}
			}
		});
		
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	
	// Clears slot opId in the provider using the 1-based id opId + 1 (position 2 clears id 3); on
	// result 0 the entry is replaced by a blank POIObject that keeps the slot name and trench, so
	// the row remains but shows no place.
	private void updateOfenAddress(int opId) {
		String oftenAddressName = oftenAddressVector.get(opId).getOftenAddressName();
		int deleResult = FavoriteProviderUtil.erasureOftenAddress(mContext, opId + 1);
		if (deleResult == 0) {
			showToast(mContext, "删除成功");
			POIObject newObj = new POIObject();
			newObj.setCustomName(oftenAddressName);
			newObj.oftenAddressTrench = opId + 1;
			oftenAddressVector.set(opId, newObj);
			oftenAddressAdapter.notifyDataSetChanged();
		} else {
			showToast(mContext, "删除失败");
		}
	}
	
	// One toast shared by all instances, so each new message replaces the current one instead of
	// queuing behind it.
	private static Toast unDeleteToast;
	
	public void showToast(Context context, String message) {
		if (unDeleteToast != null) {
			unDeleteToast.setText(message);
			unDeleteToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			// Built on the application context because the static field outlives any single view.
			unDeleteToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}
		unDeleteToast.show();
	}
	
	
	// Renames by trench type; provider result 0 updates the cached entry in place and refreshes
	// the list, 1 reports a duplicate name, and anything else a failure; returns true only for 0.
	private boolean renameOfenAddress(int opId, int oftenAddressType, String newName) {
		boolean isUpdate = false;
		int renameResult = FavoriteProviderUtil.renameOftenAddress(mContext, oftenAddressType, newName);
		if (renameResult == 0) {
			showToast(mContext, "更新成功");
			POIObject newObj = oftenAddressVector.get(opId);
			newObj.setCustomName(newName);
			oftenAddressVector.set(opId, newObj);
			oftenAddressAdapter.notifyDataSetChanged();
			isUpdate = true;
		} else if (1 == renameResult) {
			showToast(mContext, "名字重复，请重新设置");
		} else {
			showToast(mContext, "更新失败");
		}
		return isUpdate;
	}
	
	// Two-choice list dialog: item 0 goes to search and item 1 to map picking for itemId, and any
	// choice dismisses it.
	private void showSetOftenAddressDialog(final int itemId) {
		final AhdDialogView adv = new AhdDialogView(mContext);
		adv.setType(IAhdDialog.DialogType.SAMPLE_ONE);
		adv.setTitle(R.string.more);
		final String[] listData = mContext.getResources().getStringArray(R.array.oftenaddress_dialog_list);
		adv.setListDate(listData);
		
		adv.addClickListener(R.id.route_dialog_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				adv.cancel();
			}
		});
		
		adv.setListItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				switch (position) {
				case 0:
					goToSearch(itemId);
					break;
				case 1:
					getPoiFromMap(itemId);
					break; 
				}
				adv.dismiss();
			}
		});
		
	}
	
	// Pushes a SearchAction through mMainDataViewEvent, then records itemId in selectedItem.
	private void goToSearch(int itemId) {
		ViewPara para = new ViewPara();
		para.actionType = 10001;
		para.arg1 = 4001;
		mMainDataViewEvent.sendActionAndPushHistory(para, SearchAction.class);
		selectedItem = itemId;
	}
	
	// Reports a pause to MapbarExternal under the given page name, turns track mode off and pushes
	// a MapAction, then records the slot position in selectedItem.
	protected void getPoiFromMap(int aViewId) { 
		MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.OftenAddressActivity");
		ViewPara vp = new ViewPara();
		vp.setActionType(1007);
		((NaviApplication)mContext.getApplicationContext()).setTrackMode(false);
		mMainDataViewEvent.sendActionAndPushHistory(vp, MapAction.class);
		selectedItem = aViewId;
	}
	
	// Sends a MapAction whose object is a two-element array: the application's current-position
	// POI first, then the chosen slot, with track mode turned off before sending.
	private void startNavigation(final int itemId) {
		if (unDeleteToast != null) {
			unDeleteToast.cancel();
		}
		ViewPara vp = new ViewPara();
		vp.setActionType(1073742825); 
		vp.arg1 = 1002;
		vp.arg2 = 3001;
		NaviApplication app = (NaviApplication) mContext.getApplicationContext();
		POIObject[] pois = new POIObject[] { app.getMyPosPoi(),
				oftenAddressVector.get(itemId) };
		vp.setObj(pois); 
		
		((NaviApplication)mContext.getApplicationContext()).setTrackMode(false);
		mMainDataViewEvent.sendActionAndPushHistory(vp, MapAction.class); 
		MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.OftenAddressActivity");

	}
	
	
	// Receives the history and favorites taps; may stay null, in which case those taps do nothing.
	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}
	
	public OnActionListener getOnActionListener() {
		return mOnActionListener;
	}
   
	public interface OnActionListener {
		/**进入收藏数据页面
		 * 
		 */
		void goToFavoriteDataView();
		/**
		 * 进入历史数据页面
		 */
		void goToHistoryDataView();
	}
	
	public void setOptionViewEvent(OptionMainTabViewEvent event) {
		mMainDataViewEvent = event;
	}
	
	// Returns the live Vector, so changes made by a caller show up in the list after the adapter
	// is notified.
	public Vector<POIObject>  getAddressList() {
		return oftenAddressVector;
	}
	
	public OptionOftenAddressAdapter getMainDataAdapter() {
		return oftenAddressAdapter;
	}
	
	// Adapter over one address Vector; setApaterData swaps the Vector without notifying, so a
	// caller must call notifyDataSetChanged afterwards.
	public class OptionOftenAddressAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private Vector<POIObject> allFavoriteData;

		public OptionOftenAddressAdapter(Context context, Vector<POIObject> allFavoriteData) {
			this.allFavoriteData = allFavoriteData;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} 
		
		public void setApaterData(Vector<POIObject> data) {
			this.allFavoriteData = data;
		}
		@Override
		public int getCount() { 
			return allFavoriteData.size();
		}

		@Override
		public Object getItem(int position) {
			return allFavoriteData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder; the shortcut and detail listeners are attached once
		 * when a row is inflated, and only their tags are updated on each later bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.option_oftenaddress_listitem, parent, false);
				holder = new ViewHolder();
				holder.imageType = (ImageView) convertView.findViewById(R.id.oftenaddress_type_image);
				holder.text1 = (TextView) convertView.findViewById(R.id.oftenaddress_name_id);
				holder.text2 = (TextView) convertView.findViewById(R.id.oftenddress_detail_id);
				holder.imgNavi = (TextView) convertView.findViewById(R.id.oftenaddress_navi_image);
				holder.imgNavi.setOnClickListener(addShortListener);
				holder.imgDetail = (ImageView) convertView.findViewById(R.id.oftenaddress_operator_detail);
				holder.imgDetail.setOnClickListener(editListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			String firstLineText = null;
			String secondLineText = null;
			Object[] tag = null;
			
			// Positions past either the data or the icon array leave the row as it was inflated or
			// last bound.
			if(allFavoriteData == null || (position >= allFavoriteData.size() || position >= oftenAddressIcons.length) ){
				return convertView;
			}else{
				POIObject poiObj = allFavoriteData.get(position);				//基本信息
				holder.imageType.setImageResource(oftenAddressIcons[position]);  //常用地址类型
				
				firstLineText = poiObj.getOftenAddressName();
				boolean bHaveAddr = false;
				if (poiObj != null && poiObj.getLon() != -1 && poiObj.getLon() != -1 ) {
					bHaveAddr = true;
				}
				String poioiAddress = poiObj.getAddress();
				// With coordinates, the second line is the place name, plus " 地址:" and the address
				// when one is present (name "A", address "B" gives "A 地址:B"); the shortcut button
				// is enabled and tagged with this slot.
				if (bHaveAddr) {
					holder.text2.setVisibility(View.VISIBLE);
					if (StringUtil.isNull(poioiAddress)) {
						secondLineText = poiObj.getName();
						holder.text2.setText(secondLineText);
					} else {
						secondLineText = poiObj.getName() + " 地址:" + poioiAddress;
						holder.text2.setText(secondLineText);	
					}
					
					holder.imgNavi.setTag(poiObj);
					holder.imgNavi.setEnabled(true);
					holder.imgNavi.setClickable(true);
				} else {
					// Without coordinates the detail line is hidden and the shortcut button is
					// disabled.
					holder.text2.setVisibility(View.GONE);
					holder.imgNavi.setClickable(false);
					holder.imgNavi.setFocusable(false);
					holder.imgNavi.setEnabled(false);
				}
				holder.text1.setText(firstLineText);
				
				// The detail icon carries both the object and its position, which editListener
				// reads back.
				tag = new Object[] { poiObj, position };
				holder.imgDetail.setTag(tag);
			} 
			return convertView;
		}

	}
	
	
	// Called on sync completion with a fresh query; clears the old Vector, which the old adapter
	// also holds, then binds a new adapter over the new Vector and re-attaches the item click
	// listener.
	public void updateOftenAddressData(Vector<POIObject> refreshDataVector) {
		if (oftenAddressVector != null && oftenAddressVector.size() > 0) {
			oftenAddressVector.clear();
		}
		
		this.oftenAddressVector = refreshDataVector;
		oftenAddressAdapter = new OptionOftenAddressAdapter(mContext, oftenAddressVector);
		option_data_oftenaddress_list.setAdapter(oftenAddressAdapter);
	    option_data_oftenaddress_list.setOnItemClickListener(naviListener);
	    oftenAddressAdapter.notifyDataSetChanged();
	}
	
	
	
}
