/*
 * Builds a guide panel shown over the map. On construction it inflates two guide layouts, adds one
 * of them according to a launch counter kept in the default SharedPreferences under "SHOW", and
 * advances that counter. The counter also decides whether the inner guide is hidden at once and
 * sets the shared flag Config.isQhFive, which setVisibility then keeps in step with the panel's
 * visibility. Button clicks hide the panel and may start another activity, the OBD app, or the
 * package install through DownLoadQhUtil. An optional listener hears when the panel becomes GONE.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.util.DownLoadQhUtil;
import com.ellaza.android.trybuynavi.pnd.view.PndViewActivity;
import com.ellaza.android.trybuynavi.util.Config;
import com.qihoo360.mobilesafe.service.QihooServiceUtils;

public class QhGuideView extends LinearLayout implements View.OnClickListener {
	private ImageView installQhView;
	/*安装360界面 点此安装*/
	private ImageView installQhOpen;
	private ImageView installQhClose;
	private ImageView obdOpen;
	private ImageView obdClose;
	private ImageView pnd_open, pnd_close;
	private RelativeLayout layout;
	private View qHGudieView, pndView;
	/**
	 * Decides what the btn_install_qh button does: true hides the panel, false reveals the install
	 * layout. It becomes false only when the service reports uninstalled and DownLoadQhUtil says
	 * the package is downloaded.
	 */
	private boolean isInstall = true;
	SharedPreferences setting;
	/**
	 * Set when the counter has run out at construction. From then on, setVisibility no longer
	 * tells the listener.
	 */
	private boolean isInitFive = false;
	private Context mContext;
	private OnVisibilityChangedListener mVisibilityListener;
	private MapViewEvent mapViewEvent;
	
	public QhGuideView(Context context) {
		super(context);
		initView(context);
	}

	public QhGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QhGuideView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		setting = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		qHGudieView = LayoutInflater.from(mContext).inflate(
				R.layout.qh_install_guide, null);
		installQhView = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_qh);
		installQhOpen = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_qh_open);
		installQhClose = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_qh_close);
		obdOpen = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_obd_open);
		obdClose = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_obd_close);
		installQhView.setOnClickListener(this);
		installQhOpen.setOnClickListener(this);
		installQhClose.setOnClickListener(this);
		obdClose.setOnClickListener(this);
		obdOpen.setOnClickListener(this);
		pndView = LayoutInflater.from(mContext).inflate(
				R.layout.pnd_install_guide_install, null);
		pnd_open = (ImageView) pndView
				.findViewById(R.id.btn_install_pnd_open);
		pnd_close = (ImageView) pndView
				.findViewById(R.id.btn_install_pnd_close);
		pnd_open.setOnClickListener(this);
		pnd_close.setOnClickListener(this);
		layout = (RelativeLayout) qHGudieView
				.findViewById(R.id.layout_qihu_install);
		setVisibility(VISIBLE);
		// The counter is read here before isShowInstll advances it, so the choice uses the
		// previous launch's value. For example, on the first launch the key is missing, -1 is
		// below 9, and pndView is added. From a stored 9 onward, qHGudieView is added instead.
		if (setting.getInt("SHOW", -1) >= 9) {
			addView(qHGudieView);
		} else {
			addView(pndView);
		}

		// While the counter is still running, the service status decides isInstall. A status that
		// matches none of these branches leaves isInstall at its default of true.
		if (!isShowInstll()) {
			Config.isQhFive = false;
			// 获取服务状态
			QihooServiceUtils.QihooServiceStatus qihooServiceStatus = QihooServiceUtils.getQihooServiceStatus(mContext);
			// 处理返回值
			if (QihooServiceUtils.QihooServiceStatus.SUPPORT == qihooServiceStatus) {
				isInstall = true;
			} else if (QihooServiceUtils.QihooServiceStatus.UNSUPPORT == qihooServiceStatus) {
				isInstall = true;
			} else if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooServiceStatus
					&& DownLoadQhUtil.isDownloadQihu()) {
				isInstall = false;
			} else if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooServiceStatus
					&& !DownLoadQhUtil.isDownloadQihu()) {
				isInstall = true;
			}
		} else {
			
			// Once the counter has run out, the inner guide is hidden at once while this outer
			// panel, set VISIBLE above, stays visible. isInitFive silences the listener for the
			// rest of this view's lifetime.
			Config.isQhFive = true;
			isInitFive = true;
			qHGudieView.setVisibility(GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Every branch hides the panel except btn_install_qh with isInstall false, which only
		// shows the inner install layout.
		switch (v.getId()) {
		case R.id.btn_install_pnd_open:
			setVisibility(GONE);
			break;
		case R.id.btn_install_pnd_close:
			// Hiding comes first, so Config.isQhFive is set and the listener hears GONE before
			// PndViewActivity starts.
			setVisibility(GONE);
			Intent intent = new Intent();
			intent.setClass(mContext, PndViewActivity.class);
			mContext.startActivity(intent);
			break;


		case R.id.btn_install_qh:
			if (isInstall) {
				setVisibility(GONE);
			} else {
				layout.setVisibility(VISIBLE);
			}
			break;
		case R.id.btn_install_obd_open:
			setVisibility(GONE);
			goObdApp();
			
			break;
		case R.id.btn_install_obd_close:
			
			setVisibility(GONE);
			break;

		case R.id.btn_install_qh_open:
			DownLoadQhUtil.installApk(mContext);
			setVisibility(GONE);
			break;
		case R.id.btn_install_qh_close:
			setVisibility(GONE);

			break;
		}
	}
	
	/**
	 * Looks up the installed package. If it is absent, NameNotFoundException leaves packageInfo
	 * null and install() starts Activity_Guide. Otherwise the major version is the first character
	 * of versionName: "2.1.0" gives 2 and the newer entry point, while "1.8" gives 1 and the older
	 * guide entry.
	 */
	public void goObdApp() {
	    PackageInfo packageInfo = null;
	    try {
	      packageInfo = mContext.getPackageManager().getPackageInfo ("com.ellaza.obd",0);


	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    if (packageInfo == null) {
	      install();
	    } else {
	      // 2.x 及以上版本使用新的入口
	      int num = Integer.valueOf(packageInfo.versionName.substring(0, 1));
	      if(num>=2){
	          callObd2d();
	      }else{
	          callObd();
	      }
	    }
	  }
	private void callObd2d() {
	    Intent mIntent = new Intent();
	    ComponentName comp = new ComponentName("com.ellaza.obd", "com.ellaza.android.obd.MainActivity");
	    mIntent.setComponent(comp);
	   // FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an Activity context,
	   // and it runs the other app in a task of its own.
	   mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mContext.startActivity(mIntent);
	  }
	  private void callObd() {
	    Intent mIntent = new Intent();
	    ComponentName comp = new ComponentName("com.ellaza.obd", "com.ellaza.obd.Activity_Guide");
	    mIntent.setComponent(comp);
	    // The older entry is addressed both by its component name and by this action string.
	    mIntent.setAction("com.ellaza.obd.Activity_Guide");
	   mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mContext.startActivity(mIntent);
	  }
	  private void install() {
		    Intent intent = new Intent();

		    intent.setClass(mContext, Activity_Guide.class);
		    mContext.startActivity(intent);
		  }


	public interface OnVisibilityChangedListener {
		public void onVisibilityChanged(View v, int newVisibility);
	}

	/**
	 * Register a callback to be invoked when this view is hidden.
	 * 
	 * @param listener
	 */
	public void setOnVisibilityChangedListener(
			OnVisibilityChangedListener listener) {
		this.mVisibilityListener = listener;
	}

	public OnVisibilityChangedListener getOnVisibleChangedListener() {
		return this.mVisibilityListener;
	}

	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The listener hears only GONE, never INVISIBLE, and not at all once isInitFive is set. It
		// hears it while Config.isQhFive still says whether the guide was shown.
		if (getOnVisibleChangedListener() != null && visibility == View.GONE && !isInitFive) {
			getOnVisibleChangedListener().onVisibilityChanged(this, visibility);
		}
		// Config.isQhFive mirrors the panel: it is false only while the panel is VISIBLE, and true
		// for both GONE and INVISIBLE.
		if(visibility == View.VISIBLE){
			Config.isQhFive=false;
		}else{
			Config.isQhFive=true;
		}
	}

	/**
	 * Advances the stored "SHOW" counter by one per call, from -1 (key missing) up to 14,
	 * committing each step synchronously, and returns false while doing so. Once a stored value
	 * lies outside -1..13, it writes nothing and returns true. For example, a stored 13 becomes 14
	 * and the call returns false; the next call reads 14 and returns true, so the counter stays at
	 * 14.
	 */
	private boolean isShowInstll() {
		boolean flag = false;
		int lg = setting.getInt("SHOW", -1);

		if (lg == -1) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 0);
			edit.commit();
		} else if (lg == 0) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 1);
			edit.commit();
		} else if (lg == 1) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 2);
			edit.commit();
		} else if (lg == 2) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 3);
			edit.commit();
		} else if (lg == 3) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 4);
			edit.commit();
		} else if (lg == 4) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 5);
			edit.commit();
		} else if (lg == 5) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 6);
			edit.commit();
		} else if (lg == 6) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 7);
			edit.commit();
		} else if (lg == 7) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 8);
			edit.commit();
		} else if (lg == 8) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 9);
			edit.commit();
		} else if (lg == 9) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 10);
			edit.commit();
		} else if (lg == 10) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 11);
			edit.commit();
		} else if (lg == 11) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 12);
			edit.commit();
		} else if (lg == 12) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 13);
			edit.commit();
		} else if (lg == 13) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putInt("SHOW", 14);
			edit.commit();
		} else {
			flag = true;
		}
		return flag;
	}

	

}
