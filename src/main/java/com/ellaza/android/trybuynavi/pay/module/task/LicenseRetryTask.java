/*
 * After a payment, polls for the license with growing delays until the purchased package reports
 * itself verified. doTask reads the result map, records the pay state and package, shows a
 * progress dialog and posts the first check after 5 s. mHandler runs each check through
 * updateLicense. Its callback either reports success, schedules the next check, or after three
 * failed checks shows a retry dialog. The field count is shared by doTask, the callback and the
 * retry button, and decides which delay comes next.
 */
package com.ellaza.android.trybuynavi.pay.module.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;

import java.util.Map;

public class LicenseRetryTask extends PayBaseTask {

	private static final int	MSG_GET_LICENSE		= 0;	// 重试获取更新

	private static final int	MSG_LICENSE_FAILURE	= 1;	// 更新失败

	private static final int	MSG_LICENSE_SUCCESS	= 2;	// 更新成功

	/**
	 * 数据更新失败后，重新获取授权次数
	 */
	private int					count				= 0;

	/**
	 * 进度条
	 */
	private ProgressDialog		mpDialog			= null;

	public LicenseRetryTask( ModuleAbs func, Context context, FuncPara funcPara ) {
		super(func, context, funcPara);
	}

	@SuppressWarnings( "unchecked" )
	@Override
	protected void doTask() {
		// Anything other than a Map payload sends mPara back unchanged and ends the task, with no
		// license polling.
		if( funcPara == null || funcPara.getObj() == null || !( funcPara.getObj() instanceof Map ) ) {
			/**
			 * 数据有误
			 */
			sendAction(mPara);
			stop();

		} else {
			bundle = (Map<String, Object>) funcPara.getObj();

			// Parsing via toString accepts both a Boolean and a "true"/"false" string; a missing
			// key counts as false.
			boolean bSuccess = bundle.containsKey("bSuccess") ? Boolean.parseBoolean(bundle.get("bSuccess").toString()) : false;
			setPayState(bSuccess);

			// mPack is the only thing the license callback inspects; if pay_tag is absent it stays
			// null, so no check can succeed and the cycle ends in the failure dialog.
			mPack = bundle.containsKey("pay_tag") ? bundle.get("pay_tag") : null;

			mpDialog = new ProgressDialog(context);
			showProgressDialog("恭喜您，支付成功\n正在获取授权，请耐心等待...", mpDialog);
			// 首次延时5秒
			count = count + 1;
			// Sets count to 1 for the first check. Trace: unverified at 5 s gives count 2 and a 10
			// s wait, then count 3 and a 30 s wait, then count 4 and failure, so three checks in
			// all.
			mHandler.sendEmptyMessageDelayed(MSG_GET_LICENSE, 5000);
		}
	}

	@Override
	protected void initViewPara() {
		}

	@Override
	protected void updateSubDialog() {
		}

	@Override
	protected void updateLicense() {
		LicenseCheck.updateLicense(context, new LicenseCheck.LicenseHandle() {

			@Override
			public void onLicenseUpdate( String cityName ) {

				boolean bVerify = false;
				// Only a BaseDataPackage or BaseZonePackage whose isVerify() is true counts as
				// licensed; any other type of mPack never succeeds.
				if( mPack != null && mPack instanceof BaseDataPackage && ( (BaseDataPackage) mPack ).isVerify() ) {
					bVerify = true;
				} else if( mPack != null && mPack instanceof BaseZonePackage && ( (BaseZonePackage) mPack ).isVerify() ) {
					bVerify = true;
				}

				if( !bVerify ) {
					count = count + 1;
					if( count == 2 ) {
						// 如果为第二次延时10秒
						mHandler.sendEmptyMessageDelayed(MSG_GET_LICENSE, 10000);

					} else if( count == 3 ) {
						// 如果为第三次延时30秒
						mHandler.sendEmptyMessageDelayed(MSG_GET_LICENSE, 30000);

					} else {
						// count重置为0
						count = 0;
						// Resetting to 0 lets the retry button's increment start again at 1, so a
						// retry gets the same 5/10/30 s schedule.
						mHandler.sendEmptyMessage(MSG_LICENSE_FAILURE);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_LICENSE_SUCCESS);
				}
			}
		});
	}

	/**
	 * Every retry delay and every result passes through this Handler, so updateLicense and the
	 * dialogs run on the Looper of the thread that built the task.
	 */
	private Handler	mHandler	= new Handler() {

									@Override
									public void handleMessage( Message msg ) {
										super.handleMessage(msg);
										switch(msg.what) {
											case MSG_GET_LICENSE:
												updateLicense();
												break;
											case MSG_LICENSE_FAILURE:
												dismissProgressDialog(mpDialog);
												showLicenseFailureDialog();
												break;
											case MSG_LICENSE_SUCCESS:
												dismissProgressDialog(mpDialog);
												ViewPara para = new ViewPara();
												// Action type 10001 is the signal sent to the module
												// on success; no other path here sends it.
												para.setActionType(10001);
												sendAction(para);
												break;
										}
									}
								};

	/**
	 * 显示获取授权失败提示框
	 */
	private void showLicenseFailureDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// The custom layout is set after show() because the dialog's window content is only
		// installed once it is shown.
		dialog.setContentView(R.layout.navi_dialog_mobilepay_tip);
		( (TextView) dialog.findViewById(R.id.route_dialog_title) ).setText("导航提示");
		( (TextView) dialog.findViewById(R.id.tv_txt1) ).setText("    对不起，获取授权失败\n"
				+ "联网失败或服务器繁忙，返回文件失败。请您检查网络后重试，或咨询客服：400 000 0000，请不要重复购买同一数据。");
		( (TextView) dialog.findViewById(R.id.route_dialog_confirm) ).setText("重试");
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				dialog.dismiss();
				MapbarExternal.onEvent(context, "datamanage_event", "手机支付获取授权重试操作");
				// Reuses the same mpDialog instance that was dismissed when the failure was
				// posted.
				showProgressDialog("恭喜您，支付成功\n正在获取授权，请耐心等待...", mpDialog);
				count = count + 1;
				mHandler.sendEmptyMessageDelayed(MSG_GET_LICENSE, 5000);
			}
		});
		( (TextView) dialog.findViewById(R.id.route_dialog_cancel) ).setText("取消");
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void payTypeForData() {

	}
}
