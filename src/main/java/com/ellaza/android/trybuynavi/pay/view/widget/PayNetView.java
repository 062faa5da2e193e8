/*
 * Shows a simple payment screen from pay_net_buy whose only action is the title bar's left click,
 * passed as onBack to the listener set through setOnActionListener and ignored while none is set.
 */
package com.ellaza.android.trybuynavi.pay.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

public class PayNetView extends ViewWidgetAbs implements IPayNetView {
	private TitleBar mTitle;// 数据购买标题栏

	/** 构造函数 */
	public PayNetView(Context context) {
		super(context);
		initView();
	}
	public PayNetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	@Override
	protected void onCreateView() {
		createViewFromId(R.layout.pay_net_buy);
	}

	@Override
	protected void onFindView() {
		// onRegisterView attaches its handler to this title bar, so it must be found here.
		mTitle = (TitleBar) findViewById(R.id.data_net_pay_title);
	}

	@Override
	protected void onInitStyleView() {
	}

	@Override
	protected void onRegisterView() {
		mTitle.setOnActionListener(new TitleBar.OnActionListener() {
			@Override
			public void onClickLeft() {
				if (getOnActionListener() != null) {
					getOnActionListener().onBack();
				}
			}

			@Override
			public void onClickRight() {

			}
		});
	}
		
	/******************** view ├ dataPay ├ setOnActionListener ********************/

	private IPayNetView.OnActionListener mActionListener;

	/** 设置监听器 */
	@Override
	public void setOnActionListener(IPayNetView.OnActionListener actionListener) {
		// A later call replaces the earlier listener; setting null turns the back action off.
		mActionListener = actionListener;
	}

	/** 获取监听器 */
	@Override
	public IPayNetView.OnActionListener getOnActionListener() {
		return mActionListener;
	}
}
