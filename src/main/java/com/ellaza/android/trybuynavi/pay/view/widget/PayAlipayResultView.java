/*
 * Shows the outcome of a purchase. setPayResult maps a result code to a message and enables or
 * disables the again-pay and download buttons. setPayType sets the title and reveals type-specific
 * tips, and setPayResultMessage and setCustomErrorInfo fill in detail text. Taps on the title's
 * back button, again-pay and download go to the OnActionListener if one is set. setPayResult,
 * setPayResultMessage and setCustomErrorInfo write to shared views, so the caller's call order
 * decides what is finally shown.
 */
package com.ellaza.android.trybuynavi.pay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pay.module.constants.PayConstants;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

/**
 * 支付宝付款结果界面
 */
public class PayAlipayResultView extends ViewWidgetAbs
		implements
			IPayAlipayResultView {
	private OnActionListener mListener;
	private TitleBar mTitleView;
	private TextView mResultView;
	private TextView mResultViewPlus;
	private TextView mResultMessageView;
	private View mAgainPay;
	private View mDownlaodView;

	private View mDownloadTipView;
	private View mServicePhoneView;

	/**
	 * Starts at 1000, the unknown-result code, so getPayResult reports 1000 before setPayResult is
	 * called. The views are not updated until that call.
	 */
	private int mPayResult=1000;

	public PayAlipayResultView(Context context) {
		super(context);
		initView();
	}

	public PayAlipayResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onCreateView() {
		createViewFromId(R.layout.pay_buy_result);
	}

	@Override
	protected void onFindView() {
		mTitleView = (TitleBar) findViewById(R.id.data_pay_result_title);
		mResultView = (TextView) findViewById(R.id.data_pay_result_resultmessage);
		mResultViewPlus = (TextView) findViewById(R.id.data_pay_result_no_register);
		mAgainPay = findViewById(R.id.data_pay_result_againbay);
		mDownlaodView = findViewById(R.id.data_pay_result_download);
		mResultMessageView = (TextView) findViewById(R.id.data_pay_result_message);

		mDownloadTipView = findViewById(R.id.ll_download_tip);
		mServicePhoneView = findViewById(R.id.ll_service_phone);
	}

	@Override
	protected void onInitStyleView() {

	}

	@Override
	protected void onRegisterView() {
		// Only the left (back) button does anything; the right button is ignored.
		mTitleView.setOnActionListener(new TitleBar.OnActionListener() {
			@Override
			public void onClickRight() {
			}
			
			@Override
			public void onClickLeft() {
				if (getOnActionListener() != null) {
					getOnActionListener().onBack();
				}
			}
		});
		mAgainPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onAgainPay();
				}
			}
		});
		mDownlaodView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onLoadData();
				}
			}
		});
	}

	@Override
	public void setPayResult(int result) {
		mPayResult = result;
		// Only 1001 enables the buttons and shows the detail texts and the download tip; every
		// other code disables download. 1009 also disables again-pay and swaps the download tip
		// for the service-phone section. Codes 1000, 1002, 1003 and unlisted ones leave again-pay
		// and both sections as they were, so a second call keeps state from the first.
		switch (mPayResult) {
		case 1000: // 未知
			mResultView.setText("未知结果，请稍候查看！");
			mResultViewPlus.setVisibility(View.GONE);
			mResultMessageView.setVisibility(View.GONE);
			disableButtonView(mDownlaodView);
			break;
		case 1001: // 成功
			mResultView.setText("恭喜您，支付成功！");
			mResultViewPlus.setVisibility(View.VISIBLE);
			mResultMessageView.setVisibility(View.VISIBLE);
			mAgainPay.setEnabled(true);
			mDownlaodView.setEnabled(true);
			mDownloadTipView.setVisibility(View.VISIBLE);
			mServicePhoneView.setVisibility(View.GONE);
			break;
		case 1002: // 支付失败
			mResultView.setText("支付失败，请重新支付！");
			mResultViewPlus.setVisibility(View.GONE);
			mResultMessageView.setVisibility(View.GONE);
			disableButtonView(mDownlaodView);
			break;
		case 1003: // 支付出错
			mResultView.setText("支付出错，请稍候重试！");
			mResultViewPlus.setVisibility(View.GONE);
			mResultMessageView.setVisibility(View.GONE);
			disableButtonView(mDownlaodView);
			break;
		case 1009:
			mResultView.setText("购买成功，获取授权失败！");
			mResultViewPlus.setVisibility(View.GONE);
			mResultMessageView.setVisibility(View.GONE);
			disableButtonView(mDownlaodView);
			disableButtonView(mAgainPay);
			mDownloadTipView.setVisibility(View.GONE);
			mServicePhoneView.setVisibility(View.VISIBLE);
			break;
		default:
			mResultView.setText("未知代码，请稍候查看！");
			mResultViewPlus.setVisibility(View.GONE);
			mResultMessageView.setVisibility(View.GONE);
			disableButtonView(mDownlaodView);
			break;
		}
	}
	
	private void disableButtonView(View view) {
		view.setEnabled(false);
	}

	@Override
	public int getPayResult() {
		return mPayResult;
	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		mListener = listener;
	}

	@Override
	public OnActionListener getOnActionListener() {
		return mListener;
	}

	/**
	 * 可以下载部分描述
	 */
	@Override
	public void setPayResultMessage(String msg) {
		// Disables again-pay for these two messages. A later setPayResult(1001) re-enables it, so
		// call this after setPayResult.
		if("所有数据".equals(msg)||"增强版电子眼".equals(msg)){
			mAgainPay.setEnabled(false);
		}
		// The full sentence is built around msg, then passed with msg itself and the red_wine
		// colour to FrameHelper.getHtmlString.
		CharSequence t=FrameHelper.getHtmlString("您已经获得"+msg+"的数据下载权限", msg,getResources().getColor(R.color.red_wine));
	    mResultMessageView.setText(t); 
	}

	/**
	 * 可以下载部分描述
	 */
	@Override
	public String getPayResultMessage() {
		// Returns the displayed text, not the msg last passed to setPayResultMessage.
		return mResultMessageView.getText().toString();
	}

	/**
	 * 不同的支付方式下，给出提示
	 */
	@Override
	public void setPayType(PayConstants.PayType type) {
		// YEEPAY and MOBILE each make an extra tip section visible, and nothing here hides it
		// again. Types without a case leave the title unchanged.
		switch (type) {
		case ALIPAY:
			mTitleView.setTitle("支付宝购买");
			break;
		case UNIONPAY:
			mTitleView.setTitle("银联购买");
			break;
			
		case YEEPAY:
			mTitleView.setTitle("充值卡购买");
			findViewById(R.id.ll_yeepay_top).setVisibility(View.VISIBLE);
			break;
		case MOBILE:
			mTitleView.setTitle("移动购买");
			findViewById(R.id.ll_mobile_tip).setVisibility(View.VISIBLE);
			break;
		case INTEGRAL:
			mTitleView.setTitle("积分换购");
			break;
		case TELCOM:
			mTitleView.setTitle("电信购买");
			break;
		default:
			break;
		}
	}

	@Override
	public void setCustomErrorInfo(String errorInfo) {
		// Null or empty text is ignored. Otherwise the error is logged as a "datamanage_event"
		// statistics event and replaces the result message, so this call must follow setPayResult
		// for the error to stay visible. The card-rule error gets an extra hint to check the
		// selected card type.
		if(errorInfo!=null&&!"".equals(errorInfo)){
			MapbarExternal.onEvent(getContext(), "datamanage_event", "充值卡:"+errorInfo);
			if("卡号卡密或卡面额不符合规则".equals(errorInfo)){
				mResultView.setText("支付失败,"+errorInfo+"(请检查所选择充值卡类型是否正确)");
			}else{
				mResultView.setText("支付失败,"+errorInfo);
			}
		}
	}

}
