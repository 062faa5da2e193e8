/*
 * Overlay asking the user whether to download map data. It offers a phone download, a decline
 * button and a back arrow, and reports each choice to the statistics service. What declining or
 * going back does depends on the static LicenseCheckResult flags. Once the license check is
 * complete or try data is in use, the overlay either exits through MapViewEvent or, for an invalid
 * license, hides itself and refreshes the try-and-buy view. Before that point, it hides and reruns
 * the NaviStateInit checks. setVisibility is overridden so that a registered listener hears every
 * visibility change, including the ones this class makes itself. The class also holds a server
 * lookup that sets Config.isDownloadQh and a one-time guide dialog.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviStateInit;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class DataDownloadPrompt extends RelativeLayout implements View.OnClickListener{
		
	/**
	 * Preference key that the guide dialog sets to false when it is cancelled.
	 */
	private static final String FIRST_FRIEND_EVENT = "FIRST_FRIEND_EVENT";
	
	private View dataDownloadPromptView;
	private Context mContext;
	private TextView btn_mobile_down_data;
	private TextView btn_no_down_data;
	private ImageView iv_left;
	private String isQihuSwitch;
	private MapViewEvent mapViewEvent;

	
	public DataDownloadPrompt(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView(context);

	}
	
	public DataDownloadPrompt(Context context){
		super(context);
		intView(context);
		
	}

	private SharedPreferences mPreferences;
	private void intView(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
			// Inflated with no parent, so the root layout attributes from the XML are dropped, and
			// addView gives it default layout params.
			dataDownloadPromptView = LayoutInflater.from(mContext).inflate(R.layout.layout_data_download_prompt, null);
			btn_mobile_down_data = (TextView )dataDownloadPromptView.findViewById(R.id.btn_mobile_down_data);
			btn_mobile_down_data.setOnClickListener(this);
			btn_no_down_data = (TextView )dataDownloadPromptView.findViewById(R.id.btn_no_down_data);
			btn_no_down_data.setOnClickListener(this);
			iv_left = (ImageView) dataDownloadPromptView.findViewById(R.id.iv_left);
			iv_left.setOnClickListener(this);
			addView(dataDownloadPromptView);

	}	  
	
	/**
	 * Posts to uri with caching and gzip turned off; the callback writes the result into the
	 * static Config.isDownloadQh.
	 */
	private void getJsonFromServer(String uri,Context context) {

		HttpHandler http = new MapHttpHandler(context);
		http.setRequest(uri, HttpHandler.HttpRequestType.POST);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
	
			@Override
			public void onResponse(int responseCode, String message, byte[] data) {

				if (responseCode == HttpURLConnection.HTTP_OK && data != null) {
					
					String httpResult = null;
					try {
						httpResult = new String(data, "UTF-8").trim();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Only the text between the first and second colons is used. For example,
					// {"s":"0"} gives "0"} as s[1]; splitting that on quotes gives "0", so
					// isDownloadQh becomes true. The value "1" gives false, and any other value
					// leaves the flag unchanged.
					String[] s = httpResult.split(":");
					if(s.length>1){
						isQihuSwitch = s[1].split("\"")[1];
						if(isQihuSwitch.trim().equals("0")){
							Config.isDownloadQh = true;
						}else if(isQihuSwitch.trim().equals("1")){
							Config.isDownloadQh = false;
						}
					}
					
				}
				else {
					// A non-200 response, or no body, defaults to true.
					Config.isDownloadQh = true;
				}
			}
			
		});
		http.execute();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			
			// Once the check is complete or try data is active: an invalid license hides the
			// overlay and refreshes the try-and-buy view, and a valid one exits.
			if(LicenseCheckResult.checkLicense_complete||LicenseCheckResult.NaviDataState_TryData){
			if(!LicenseCheckResult.isLicenseValidate){
				if(mapViewEvent != null){
					setVisibility(View.GONE);
					mapViewEvent.tryandbuyViewupDate();

				}else {
					mapViewEvent.exit();
				}
			}else {
				if(mapViewEvent != null){
					mapViewEvent.exit();
				}
			}}else{
				// Before the license check finishes, the overlay hides and the startup checks run
				// again.
				setVisibility(View.GONE);
				new NaviStateInit(mContext, mapViewEvent).checkAll();
			}
			MapbarExternal.onEvent(getContext(), "down_data_view", "暂不下载");
			break;
		case R.id.btn_mobile_down_data:
			//打开本地导航的手机端
			ViewPara vp = new ViewPara();
			// Goes through the global NaviManager map event, not the mapViewEvent field, so this
			// branch works even when setMapViewEvent was never called.
			vp.setActionType(1001);
			NaviManager.getNaviManager().getMapViewEvent().sendActionAndPushHistory(vp, DataAction.class);
			setVisibility(View.GONE);
			MapbarExternal.onEvent(getContext(), "down_data_view", "手机下载");
			break;
		case R.id.btn_no_down_data:
			// Same gating as the back arrow, except that license validity is not consulted: after
			// the check it always exits.
			if(LicenseCheckResult.checkLicense_complete||LicenseCheckResult.NaviDataState_TryData){
				if(mapViewEvent != null){
					mapViewEvent.exit();
				}
				}else{
					setVisibility(View.GONE);
					new NaviStateInit(mContext, mapViewEvent).checkAll();
				}
			MapbarExternal.onEvent(getContext(), "down_data_view", "暂不下载");
			break;
		default:
			break;
		}
	}

	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}

	/**
	 * Builds a full-screen guide dialog in which a tap anywhere cancels it. Cancelling reruns the
	 * startup checks and stores false under FIRST_FRIEND_EVENT.
	 */
	private void firstFriendEvent(){
		
		final View view = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_first_view, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		view.findViewById(R.id.guide_item_image).setLayoutParams(rl);
		
	
		final Dialog dialog = new Dialog(this.getContext(),
				R.style.AHD_Translucent_NoTitle);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// A window feature must be requested before content is set, which is why this comes before
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.show();
		
		dialog.setContentView(view);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				 new NaviStateInit(mContext, mapViewEvent).checkAll();
			     SharedPreferences sp = PreferenceManager.
			 					getDefaultSharedPreferences(mContext);
			     
				 SharedPreferences.Editor editor = sp.edit();
				 editor.putBoolean(FIRST_FRIEND_EVENT, false);
			     editor.commit();
				
			}
		});
	}
	
	 /**
     * 可见性变化监听
     */
    private OnVisibilityChangedListener mVisibilityListener = null;

    public interface OnVisibilityChangedListener {
        public void onVisibilityChanged(View v, int visibility);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mVisibilityListener = listener;
    }

    public OnVisibilityChangedListener getOnVisibleChangedListener() {
        return mVisibilityListener;
    }

	/**
	 * Notifies the listener after the base change, so the listener sees the new state.
	 */
	@Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getOnVisibleChangedListener() != null) {
            getOnVisibleChangedListener().onVisibilityChanged(this, visibility);
        }
    }
	
	public static final String FIRST_START = "first_start";


}
