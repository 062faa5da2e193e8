/*
 * Hosts three tabs (coupon settings, coupon list and nearby-coupon search) and picks the opening
 * tab from the "CURRENT_ITEM" extra. Before the tabs are built, it resets the static request state
 * of CouponRoundActivity. Static helpers keep coupon preferences in the default SharedPreferences
 * and push them into GridManager. The full type list is stored as one comma-separated
 * "COUPON_ALL_TYPES" string, and each type's selection is a boolean "COUPON_CONTENT<i>" keyed by
 * its index in that list. getCouponPromptTypes joins the selected names back into a comma string,
 * and initCouponSetting hands that string to GridManager.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.map.GridManager;

public class CouponManagerActivity extends MTabActivity {
	private static final String TAG = "CouponManagerActivity";
	/**
	 * Stays -1 when the intent has no extras; otherwise getFromWhere stores the extra's value
	 * here.
	 */
	private int itemState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");

		// Must run before the switch below, since it fills itemState.
		getFromWhere();

		setTitle(R.string.title_coupon_title);
		// Resets the shared static state so the round-search tab starts a fresh list search
		// instead of reusing an earlier result or detail mode.
		CouponRoundActivity.requestType = 0;
		CouponRoundActivity.couponList = null;
		Intent intentCoupon = getIntent(this, CouponActivity.class);
		Intent intentCouponSetting = getIntent(this,
				CouponSettingActivity.class);
		Intent intentCouponRound = getIntent(this, CouponRoundActivity.class);
		int currentTab = 0;
		if (itemState != -1) {
			switch (itemState) {
			// 54 opens index 1 (coupon list) and 55 opens index 2 (round search); any other value,
			// including 0 when extras exist without the key, opens settings.
			case 54:
				currentTab = 1;
				break;
			case 55:
				currentTab = 2;
				break;
			default:
				currentTab = 0;
				break;
			}

		}
		TabHost tabHost = getTabHost();

		// The order of these addTab calls fixes the indices that currentTab refers to: 0 settings,
		// 1 coupons, 2 round search.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.menu_coupon_setting),
						getResources().getDrawable(R.drawable.menu_coupon_set))
				.setContent(intentCouponSetting));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.coupon_title),
						getResources().getDrawable(R.drawable.ic_tab_coupon))
				.setContent(intentCoupon));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.menu_coupon_roundSearch),
						getResources().getDrawable(R.drawable.menu_coupon_round))
				.setContent(intentCouponRound));
		tabHost.setCurrentTab(currentTab);
	}

	public static void initCouponSetting(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// 是否开启显示优惠券
		boolean isOpen = sp.getBoolean("COUPON_OPEN", false);
		GridManager.getInstance(context).showCoupon(isOpen);
		// 优惠券检索范围
		int range = Integer.parseInt(sp.getString("COUPON_RANGE", "500"));
		GridManager.getInstance(context).setCouponRange(range);

		// 优惠券检索数量
		int count = Integer.parseInt(sp.getString("COUPON_COUNT", "10"));
		GridManager.getInstance(context).setCouponNum(count);

		// 优惠券显示方式
		int showType = Integer.parseInt(sp.getString("COUPON_SHOW_TYPE", "1"));
		GridManager.getInstance(context).setShowType(showType);

		// 优惠券提示类型
		String types = getCouponPromptTypes(context);

		GridManager.getInstance(context).setCouponType(types);

	}

	// 初始化提示类型
	public static void initCouponType(Context context, String value) {
		// The flag is static, so seeding happens at most once per process; later calls do nothing
		// even with a different value.
		if (!Configs.IS_INIT_COUPON_TYPES) {
			Configs.IS_INIT_COUPON_TYPES = true;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			String allTypes = sp.getString("COUPON_ALL_TYPES", null);
			// Only seeds when no list is stored, then marks every type in it as selected; an
			// existing list is left as it is.
			if (allTypes == null || allTypes.length() == 0) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("COUPON_ALL_TYPES", value);
				edit.commit();
				updateCouponTypeSelected(context);
			}
		}
	}

	public static String[] getLastCouponTypes(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Falls back to a string resource when the key is unset; split never returns null, so an
		// empty string gives a one-element array holding "".
		String allTypes = sp.getString("COUPON_ALL_TYPES",
				context.getString(R.string.default_text_coupontype));
		return allTypes.split(",");
	}

	/**
	 * 判断是否超过一天没有更新
	 */
	public static boolean haveUpdateTypes(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		long lastTime = sp.getLong("COUPON_LAST_UPDATE", 0);
		long tmpTime = System.currentTimeMillis() - lastTime;
		// True when more than 86,400,000 ms (24 hours) have passed, when the clock went backwards,
		// or when no update was ever saved (lastTime 0).
		return (tmpTime > (24 * 3600 * 1000) || tmpTime < 0) ? true : false;
	}

	/**
	 * 优惠券提示类型
	 */
	public static void updateCouponType(Context context, String value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("COUPON_ALL_TYPES", value);
		// Stamps the time that haveUpdateTypes compares against; the COUPON_CONTENT flags are not
		// touched, so they now apply by index to the new list.
		edit.putLong("COUPON_LAST_UPDATE", System.currentTimeMillis());
		edit.commit();

		GridManager.getInstance(context).setCouponType(null);
	}

	/**
	 * 更新优惠券信息
	 */
	public static void updateCouponTypeSelected(Context context) {
		String[] arrTypes = getLastCouponTypes(context);
		if (arrTypes != null) {
			int len = arrTypes.length;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = sp.edit();

			// One flag per index of the current list; flags at indices beyond its length are left
			// unchanged.
			for (int i = 0; i < len; i++) {
				edit.putBoolean("COUPON_CONTENT" + i, true);
			}

			edit.commit();
		}
	}

	/**
	 * 优惠券提示内容
	 */
	public static String getCouponPromptTypes(Context context) {
		String[] arrTypes = getLastCouponTypes(context);
		if (arrTypes != null) {
			boolean selected;
			StringBuffer sb = new StringBuffer();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			int len = arrTypes.length;
			// For example, types "A,B,C" with flags 0 and 2 set give "A,C"; a comma goes in only
			// once the buffer is non-empty.
			for (int i = 0; i < len; i++) {
				selected = sp.getBoolean("COUPON_CONTENT" + i, false);
				if (selected) {
					if (!"".equals(sb.toString())) {
						sb.append(",");
					}
					sb.append(arrTypes[i]);
				}
			}
			return sb.toString();
		} else {
			return null;
		}

	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// getInt returns 0 when the key is absent, which selects the default tab.
				itemState = extras.getInt("CURRENT_ITEM");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

}
