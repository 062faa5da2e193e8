/*
 * Builds the software panel of the options screen: it inflates its layout, shows the app version
 * and wires each row to a click handler. Most handlers pack a numeric action type into a ViewPara
 * and pass it to the OptionMainTabViewEvent, usually naming the action class that should run it.
 * Update checks and feedback are started directly instead. setOptionViewEvent must be called
 * before the user taps a row that uses the event, because those handlers dereference it without a
 * null check. Rows that need the network first test NetInfoUtil and show a toast when no link is
 * up.
 */
package com.ellaza.android.trybuynavi.option.view.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.bean.UmengFeedBackBean;
import com.ellaza.android.trybuynavi.option.view.OptionMainTabViewEvent;
import com.ellaza.android.trybuynavi.pay.action.PayAction;
import com.ellaza.android.trybuynavi.share.ShareAction;
import com.ellaza.android.trybuynavi.share.model.ShareModel;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.UpdateProcess;
import com.ellaza.android.trybuynavi.util.Utils;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

public class OptionMainSoftView extends LinearLayout {

	private View mParentLayout;
	private Context mContext;

	/********************** 流量统计--------------------- **********************/

	/** 当前的手机流量统计数据 上传的 **/
	private Long currentSendData;
	/** 当前的手机流量统计数据 下载的 **/
	private Long currentReceiveData;

	/** 当前的手机流量统计数据app uid */
	private int mapbarUid;
	private OptionMainTabViewEvent mOpentionViewEvent;

	/**
	 * 自定义构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public OptionMainSoftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating must come first, because initListener looks up the rows inside the inflated
		// layout.
		initView(context);
		initListener();
	}

	public OptionMainSoftView(Context context) {
		super(context);
		initView(context);
		initListener();
	}

	/**
	 * init view
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		mContext = context;
		// With this view as root, the rows are attached here and mParentLayout is this view
		// itself.
		mParentLayout = LayoutInflater.from(context).inflate(
				R.layout.option_soft_view, this);
		setVersion(context);
	}

	/**
	 * 事件的监听
	 */
	private void initListener() {
		mParentLayout.findViewById(R.id.option_soft_view_version_info)
				.setOnClickListener(showVersionInfoListener);
		mParentLayout.findViewById(R.id.option_soft_view_new_feature)
				.setOnClickListener(newFeatureListener);
		mParentLayout.findViewById(R.id.option_check_software_update)
				.setOnClickListener(checkSoftwareUpdateListener);
		mParentLayout.findViewById(R.id.option_share).setOnClickListener(
				shareListener);
		mParentLayout.findViewById(R.id.option_feedback).setOnClickListener(
				feedbackListener);
		mParentLayout.findViewById(R.id.option_help).setOnClickListener(
				helpListener);
		//自定义离线包更新
		mParentLayout.findViewById(R.id.option_zip_id).setOnClickListener(
				unzipBaseListener);
		//sd卡设置
		mParentLayout.findViewById(R.id.option_sdcard_setting)
		 .setOnClickListener(mSdcardSettingListener);

	}

	/**
	 * 版本信息
	 */
	private View.OnClickListener showVersionInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewPara vp = new ViewPara();
			// The OptionAction requests in this class differ only in their action type: 9 here, 8
			// for help and 17 for new features.
			vp.setActionType(9);
			mOpentionViewEvent.sendActionAndPushHistory(vp,
					OptionAction.class);
		}
	};

	/**
	 * 检查软件更新
	 */
	private View.OnClickListener checkSoftwareUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The version check starts only over a linked network; otherwise a long toast asks the
			// user to connect.
			if (NetInfoUtil.getInstance().isNetLinked()) {
				UpdateProcess.getInstance(mContext).checkVersion(true);
			} else {
				Toast.makeText(getContext(), R.string.net_alert_open,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 分享，提供默认的分享文字
	 */
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shares a fixed promotional message, passing an empty second argument to startShare.
			String name = "不认路就用图吧导航，觉得不错，推荐你也来试试。快来下载吧：\nhttp://www.navi.example";
			startShare(name, "");
		}
	};

	/**
	 * 意见反馈
	 */
	private View.OnClickListener feedbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Feedback opens only over a network link, and the bean carrying the type label is
			// handed to Utils.startFeedBackActivity.
			if (NetInfoUtil.getInstance().isNetLinked()) {
				ViewPara vp = new ViewPara();
				vp.setActionType(11);
				vp.arg1 = 0;
				UmengFeedBackBean umengFeedBackBean = new UmengFeedBackBean();
				umengFeedBackBean.setFbType("意见反馈");
				vp.setObj(umengFeedBackBean);
				Utils.startFeedBackActivity(mContext, umengFeedBackBean);
			} else {
				Toast.makeText(getContext(), R.string.net_alert_open,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 帮助
	 */
	private View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewPara vp = new ViewPara();
			vp.setActionType(8);
			mOpentionViewEvent.sendActionAndPushHistory(vp,
					OptionAction.class);
		}
	};


	/**
	 * 手动sd卡设置
	 */
	private View.OnClickListener mSdcardSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Changing the data path is offered only when SdcardExtendUtil reports a second
			// storage location. Unlike the other rows, the event is sent without an action class.
			// The fallback toast uses duration 0, which equals Toast.LENGTH_SHORT.
			if(SdcardExtendUtil.isExsitsApp2sd()){
				ViewPara vp = new ViewPara();
				vp.setActionType(1024);
				mOpentionViewEvent.sendActionAndPushHistory(vp);
			}else{
				Toast.makeText(getContext(), "您的设备当前只有一个默认存储卡，不能更改数据存放路径。", 0).show();
			}
		}
	};
	
	private View.OnClickListener guideviewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewPara vp = new ViewPara();
			vp.setActionType(14);
			mOpentionViewEvent.sendActionAndPushHistory(vp,
					OptionAction.class);
		}
	};
	
	/**
	 * Bound to the option_zip_id row, this sends action 1003 with arg1 set to 1 to PayAction
	 * rather than OptionAction.
	 */
	private View.OnClickListener unzipBaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewPara vp = new ViewPara();
			vp.setActionType(1003);
			vp.arg1=1;
			mOpentionViewEvent.sendActionAndPushHistory(vp,
					PayAction.class);
		}
	};
	
/**
 * 新特性的 查看按钮
 */
private View.OnClickListener newFeatureListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		ViewPara vp = new ViewPara();
		vp.setActionType(17);
		mOpentionViewEvent.sendActionAndPushHistory(vp,
				OptionAction.class);
	}
};

	/**
	 * 分享操作
	 * 
	 * @param content
	 * @param txt
	 */
	private void startShare(String content, String txt) {
		ViewPara para = new ViewPara();
		// Uses the same action type 1024 as the storage-setting row, but names ShareAction as the
		// target class.
		para.setActionType(1024);
		ShareModel model = new ShareModel();
		// The share payload carries the given text as its name, plus the splash drawable drawn
		// with MATRIX scaling.
		model.setName(content);
		model.setResId(R.drawable.splash);
		model.setScaleType(ImageView.ScaleType.MATRIX);
		para.setObj(model);
		mOpentionViewEvent.sendActionAndPushHistory(para,
				ShareAction.class);

	}

	

	/**
	 * Stores the event sink used by every handler that sends a ViewPara.
	 */
	public void setOptionViewEvent(OptionMainTabViewEvent event) {
		this.mOpentionViewEvent = event;
	}

	/**
	 * 获取当前版本号，且显示
	 * 
	 * @param context
	 */
	private void setVersion(Context context) {
		// If the package lookup fails, the error is only printed and both labels keep their text
		// from the layout.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String ver = info.versionName;
			TextView tv = (TextView) mParentLayout
					.findViewById(R.id.option_version);
			tv.setText(ver);

			TextView tv_feature_info = (TextView) mParentLayout
					.findViewById(R.id.option_feature_info);
			// For example, versionName 2.1 shows as 2.1的版本特性.
			tv_feature_info.setText(ver + "的版本特性");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
