/*
 * Shows the detail text of the POI held in ResultContainer.mPOIObject in a WebView added at
 * runtime, and on Back routes to the screen named by ResultContainer.detail_frome_where. onCreate
 * inflates the layout and then calls setPoiInfo, which reads only shared static state from
 * ResultContainer. Detail that is missing or blank is replaced by a no-info string. Real detail
 * can get a coupon notice appended, which is picked from R.array.coupon_sms_notice by
 * mobileOperatorID. The text is then wrapped in styled HTML. Back nulls the shared POI, starts the
 * matching screen with an optional CURRENT_ITEM extra, and finishes this one.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * POI详细介绍页面
 */
public class DetailIntroductionActivity extends MSubActivity{

	private static final String TAG = "DetailIntroduction";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		// The layout must be set before setPoiInfo, because setPoiInfo adds its WebView to
		// R.id.ll_main from this layout.
		setContentView(R.layout.layer_detailintroduction);
		setPoiInfo();
	}
	
	/**
	 * 初始化POI信息
	 */
	private void setPoiInfo() {
		// With no shared POI nothing is added, and the screen shows only the inflated layout.
		if (null != ResultContainer.mPOIObject) {
			String detail = ResultContainer.mPOIObject.getDetail();
			// Null, empty or whitespace-only detail becomes the no-info string, so the coupon
			// notice below is appended only to real detail.
			if (null == detail || "".equals(detail.trim())) {
				detail = getString(R.string.view_text_noinfo);
			} else if (ResultContainer.mobileOperatorID > 0
					&& null != ResultContainer.mPOIObject.couponPhone
					&& ResultContainer.mPOIObject.couponPhone.length() == 1) {
				// The notice applies only when the operator ID is positive and couponPhone is
				// exactly one character long.
				String[] couponNotice = this.getResources().getStringArray(
						R.array.coupon_sms_notice);
				// The operator ID indexes the array directly, so the array needs more entries than
				// the largest ID; for example, ID 2 reads the third notice.
				detail += "\n" + couponNotice[ResultContainer.mobileOperatorID];
			}

			if (!TextUtils.isEmpty(detail)) {
				// The text is rendered as HTML, where a raw newline collapses to a space, so each
				// newline becomes a break tag; "A\nB" turns into "A<br>B".
				detail = detail.replaceAll("\n", "<br>");
				// The WebView is built in code and appended to ll_main, not declared in the
				// layout.
				WebView wv = new WebView(this);
				wv.setClickable(false);
				wv.setFocusable(false);
				// 设置背景颜色
				wv.setBackgroundColor(Color.parseColor("#DFE7F2"));
				// Text is black at 16px. The table is black while its rows take the view
				// background colour, so the black shows only between cells, as borders.
				String style = "<style>body{color:#000;font-size:16px;}table{background:#000;}tr{background:#DFE7F2;}td{color:#000;font-size:16px;}</style>";
				// The HTML is loaded with no base URL, as UTF-8 text/html, with the style block
				// placed ahead of the detail.
				wv.loadDataWithBaseURL(null, style + "<font color='#000'>"
						+ detail + "</font>", "text/html", "utf-8", null);
				// The cast requires ll_main to be a ViewGroup.
				ViewGroup vg = (ViewGroup) findViewById(R.id.ll_main);
				vg.addView(wv);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared POI, then reopens the screen recorded in detail_frome_where. For
		// a value not listed, no screen starts and this one just closes.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ResultContainer.mPOIObject = null;
			// Origins 59/60, 41/42, 29, 3/5/17/18, 35 and 21/28 pass the origin itself as
			// CURRENT_ITEM. Origins 55, 54 and 89 pass fixed values, and the rest pass no extra.
			switch (ResultContainer.detail_frome_where) {
			case 59:
			case 60:
				Intent intentOnlineService = new Intent();
				intentOnlineService.setClass(DetailIntroductionActivity.this,OnlineHotelBookActivity.class);
				intentOnlineService.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
				startActivity(intentOnlineService);
				ResultContainer.destroy(4);
				finish();
				break;
			case 55:
				Intent intentcoupon = new Intent();
				intentcoupon.setClass(DetailIntroductionActivity.this,CouponManagerActivity.class);
				intentcoupon.putExtra("CURRENT_ITEM", 55);
				// Origin 55 resets CouponRoundActivity.requestType to 0, while origin 54 below
				// sets ResultContainer.requestType to 2. These are fields on two different
				// classes.
				CouponRoundActivity.requestType = 0;
				startActivity(intentcoupon);
				ResultContainer.destroy(4);
				finish();
				break;
			case 54:
				Intent intentcoupon2 = new Intent();
				intentcoupon2.setClass(DetailIntroductionActivity.this,CouponManagerActivity.class);
				intentcoupon2.putExtra("CURRENT_ITEM", 54);
				ResultContainer.requestType = 2;
				startActivity(intentcoupon2);
				ResultContainer.destroy(4);
				finish();
				break;
			case 80:
				Intent intentSearchResult = new Intent();
				intentSearchResult.setClass(DetailIntroductionActivity.this,SearchResultActivity.class);
				startActivity(intentSearchResult);
				ResultContainer.destroy(4);
				// Only the two search-result origins, 80 and 93, also call destroy(87) in addition
				// to destroy(4).
				ResultContainer.destroy(87);
				finish();
				break;
			case 93:
				Intent intentSearchResultNet = new Intent();
				intentSearchResultNet.setClass(DetailIntroductionActivity.this,SearchResultNetActivity.class);
				startActivity(intentSearchResultNet);
				ResultContainer.destroy(4);
				ResultContainer.destroy(87);
				finish();
				break;
			case 41: case 42:
				Intent intentsms = new Intent();
				intentsms.setClass(DetailIntroductionActivity.this,LocMessageActivity.class);
				intentsms.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
				startActivity(intentsms);
				ResultContainer.destroy(4);
				finish();
				break;
			case 43:
				Intent intentLocationPhoto = new Intent();
				intentLocationPhoto.setClass(DetailIntroductionActivity.this,LocationPhotoActivity.class);
				startActivity(intentLocationPhoto);
				ResultContainer.destroy(4);
				finish();
				break;
			case 45:
				Intent intentCamera = new Intent();
				intentCamera.setClass(DetailIntroductionActivity.this,CameraActivity.class);
				startActivity(intentCamera);
				ResultContainer.destroy(4);
				finish();
				break;
			case 1:
				Intent intentMMap = new Intent();
				intentMMap.setClass(DetailIntroductionActivity.this,MMapActivity.class);
				startActivity(intentMMap);
				ResultContainer.destroy(4);
				finish();
				break;
				
			case 29:
				Intent intentFavorite = new Intent();
				intentFavorite.setClass(DetailIntroductionActivity.this,FavoriteActivity.class);
				intentFavorite.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
				startActivity(intentFavorite);
				ResultContainer.destroy(4);
				finish();				
				break;
				
			case 89:
				Intent intentBusLine = new Intent();
				intentBusLine.setClass(DetailIntroductionActivity.this,BusLineActivity.class);
				intentBusLine.putExtra("CURRENT_ITEM", 89);
				startActivity(intentBusLine);
				ResultContainer.destroy(4);
				finish();
				break;
			case 3:case 5:case 17:case 18:
				Intent intentSearch = new Intent();
				intentSearch.setClass(DetailIntroductionActivity.this,SearchActivity.class);
				intentSearch.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
				startActivity(intentSearch);	
				ResultContainer.destroy(4);
				finish();				
				break;
			case 35:
				Intent intentSearchBus = new Intent();
				intentSearchBus.setClass(DetailIntroductionActivity.this,SearchBusActivity.class);
				intentSearchBus.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
				startActivity(intentSearchBus);	
				ResultContainer.destroy(4);
				finish();				
				break;
			case 21:case 28:
				Intent intentMyHistoryDest = new Intent();
				intentMyHistoryDest.setClass(DetailIntroductionActivity.this,UsefulActivity.class);
				intentMyHistoryDest.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
				startActivity(intentMyHistoryDest);		
				ResultContainer.destroy(4);
				finish();				
				break;
			case 85:
				// Origin 85 leaves the choice of target to ResultContainer.startTargetActivity and
				// does not call destroy(4).
				ResultContainer.startTargetActivity(DetailIntroductionActivity.this);
				finish();
				break;
			case 92:
				Intent intentScanner = new Intent();
				intentScanner.setClass(DetailIntroductionActivity.this,MRealityActivity.class);
				startActivity(intentScanner);	
				ResultContainer.destroy(4);
				finish();				
				break;
			case 10: case 11: case 12: case 13:
				Intent intentOnlineService1 = new Intent();
				intentOnlineService1.setClass(DetailIntroductionActivity.this,OnlineGoldServiceActivity.class);
				startActivity(intentOnlineService1);
				ResultContainer.destroy(4);
				finish();
				break;
			default:
				finish();
				break;
			}
			// Back is always consumed here, so the superclass never sees it; even an unlisted
			// origin only finishes.
			return true;
		}else {
			// Every key other than Back goes to the superclass handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// The statistics onResume hook is paired with the onPause hook below.
		MapbarExternal.onResume(this);
		DebugManager.println(TAG,"====================onResume");		
	}
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");				
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");				
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}

	
}
