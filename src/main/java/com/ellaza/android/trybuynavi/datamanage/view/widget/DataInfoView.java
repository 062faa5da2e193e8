/*
 * Runs the data-management screen for one region's navigation data, with a free and a paid
 * download progress bar, a status message panel, an e-eye notice, a try-to-buy panel and a pop-up
 * purchase list. The constructors call initView(), and the overridden hooks inflate the layout,
 * look up child views, style them and wire click handlers. onInitStyleView and onRegisterView use
 * views that onFindView assigns, so onFindView must run before them. User actions go to the
 * IDataInfoView.OnActionListener given to setOnActionListener, and the public setters push sizes,
 * progress, states, price and order data into the views. Purchase choices read rights items from
 * DataManager's China zone package, write the chosen right id and price back into it, and set
 * static Config order fields.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.data.RightItems;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.OrderItem;
import com.ellaza.android.trybuynavi.datamanage.view.DataInfoViewEvent;
import com.ellaza.android.trybuynavi.map.view.TryBuyPrompt;
import com.ellaza.android.trybuynavi.pay.view.widget.OrderPayInfoView;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

import java.util.ArrayList;
import java.util.List;

/**
 * DataInfo页面View
 */
public class DataInfoView extends ViewWidgetAbs implements IDataInfoView {

	/**
	 * 流量提示关闭时间Key
	 */
	private static String mStaticFlowCloseTimeKey = DataInfoView.class
			.getSimpleName() + "_flow_time";
	/** 流量信息布局 */
	private LinearLayout mFlowLayout;
	/** 流量信息删除按钮 */
	private FrameLayout mFlowDelete;
	/** 布局:免费、收费、消息、电子眼提示、试用购买 */
	private ViewGroup mFreeLayout, mPayLayout, mMessageLayout, mNoticeEleeye,
			mTry2Buy;
	/** 支付 VIP */
	private TextView mMoneyView, data_free_size, data_pay_size;
	/** 电子眼 */
	private LinearLayout data_info_free_eleeye_vis;
	/**
	 * Pay-type tip row: setPayPrice shows it for non-VIP users, and setVEnable's VIP branch,
	 * setBaseViewState and setOrderItem hide it.
	 */
	private View mDataInfoPayType;
	/** 电子眼 */
	private Button data_info_eleeye_down;
	/** 分割线 */
	private View mDivideView, mDivideViewPayMessage, mDivideViewMessageFree;
	/**
	 * util_listview_eleeye_line is shown together with the free e-eye row when the try-buy prompt
	 * flag is 1.
	 */
	private ImageView mMoneyViewBg, util_listview_eleeye_line;
	/**
	 * Both of these views are changed only in the VIP branch of setVEnable.
	 */
	private TextView tv_data_eye, tv_data_vip_tip_new;

	/** 标题栏 */
	private TitleBar mTitleView;
	/** 状态,是免费用户还是收费用户 */
	private boolean mIsVData = false;
	/** 全国数据包价格 */
	private Button btn_buy_price;
	/** 流量:免费数据进度、收费数据进度 */
	private IDataProgressBar mFreeProgressView, mPayProgressView;
	/** 消息按钮:注册、购买、删除、刷新、试用购买 */
	private View mRegisterView, mBuyView, mDeleteView, mRefreshView,
			mTry2BuyView;
	/** 消息内容 */
	private TextView mMessageTextView;
	/** 购买付款列表 */
	private OrderPayInfoView orderPayInfoView;
	/** 事件回调 */
	private IDataInfoView.OnActionListener mActionListener;
	/** 导航数据状态 */
	private int mMessageState = 1000;
	/**首页视图*/
	private DataInfoViewEvent dataInfoViewEvent;
	
	/** 购买列表项 */
	private RelativeLayout all_china, strong_camera, china_and_camera,
			china_and_obd;

	/**
	 * Both constructors call initView() after super(), so field initializers such as
	 * newBuyListOnclik and the empty size strings are already assigned when the hooks look them
	 * up.
	 */
	public DataInfoView(Context context) {
		super(context);
		initView();
	}

	public DataInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onCreateView() {
		// Every findViewById in the later hooks depends on this layout being inflated first.
		createViewFromId(R.layout.data_info);
	}

	/**
	 * Looks up each child view once and caches it in a field; the four purchase rows are searched
	 * inside orderPayInfoView, so that view must be found before they are wired.
	 */
	@Override
	protected void onFindView() {
		mTitleView = (TitleBar) findViewById(R.id.data_info_title);
		
		orderPayInfoView=(OrderPayInfoView) findViewById(R.id.new_data_buy_list);
		// Keeps the title bar in step with the purchase list. A value of 0 (View.VISIBLE) switches
		// to the purchase title and hides the version text. Any other value closes the list if it
		// is still open, asks dataInfoViewEvent to refresh and restores the version text, so
		// setViewEvent must have been called first.
		orderPayInfoView.setOnBuyListVisibleLicenser(new OrderPayInfoView.BuyListVisibleLicenser() {
			
			@Override
			public void buyLictVisible(int visible) {
				if(visible==0){
					mTitleView.setTitle("购买数据");
					mTitleView.setRightBottomTextVisible(View.GONE);
				}else{
					if(orderPayInfoView.getVisibility()==View.VISIBLE){
						orderPayInfoView.setVisibility(View.GONE);
						dataInfoViewEvent.updateView();
						mTitleView.setRightBottomTextVisible(View.VISIBLE);
					}
				}
			}
		});
		// The four rows are matched by id in newBuyListOnclik and map, in order, to rights items 0
		// to 3.
		all_china = (RelativeLayout) orderPayInfoView
				.findViewById(R.id.the_whole_nation);
		strong_camera = (RelativeLayout) orderPayInfoView
				.findViewById(R.id.the_strong_camera);
		china_and_camera = (RelativeLayout) orderPayInfoView
				.findViewById(R.id.the_nation_camera);
		china_and_obd = (RelativeLayout) orderPayInfoView
				.findViewById(R.id.the_nation_camera_obd);
		// 购买列表监听
		all_china.setOnClickListener(newBuyListOnclik);
		strong_camera.setOnClickListener(newBuyListOnclik);
		china_and_camera.setOnClickListener(newBuyListOnclik);
		china_and_obd.setOnClickListener(newBuyListOnclik);

		mFlowLayout = (LinearLayout) findViewById(R.id.ll_data_info_flow);
		mFlowDelete = (FrameLayout) findViewById(R.id.fl_data_info_flow_delete);

		mFreeLayout = (ViewGroup) findViewById(R.id.data_info_free_layout);
		mPayLayout = (ViewGroup) findViewById(R.id.data_info_pay_layout);
		mMessageLayout = (ViewGroup) findViewById(R.id.data_info_message_layout);

		mNoticeEleeye = (ViewGroup) findViewById(R.id.data_info_notice_eleeye_layout);
		mTry2Buy = (ViewGroup) findViewById(R.id.data_info_try_to_buy_layout);

		mFreeProgressView = (IDataProgressBar) findViewById(R.id.data_info_free_progress);
		mPayProgressView = (IDataProgressBar) findViewById(R.id.data_info_pay_progress);
		mMoneyView = (TextView) findViewById(R.id.fee_title_price);
		data_free_size = (TextView) findViewById(R.id.data_free_size);
		data_pay_size = (TextView) findViewById(R.id.data_pay_size);
		mMoneyViewBg = (ImageView) findViewById(R.id.fee_title_price_bg);
		data_info_eleeye_down = (Button) findViewById(R.id.data_info_eleeye_down);
		// 免费用户权限处理
		data_info_free_eleeye_vis = (LinearLayout) findViewById(R.id.data_info_free_eleeye_vis);

		util_listview_eleeye_line = (ImageView) findViewById(R.id.util_listview_eleeye_line);
		// When the try-buy prompt flag equals 1, the free e-eye row and its divider are revealed;
		// otherwise they keep the layout's default visibility.
		if (TryBuyPrompt.tryBuyWitchView == 1) {
			data_info_free_eleeye_vis.setVisibility(View.VISIBLE);
			util_listview_eleeye_line.setVisibility(View.VISIBLE);
		}
		tv_data_vip_tip_new = (TextView) findViewById(R.id.tv_data_vip_tip_new);
		tv_data_eye = (TextView) findViewById(R.id.tv_data_eye);
		mMessageTextView = (TextView) findViewById(R.id.data_info_message_result);

		mRegisterView = findViewById(R.id.data_info_message_register_parent);
		mBuyView = findViewById(R.id.data_info_message_buy_parent);
		mDeleteView = findViewById(R.id.data_info_message_delete_parent);
		mRefreshView = findViewById(R.id.data_info_message_refresh_parent);

		mDivideView = findViewById(R.id.data_info_divide);
		mDivideViewPayMessage = findViewById(R.id.data_info_divide_pay_message);
		mDivideViewMessageFree = findViewById(R.id.data_info_divide_message_free);
		mDataInfoPayType = findViewById(R.id.data_info_pay_type);
		mTry2BuyView = findViewById(R.id.data_info_buy);
		
		btn_buy_price = (Button) findViewById(R.id.btn_buy_data_price);
	}

	/**
	 * tv1 to tv3 belong to the paid panel and tv4 and tv5 to the free panel; setBaseViewState
	 * rewrites them with the base-data hints.
	 */
	TextView tv1, tv2, tv3, tv4, tv5;
	/**
	 * Only setOrderItem writes to this view, and only when the field is non-null.
	 */
	TextView tv_buy_tip;

	/**
	 * Sets text sizes and colours and the two bars' press behaviour, resets the screen to
	 * navi-data state 1000, and decides whether the traffic hint stays hidden.
	 */
	@Override
	protected void onInitStyleView() {
		tv1 = (TextView) findViewById(R.id.data_info_pay_item1);
		tv2 = (TextView) findViewById(R.id.data_info_pay_item2);
		tv3 = (TextView) findViewById(R.id.data_info_pay_item3);
		tv4 = (TextView) findViewById(R.id.data_info_free_message);
		tv5 = (TextView) findViewById(R.id.data_info_free_message_add);
		int color = getContent().getResources().getColor(R.color.gray_white_font);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so these sizes scale with the user's font setting.
		tv1.setTextSize(2, 18);
		tv2.setTextSize(2, 14);
		tv2.setTextColor(color);
		tv3.setTextSize(2, 14);
		tv3.setTextColor(color);
		tv4.setTextSize(2, 18);

		// Only the paid bar starts in pressed mode, and only the paid bar auto-hides its tools.
		mFreeProgressView.setPressedState(false);
		mPayProgressView.setPressedState(true);
		mPayProgressView.setToolsAutoHide(true);
		setNaviDataState(1000);

		long time = FrameHelper.readSharedTime(getContext(),
				mStaticFlowCloseTimeKey);
		// The hint stays hidden for a week after the user closes it. 7*24*60*60*1000 = 604,800,000
		// ms, which still fits in an int before it is added to the saved long time. For example,
		// if the hint was closed at time t, it shows again once current reaches t + 604800000.
		long current = System.currentTimeMillis();
		// 一周内不再显示
		if (current < (time + 7 * 24 * 60 * 60 * 1000)) {
			mFlowLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Right id of the last item chosen in buyListToPay, which is also written into the China zone
	 * package.
	 */
	String right_id;

	/**
	 * 购买
	 * 
	 * @param pay_type
	 */
	private void buyListToPay(int pay_type) {
		// Looks up the chosen rights item by index, so the China zone package must hold at least
		// pay_type + 1 items; the item's type and goods number decide which branch runs.
		String type = ((RightItems) DataManager.getChinaZonePackage().getRightItems()
				.get(pay_type)).getX_type();
		// 订单号
		String obdOrderNo = ((RightItems) DataManager.getChinaZonePackage().getRightItems()
				.get(pay_type)).getGoods_number();
		// When both are non-empty, the item carries a goods order: after onPayBuy, Config records
		// the type and goods number with ORDER_INFO_TYPE true. Otherwise only the right id and
		// price are set, and ORDER_INFO_TYPE is set to false.
		if (!type.equals("") && type.length() > 0 && !obdOrderNo.equals("")
				&& obdOrderNo.length() > 0) {
			right_id = ((RightItems) DataManager.getChinaZonePackage().getRightItems()
					.get(pay_type)).getRightId();
			// The chosen right id and price go into the shared China zone package before onPayBuy,
			// so they are in place when the listener runs.
			DataManager.getChinaZonePackage().setRightId(right_id);

			DataManager
					.getChinaZonePackage()
					.setZonePrice(
							Double.valueOf(((RightItems) DataManager.getChinaZonePackage()
									.getRightItems().get(pay_type)).getPrice()));
			getOnActionListener().onPayBuy();
			Config.ORDER_INFO_TYPE = true;
			Config.ORDER_INFO_OBD = type;
			Config.ORDER_INFO_OBD_NO = obdOrderNo;
		} else {
			right_id = ((RightItems) DataManager.getChinaZonePackage().getRightItems()
					.get(pay_type)).getRightId();
			DataManager.getChinaZonePackage().setRightId(right_id);

			DataManager
					.getChinaZonePackage()
					.setZonePrice(
							Double.valueOf(((RightItems) DataManager.getChinaZonePackage()
									.getRightItems().get(pay_type)).getPrice()));
			getOnActionListener().onPayBuy();
			Config.ORDER_INFO_TYPE = false;
		}

	}

	@Override
	protected void onRegisterView() {
		/** 删除流量显示 */
		mFlowDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the hint now and stores the current time under the key that
				// onInitStyleView checks, which starts the one-week suppression.
				mFlowLayout.setVisibility(View.GONE);
				FrameHelper.saveSharedTime(getContext(),
						mStaticFlowCloseTimeKey);
			}
		});
		mRegisterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onRegister();
				}
			}
		});
		// Buy routing: if the paid bar already shows the pay-result text set by setOrderItem, it
		// asks for the payment state. Otherwise a non-empty rights list opens the purchase list,
		// and an empty list falls back to a direct onPayBuy.
		mBuyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					if ("查看支付结果".equals(mPayProgressView.getRegisterMessage())) {
						getOnActionListener().onPayState();
					} else {
						/** 假如有就是新流程*/
						if (DataManager.getChinaZonePackage().getRightItems().size() > 0) {
							showPriceChangeDialog();
						} else {
							getOnActionListener().onPayBuy();
						}
					}
				}
			}
		});
		mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayOnlyDelete();
				}
			}
		});
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayStart();
				}
			}
		});
		mTitleView.setOnActionListener(new TitleBar.OnActionListener() {
			@Override
			public void onClickRight() {
				if (getOnActionListener() != null) {
					getOnActionListener().onData();
				}
			}

			@Override
			public void onClickLeft() {
				// Back first closes the purchase list if it is open, in the same way as the list's
				// visibility callback; onBack is forwarded only when the list is hidden.
				if (getOnActionListener() != null) {
					if(orderPayInfoView.getVisibility()==View.VISIBLE){
						orderPayInfoView.setVisibility(View.GONE);
						dataInfoViewEvent.updateView();
						mTitleView.setRightBottomTextVisible(View.VISIBLE);
					}else{
						getOnActionListener().onBack();
					}
				}
			}
		});

		// Each free-bar action is forwarded to the matching onFree* callback; a tap on its
		// register button also starts the free download and records a statistics event.
		mFreeProgressView.setOnActionListener(new IDataProgressBar.OnActionListener() {
			@Override
			public void onClickRegister() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreeStart();
					MapbarExternal.onEvent(getContext(), "datamanage_event",
							"开始下载免费普通数据");
				}
			}

			@Override
			public void onStart() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreeStart();
				}
			}

			@Override
			public void onPause() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreePause();
				}
			}

			@Override
			public void onResume() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreeResume();
				}
			}

			@Override
			public void onStop() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreeStop();
				}
			}

			@Override
			public void onDelete() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreeDelete();
				}
			}

			@Override
			public void onUpdate() {
				if (getOnActionListener() != null) {
					getOnActionListener().onFreeUpdate();
				}
			}
		});
		// The paid bar's register button serves both user types: with VIP data it starts the
		// download, otherwise it follows the same routing as the buy button.
		mPayProgressView.setOnActionListener(new IDataProgressBar.OnActionListener() {
			@Override
			public void onClickRegister() {
				if (getOnActionListener() != null) {
					// 收费用户同样点击的是注册
					if (getVEnable()) {
						getOnActionListener().onPayStart();
					} else {
						if ("查看支付结果".equals(mPayProgressView.getRegisterMessage())) {
							getOnActionListener().onPayState();
						} else {
							if (DataManager.getChinaZonePackage().getRightItems().size() > 0) {
								showPriceChangeDialog();
							} else {
								/** 假如没有,走老流程 */
								getOnActionListener().onPayBuy();
							}

						}
					}
				}
			}

			@Override
			public void onStart() {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayStart();
				}
			}

			@Override
			public void onPause() {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayPause();
				}
			}

			@Override
			public void onResume() {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayResume();
				}
			}

			@Override
			public void onStop() {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayStop();
				}
			}

			@Override
			public void onDelete() {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayDelete();
				}
			}

			@Override
			public void onUpdate() {
				if (getOnActionListener() != null) {
					getOnActionListener().onPayUpdate();
				}
			}
		});

		data_info_eleeye_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOnActionListener().onEleeyeStart();
			}
		});

		// Uses the same choice as the buy button between the purchase list and a direct onPayBuy,
		// but without the pay-result check.
		mTry2BuyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnActionListener() != null) {
					/** 假如 <=0,走老流程 */
					if (DataManager.getChinaZonePackage().getRightItems()
							.size() > 0) {
						showPriceChangeDialog();
					} else {
						getOnActionListener().onPayBuy();
					}
				}
			}
		});
	}

	/** 显示购买列表 */
	protected void showPriceChangeDialog() {
		// Only opens the list; the list's visibility callback and the title bar's left button
		// close it.
		orderPayInfoView.setVisibility(View.VISIBLE);
	}

	// 购买列表项点击,按顺序对应权益项
	private View.OnClickListener newBuyListOnclik = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row ids map to fixed indices 0 to 3 in the rights list; any other id does nothing.
			switch (v.getId()) {
			case R.id.the_whole_nation:
				buyListToPay(0);
				break;
			case R.id.the_strong_camera:
				buyListToPay(1);
				break;
			case R.id.the_nation_camera:
				buyListToPay(2);
				break;
			case R.id.the_nation_camera_obd:
				buyListToPay(3);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Builds one label per rights item, in list order, with the name followed directly by the
	 * price and the yuan unit.
	 */
	private List<String> getData() {

		List<String> data = new ArrayList<String>();
		int size = DataManager.getChinaZonePackage().getRightItems().size();
		for (int i = 0; i < size; i++) {
			data.add(((RightItems) DataManager.getChinaZonePackage().getRightItems().get(i))
					.getName()
					+ ((RightItems) DataManager.getChinaZonePackage().getRightItems().get(i))
							.getPrice() + "元");
		}

		return data;
	}

	@Override
	public void setBorderState(boolean isBorder) {
		mFreeProgressView.setBorderState(isBorder);
		mPayProgressView.setBorderState(isBorder);
	}

	/**
	 * Stores the VIP state, forced to false when the try-buy prompt flag is 1, then sets up the
	 * paid panel; both branches hide the free panel and reset the paid bar to state 1000.
	 */
	@Override
	public void setVEnable(boolean enableV) {
		mIsVData = enableV;
		if (TryBuyPrompt.tryBuyWitchView == 1 && mIsVData) {
			mIsVData = false;
		}
		// VIP: the register text becomes the download label and the price and pay-type tip are
		// hidden. Trial data shows the try-to-buy panel with the zone price; otherwise
		// setEleeyeNoticeVisible(false) may show the e-eye notice.
		if (mIsVData) {
			mFreeLayout.setVisibility(View.GONE);
			mPayProgressView.setState(1000);
			mPayProgressView.setRegisterMessage("下　载",
					getContext().getResources().getColor(R.color.white), true);
			mMoneyView.setVisibility(View.GONE);
			mMoneyViewBg.setVisibility(View.GONE);
			mDataInfoPayType.setVisibility(View.GONE);

			if (LicenseCheckResult.NaviDataState_TryData) {
				mTry2Buy.setVisibility(View.VISIBLE);
				btn_buy_price.setText("￥"
						+ DataManager.getChinaZonePackage().getZonePrice());
			} else {
				setEleeyeNoticeVisible(false);
			}
			tv_data_vip_tip_new.setText("纯离线地图数据");
			tv_data_eye.setVisibility(View.GONE);

		}
		else {
			mFreeLayout.setVisibility(View.GONE);
			mPayProgressView.setState(1000);
			mMoneyView.setVisibility(View.VISIBLE);
			mMoneyViewBg.setVisibility(View.VISIBLE);
			// Non-VIP: the price is shown and the e-eye notice is hidden.
			setEleeyeNoticeVisible(true);
		}
	}

	/** 显示基础数据视图 */
	public void setBaseViewState(boolean isEnable) {
		// true fills the paid panel (tv1, tv2 and payDataSize) and false fills the free panel
		// (tv4, tv5 and freeDataSize) with the base-data explanation. The size text is whatever
		// the matching setter cached last, or empty if it has not cached one. The casts need the
		// bars to be DataProgressBar instances.
		if (isEnable) {
			mFreeLayout.setVisibility(View.GONE);
			
			((DataProgressBar) mPayProgressView).setBaseDataViewState();
			// The downloading-base-data line is visible only while the bar's state is 1003.
			if (((DataProgressBar) mPayProgressView).getState() != 1003) {
				tv2.setVisibility(View.GONE);
			} else {
				tv2.setVisibility(View.VISIBLE);
			}
			int color = getContent().getResources().getColor(R.color.red_color);
			tv2.setTextColor(color);
			tv2.setTextSize(2, 14);
			tv2.setText("\n正在下载基础数据" + payDataSize);

			StringBuilder builder = new StringBuilder();
			builder.append("<font color='#aaaaaa'> - " + "基础数据是导航运行时需要的基础配置文件" + "</font><br><br>");
			builder.append("<font color='#981b1f'>- " + "基础数据会在您下载分省数据时自动下载和更新" + "</font>");
			// Html.fromHtml renders the two coloured lines with a blank line between them.
			CharSequence charSequence = Html.fromHtml(builder.toString());
			tv1.setText(charSequence);
			tv1.setTextSize(2, 14);
			// On the paid side the e-eye notice may be shown outside trial data; on the free side
			// it is always hidden.
			if (!LicenseCheckResult.NaviDataState_TryData) {
				setEleeyeNoticeVisible(false);
			}
		} else {
			mPayLayout.setVisibility(View.GONE);
			((DataProgressBar) mFreeProgressView).setBaseDataViewState();
			if (((DataProgressBar) mFreeProgressView).getState() != 1003) {
				tv5.setVisibility(View.GONE);
			} else {
				tv5.setVisibility(View.VISIBLE);
			}
			int color = getContent().getResources().getColor(R.color.red_color);
			tv5.setTextColor(color);
			tv5.setTextSize(2, 14);
			tv5.setText("\n正在下载基础数据" + freeDataSize);

			StringBuilder builder = new StringBuilder();
			builder.append("<font color='#aaaaaa'> - " + "基础数据是导航运行时需要的基础配置文件" + "</font><br><br>");
			builder.append("<font color='#981b1f'>- " + "基础数据会在您下载分省数据时自动下载和更新" + "</font>");
			CharSequence charSequence = Html.fromHtml(builder.toString());
			tv4.setText(charSequence);
			tv4.setTextSize(2, 14);
			setEleeyeNoticeVisible(true);
		}
		// Whichever side was filled, the price and pay-type tip are hidden afterwards.
		mMoneyView.setVisibility(View.GONE);
		mMoneyViewBg.setVisibility(View.GONE);
		mDataInfoPayType.setVisibility(View.GONE);
	}

	@Override
	public boolean getVEnable() {
		return mIsVData;
	}

	String freeDataSize = "", payDataSize = "";

	@Override
	public void setFreeDataSize(int dataSize) {
		// -1 clears the size and -2 shows the whole-country label. Any other value is formatted by
		// ConvertSizeToString with a 1024*1024 divisor and the M unit. Only that last case updates
		// freeDataSize, so -1 and -2 keep the text cached before.
		if (dataSize == -1) {
			mFreeProgressView.setData("", Color.BLACK);
			data_free_size.setText("");
		} else if (dataSize == -2) {
			mFreeProgressView.setData("", Color.BLACK);
			data_free_size.setText("全国");
		} else {
			freeDataSize = "(" + FrameHelper.ConvertSizeToString(dataSize, 1,
					1024 * 1024, 2, "M") + ")";
			mFreeProgressView.setData("" + FrameHelper.ConvertSizeToString(dataSize, 1, 1024 * 1024, 2, "M"), Color.BLACK);
			data_free_size.setText("" + FrameHelper.ConvertSizeToString(
					dataSize, 1, 1024 * 1024, 2, "M"));
		}
	}

	@Override
	public int getFreeDataSize() {
		return 0;
	}

	@Override
	public void setPayDataSize(int dataSize) {
		// Same size rules as setFreeDataSize, applied to the paid bar and payDataSize.
		if (dataSize == -1) {
			mPayProgressView.setData("", Color.BLACK);
			data_pay_size.setText("");
		} else if (dataSize == -2) {
			mPayProgressView.setData("", Color.BLACK);
			data_pay_size.setText("全国");
		} else {
			payDataSize = "(" + FrameHelper.ConvertSizeToString(dataSize, 1,
					1024 * 1024, 2, "M") + ")";
			mPayProgressView.setData("" + FrameHelper.ConvertSizeToString(dataSize, 1, 1024 * 1024, 2, "M"), Color.BLACK);
			data_pay_size.setText("" + FrameHelper.ConvertSizeToString(
					dataSize, 1, 1024 * 1024, 2, "M"));
		}
	}

	@Override
	public int getPayDataSize() {
		return 0;
	}

	@Override
	public void setPayPrice(double price) {
		// The price shown comes from the China zone package's zone price.
		mMoneyView.setText("￥" + DataManager.getChinaZonePackage().getZonePrice());
		tv2.setText(" 支持3D导航!\n"
				+ " 国内唯一通过实车验证的数据, 确保您导航的精准性!\n"
				+ " 地图最详细, 在乡间小路也有地图显示.");
		// For non-VIP users the register text becomes the buy-now label, the e-eye progress view
		// is hidden if the layout has it, and the pay-type tip is shown.
		if (!getVEnable()) {
			mPayProgressView.setRegisterMessage("马上抢购",
					getContent().getResources().getColor(R.color.white), true);
			if (null != findViewById(R.id.data_eleeye_progress))
				findViewById(R.id.data_eleeye_progress).setVisibility(
						View.GONE);
			mDataInfoPayType.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getPayPrice() {
		return 0;
	}

	@Override
	public void setTitle(String name) {
		// A two-character name gets four spaces between its characters, so 北京 becomes 北    京. A
		// null or empty name leaves the title unchanged but is still passed to both bars' setCity.
		if (name != null && !"".equals(name)) {
			if (name.length() == 2) {
				name = name.substring(0, 1) + "    " + name.substring(1, 2);
			}
			mTitleView.setTitle(name);
		}
		mFreeProgressView.setCity(name, getResources().getColor(R.color.black));
		mPayProgressView.setCity(name, getResources().getColor(R.color.black));
	}

	@Override
	public String getTitle() {
		return mTitleView.getTitle();
	}

	@Override
	public void setFreeProgressState(int dataState) {
		mFreeProgressView.setState(dataState);
	}

	@Override
	public int getFreeProgressState() {
		return mFreeProgressView.getState();
	}

	@Override
	public void setFreeProgress(int progress) {
		mFreeProgressView.setProgress(progress);
	}

	@Override
	public int getFreeProgress() {
		return mFreeProgressView.getProgress();
	}

	@Override
	public void setPayProgressState(int dataState) {
		mPayProgressView.setState(dataState);
	}

	@Override
	public int getPayProgressState() {
		return mPayProgressView.getState();
	}

	@Override
	public void setPayProgress(int progress) {
		mPayProgressView.setProgress(progress);
	}

	@Override
	public int getPayProgress() {
		return mPayProgressView.getProgress();
	}

	@Override
	public void setOnActionListener(IDataInfoView.OnActionListener listener) {
		mActionListener = listener;
	}

	@Override
	public IDataInfoView.OnActionListener getOnActionListener() {
		return mActionListener;
	}

	/**
	 * The state is stored for getNaviDataState even when it matches none of the cases; unknown
	 * values change nothing else.
	 */
	@Override
	public void setNaviDataState(int naviDataState) {
		mMessageState = naviDataState;
		switch (naviDataState) {
		case 1000:
			// 1000 is the normal state: white background, with the message panel and dividers
			// hidden.
			getContent().setBackgroundColor(Color.WHITE);
			mMessageLayout.setVisibility(View.GONE);

			mDivideView.setVisibility(View.INVISIBLE);
			mDivideViewMessageFree.setVisibility(View.GONE);
			mDivideViewPayMessage.setVisibility(View.GONE);

			break;
		// 1001 means the data version does not match; refresh is the only action offered, and the
		// e-eye notice is hidden.
		case 1001:
			getContent().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.child_normal));
			mDivideView.setVisibility(View.GONE);
			mDivideViewMessageFree.setVisibility(View.INVISIBLE);
			mDivideViewPayMessage.setVisibility(View.INVISIBLE);
			mMessageLayout.setVisibility(View.VISIBLE);
			mMessageTextView.setText("数据版本不一致");
			mRegisterView.setVisibility(View.GONE);
			mBuyView.setVisibility(View.GONE);
			mDeleteView.setVisibility(View.GONE);
			mRefreshView.setVisibility(View.VISIBLE);
			setEleeyeNoticeVisible(true);
			break;
		// 1002 means the user has no rights to the data; register, buy and delete are offered,
		// refresh is hidden, and so is the e-eye notice.
		case 1002:
			getContent().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.child_normal));
			mMessageLayout.setVisibility(View.VISIBLE);
			mDivideView.setVisibility(View.GONE);
			mDivideViewMessageFree.setVisibility(View.INVISIBLE);
			mDivideViewPayMessage.setVisibility(View.INVISIBLE);

			mMessageTextView.setText("数据无权限");
			mRegisterView.setVisibility(View.VISIBLE);
			mBuyView.setVisibility(View.VISIBLE);
			mDeleteView.setVisibility(View.VISIBLE);
			mRefreshView.setVisibility(View.GONE);
			setEleeyeNoticeVisible(true);
			break;
		default:
			break;
		}
	}

	@Override
	public int getNaviDataState() {
		return mMessageState;
	}

	@Override
	public void setMessage(String msg) {
		// The same info message goes to both progress bars.
		mFreeProgressView.setInfo(msg);
		mPayProgressView.setInfo(msg);
	}

	@Override
	public void setVersionDescribe(String des) {
		mTitleView.setRightBottomText(des);
	}

	@Override
	public String getVersionDescribe() {
		return mTitleView.getRightBottomText();
	}

	/**
	 * OrderItem:有订单信息处理
	 * 
	 * @param orderItem
	 */
	@Override
	public void setOrderItem(OrderItem orderItem) {
		// A non-blank order number switches the paid bar's register text to the pay-result label.
		// The buy handlers compare against that label and call onPayState instead of buying. The
		// pay-type tip is hidden, and a null item or blank number changes nothing.
		if (orderItem != null) {
			String orderNo = orderItem.getOrderNO();
			if (orderNo != null && !"".equals(orderNo.trim())) {
				mPayProgressView.setRegisterMessage("查看支付结果",
						getContent().getResources()
								.getColor(R.color.white), true);
				if (null != tv_buy_tip) {
					tv_buy_tip.setText("在线查看支付结果");
				}
				mDataInfoPayType.setVisibility(View.GONE);
			}
		}
	}

	public void setPayTypeTipVisible(int visibility) {
		mDataInfoPayType.setVisibility(visibility);
	}

	/**
	 * true always hides the e-eye notice. false shows it only when the advanced camera data is not
	 * verified, with that data's file size in M on its size button, and hides it otherwise.
	 */
	public void setEleeyeNoticeVisible(boolean visibility) {
		if (visibility) {
			mNoticeEleeye.setVisibility(View.GONE);
		} else {
			if (DataManager.getAdvancedCmrData().isVerify()) {
				mNoticeEleeye.setVisibility(View.GONE);
			} else {
				mNoticeEleeye.setVisibility(View.VISIBLE);
				Button txtSize = (Button) mNoticeEleeye
						.findViewById(R.id.data_eleeye_size);
				txtSize.setText(FrameHelper.ConvertSizeToString(
						DataManager.getAdvancedCmrData().getFileSize(), 1,
						1024 * 1024, 2, "M"));
			}
		}
	}

	/**
	 * Must be set before the purchase list is closed, because both ways of closing it call
	 * dataInfoViewEvent.updateView().
	 */
	public void setViewEvent(DataInfoViewEvent infoViewEvent) {
		dataInfoViewEvent = infoViewEvent;
		
	}
}
