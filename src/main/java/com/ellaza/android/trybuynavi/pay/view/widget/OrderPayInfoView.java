/*
 * Fills a four-row package list from the first four RightItems of DataManager's China-zone
 * package, showing each item's name and a "特价:¥ " price line. All text is set once inside
 * onFindView, so it reflects the data present when the view is built. The rows are clickable, but
 * onClick has no cases and ignores every tap. setVisibility forwards each visibility change to an
 * optional BuyListVisibleLicenser.
 */
package com.ellaza.android.trybuynavi.pay.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.data.RightItems;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

public class OrderPayInfoView extends ViewWidgetAbs implements
		IPayAlipayView, OnClickListener {

	private OnActionListener mActionListener;
	private RelativeLayout all_china;
	private RelativeLayout strong_camera;
	private RelativeLayout china_and_camera;
	private RelativeLayout china_and_obd;
	private String right_id;
	private TextView all_china_name, all_china_price,the_strong_camera_name,the_strong_camera_price;
	private TextView china_and_camera_name,china_and_camera_price,china_and_camera_obd_name,china_and_camera_obd_price;
	public OrderPayInfoView(Context context) {
		super(context);
		initView();
	}

	public OrderPayInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onCreateView() {
		createViewFromId(R.layout.data_new_list_view);
	}

	@Override
	protected void onFindView() {
		all_china = (RelativeLayout) findViewById(R.id.the_whole_nation);
		strong_camera = (RelativeLayout) findViewById(R.id.the_strong_camera);
		china_and_camera = (RelativeLayout) findViewById(R.id.the_nation_camera);
		china_and_obd = (RelativeLayout) findViewById(R.id.the_nation_camera_obd);
		// All four rows send their clicks to this view's onClick, which has only a default branch,
		// so taps change nothing.
		all_china.setOnClickListener(this);
		strong_camera.setOnClickListener(this);
		china_and_camera.setOnClickListener(this);
		china_and_obd.setOnClickListener(this);
		// Shows the first item's name only up to its first "(", so "Name(extra)" becomes "Name". A
		// name without "(" makes indexOf return -1, and substring(0, -1) then throws.
		String china=getData(0).getName();
		int i=china.indexOf("(");
		String china_text=china.substring(0, i);
		all_china_name = (TextView) findViewById(R.id.all_city);
		all_china_name.setText(china_text);
		all_china_price = (TextView) findViewById(R.id.china_data_rice);
		all_china_price.setText("特价:¥ "+getData(0).getPrice());
		the_strong_camera_name=(TextView)findViewById(R.id.navi_data_camera);
		the_strong_camera_name.setText(getData(1).getName());
		the_strong_camera_price=(TextView) findViewById(R.id.china_camera_rice);
		the_strong_camera_price.setText("特价:¥ "+getData(1).getPrice());
		china_and_camera_name=(TextView)findViewById(R.id.all_city_camera);
		china_and_camera_name.setText(getData(2).getName());
		china_and_camera_price=(TextView)findViewById(R.id.china_data_rice_camera);
		china_and_camera_price.setText("特价:¥ "+getData(2).getPrice());
		// The fourth name is split on "+" and rejoined so that its last part starts a new line:
		// "A+B+C" becomes "A+B\n+C", "A+B" becomes "A\n+B", and a name without "+" is shown
		// unchanged. The loop reuses i from the "(" search.
		String []china_and_obd=getData(3).getName().split("\\+");
		StringBuilder obd=new StringBuilder();
		for (i = 0; i < china_and_obd.length; i++) {
			if (i == 0) {
				obd.append(china_and_obd[i]);
			} else if (i == china_and_obd.length - 1) {
				obd.append("\n+" + china_and_obd[i]);
			} else {
				obd.append("+" + china_and_obd[i]);
			}
		}
		china_and_camera_obd_name=(TextView) findViewById(R.id.all_city_obd);
		china_and_camera_obd_name.setText(obd.toString());
		china_and_camera_obd_price=(TextView) findViewById(R.id.china_data_rice_obd);
		china_and_camera_obd_price.setText("特价:¥ "+getData(3).getPrice());
	}
	/**
	 * Callers read indexes 0 to 3, so the package's item list must hold at least four entries. The
	 * cast assumes each entry is a RightItems.
	 */
	private RightItems getData(int i){
		return (RightItems) DataManager.getChinaZonePackage().getRightItems().get(i);
	}

	@Override
	protected void onInitStyleView() {
		
	}

	@Override
	protected void onRegisterView() {

	}

	@Override
	public OnActionListener getOnActionListener() {
		return mActionListener;
	}

	@Override
	public void refreshIntegralNum() {

	}

	/**
	 * Always reports 0; refreshIntegralNum does nothing.
	 */
	@Override
	public long getIntegralNum() {
		return 0;

	}

	@Override
	public void setOnActionListener(OnActionListener onViewActionListener) {
		mActionListener = onViewActionListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	private BuyListVisibleLicenser listVisibleLicenser;
	/**
	 * Applies the visibility first, then passes the same value (View.VISIBLE, INVISIBLE or GONE)
	 * to the licenser if one is set.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (listVisibleLicenser != null) {
			listVisibleLicenser.buyLictVisible(visibility);
		}
	}
	public interface BuyListVisibleLicenser{
		/**
		 *  gone 8, visible 0,/ invibile 4
		 * @param visibility
		 */
		public void buyLictVisible(int visibility);
	}
	/**
	 * 告知visible状态 
	* @param listVisibleLicenser
	 */
	public void setOnBuyListVisibleLicenser(BuyListVisibleLicenser listVisibleLicenser){
		// Only one licenser is kept: a new one replaces the old, and null stops the notifications.
		this.listVisibleLicenser = listVisibleLicenser;
	}
}
