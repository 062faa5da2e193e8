/*
 * Shows the detail panel for a chosen place: once XML inflation finishes it inflates its own
 * layout, binds its child views, and offers switches that callers use to show the POI, station or
 * my-position variant of the panel, plus the phone number, distance and favourite state. It also
 * marks which of five saved-address slots (home, company, address 1 to 3) already holds the
 * current place. isOftenAddSetted queries the saved addresses, matches the place on name, address
 * and exact coordinates, and repaints the slot icons and short names. Tapping a slot opens a
 * setter dialog and, on success, repeats that check. A preference flag shows a "new" badge until
 * setDetailNew clears it for good.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.db.OftenAddressSetter;

import java.util.Vector;

public class OptionDetailView extends LinearLayout {
	public TextView introduceView;
	public View introduce_lay ;
	private SharedPreferences mPreferences;
	private View detailContentView;
	private View iv_detail_new;
	private Context context;
	private LinearLayout favorite;
	private TextView desName;
	private TextView desAdd;
	private ImageView favorite_iv;
	private ImageView favorite_iv_top;
	private TextView distanceTv;
	private TextView myPositonDis; 
	private View phone;
	private TextView phone_numbe;
	private View toolView;
	
	private View option_oftenadd_home;
	private View option_oftenadd_company;
	private View option_address_1;
	private View option_address_2;
	private View option_address_3;
	
	private ImageView option_address_img1;
	private ImageView option_address_img2;
	private ImageView option_address_img3;
	private ImageView option_oftenadd_company_img;
	private ImageView option_oftenadd_home_img;
	
	private TextView option_address_name1;
	private TextView option_address_name2;
	private TextView option_address_name3;
	
	public View pictureListView;
	public WebView detail;
	public CustomGallery img_list;
	public View webViewLay;
	private LinearLayout option_navi_id; 
	private LinearLayout option_route;
	private View option_share_id;
	private View poiDetailView;
	private View shredView;
	
	/**
	 * Used when the view is built in code: onFinishInflate is not invoked for such views, so init
	 * does not run and every child field stays null until something calls init.
	 */
	public OptionDetailView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Used for XML inflation; the saved context is what init receives from onFinishInflate.
	 */
	public OptionDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	void init(Context context){
		// Because attachToRoot is true, inflate returns this view itself, so every later
		// findViewById searches the children just added to this layout.
		detailContentView =  LayoutInflater.from(context).inflate(R.layout.option_detail_context, this, true);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		desName = (TextView) detailContentView.findViewById(R.id.txt_option_dest_name);
		
		favorite = (LinearLayout) detailContentView.findViewById(R.id.btn_poi_info_favorite);
		favorite_iv =(ImageView) detailContentView.findViewById(R.id.iv_poi_info_favorite);
		favorite_iv_top =(ImageView) detailContentView.findViewById(R.id.iv_poi_info_favorite_top);
		myPositonDis =(TextView)detailContentView.findViewById(R.id.mypostion_distance);
		desAdd =(TextView) detailContentView.findViewById(R.id.txt_option_dest_address);
		distanceTv = (TextView) detailContentView.findViewById(R.id.option_direction_distance);
		phone = detailContentView.findViewById(R.id.phone_layout);
		phone_numbe = (TextView) detailContentView.findViewById(R.id.phone_number);
		option_navi_id = (LinearLayout) detailContentView.findViewById(R.id.option_navi_layout);
		option_route = (LinearLayout) detailContentView.findViewById(R.id.ui8_optiondetail_setnavi_layout);
		
		option_share_id = detailContentView.findViewById(R.id.option_share_id);
		poiDetailView = detailContentView.findViewById(R.id.poi_detail_info_id);
		
		pictureListView = detailContentView.findViewById(R.id.picture_list_id);
		img_list = (CustomGallery) detailContentView.findViewById(R.id.poi_info_image_list);
		
		introduce_lay = detailContentView.findViewById(R.id.introduce_lay);
		introduceView =(TextView) detailContentView.findViewById(R.id.txt_poi_info_introduction);
		webViewLay = detailContentView.findViewById(R.id.detail_webview_lay);
		detail = (WebView) detailContentView.findViewById(R.id.wv_poi_detail_info);
		shredView = detailContentView.findViewById(R.id.option_share_layout);
		
		 option_oftenadd_home = detailContentView.findViewById(R.id.option_oftenadd_home);
		 option_oftenadd_company = detailContentView.findViewById(R.id.option_oftenadd_company);
		 option_address_1  = detailContentView.findViewById(R.id.option_address_1);
		 option_address_2  = detailContentView.findViewById(R.id.option_address_2);
		 option_address_3  = detailContentView.findViewById(R.id.option_address_3);
		
		 // All five slots share one listener, which tells them apart by view id and maps them to
		 // slot numbers 0 to 4.
		 option_oftenadd_home.setOnClickListener(oftenAddressListener);
		 option_oftenadd_company.setOnClickListener(oftenAddressListener);
		 option_address_1.setOnClickListener(oftenAddressListener);
		 option_address_2.setOnClickListener(oftenAddressListener);
		 option_address_3.setOnClickListener(oftenAddressListener);
		 
		 
		 option_address_img1 = (ImageView) detailContentView.findViewById(R.id.option_address_img1);
		 option_address_img2 = (ImageView) detailContentView.findViewById(R.id.option_address_img2);
		 option_address_img3 = (ImageView) detailContentView.findViewById(R.id.option_address_img3);
		 option_oftenadd_company_img = (ImageView) detailContentView.findViewById(R.id.option_oftenadd_company_img);
		 option_oftenadd_home_img = (ImageView) detailContentView.findViewById(R.id.option_oftenadd_home_img);
		 
		 
		 
		 option_address_name1 = (TextView) detailContentView.findViewById(R.id.option_address_name1);
		 option_address_name2 = (TextView) detailContentView.findViewById(R.id.option_address_name2);
		 option_address_name3 = (TextView) detailContentView.findViewById(R.id.option_address_name3);
		 
		 
		 iv_detail_new = detailContentView.findViewById(R.id.iv_detail_new);
			// The preference defaults to true, so the badge is shown on every inflation until
			// setDetailNew stores false.
			if(mPreferences!=null&&mPreferences.getBoolean(detail_shortcut, true)){
				iv_detail_new.setVisibility(View.VISIBLE);
			}
		 
	}
	/**
	 * Children are bound only here, after XML inflation completes; every public method below needs
	 * init to have run first.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		init(context);
	}
	
	/**
	 * for that we set the destination information here;
	 * including destination,address,telephone number
	 */
	public void setDesInfo(String name, String add, String phonenum){
		desName.setText(name);
		
		// An empty or null address leaves the address view with whatever visibility and text it
		// already had.
		if (add!= null && add.length() > 0) {
			desAdd.setVisibility(View.VISIBLE);
			desAdd.setText("" + add);
	    }
		// Without a number the phone row is hidden but still gets placeholder text, so getPhoneNum
		// then returns that placeholder rather than an empty string.
		if(StringUtil.isNull(phonenum)){
			phone.setVisibility(View.GONE);
			phone_numbe.setText("暂无电话");
		}else{
			phone.setVisibility(View.VISIBLE);
			phone_numbe.setText(phonenum);
		}
		
	}
	
	public String getPhoneNum(){
		// Concatenating with "" turns the CharSequence into a String.
		return phone_numbe.getText()+"";
	}
	
	public void showLoading() {
	}
	
	
	/**
	 * Leaves the distance, phone and my-position views as earlier calls left them, so after
	 * showMyPosition they stay hidden until setDesInfo or setDistance sets them again.
	 */
	public void showPoiInfo(){
		option_navi_id.setVisibility(View.VISIBLE);
		favorite.setVisibility(View.GONE);
		option_route.setVisibility(View.VISIBLE);
		option_share_id.setVisibility(View.VISIBLE);
		poiDetailView.setVisibility(View.VISIBLE);
		shredView.setVisibility(View.GONE);
	}
	public void showStation(){
		// Hides only these three sections; the buttons and favourite view keep the state from the
		// previous call.
		myPositonDis.setVisibility(View.GONE);
		shredView.setVisibility(View.GONE);
		poiDetailView.setVisibility(View.GONE);	
	}
	/**
	 * The visibility set first is overridden by the branch below, which decides it from the
	 * distance string.
	 */
	public void showMyPosition(String distance){
		myPositonDis.setVisibility(View.VISIBLE);
		if(StringUtil.isNull(distance)){
			myPositonDis.setVisibility(View.GONE);
		}else{
			myPositonDis.setVisibility(View.VISIBLE);
			// Parentheses are stripped before display, for example "(350m)" becomes "350m" after
			// the trim.
			distance = distance.replace("(", "");
			distance = distance.replace(")", "");
			myPositonDis.setText(distance.trim());
		}	
		distanceTv.setVisibility(View.GONE);
		phone.setVisibility(View.GONE);
		shredView.setVisibility(View.VISIBLE);
		option_share_id.setVisibility(View.GONE);
		option_navi_id.setVisibility(View.GONE);
		favorite.setVisibility(View.VISIBLE);
		option_route.setVisibility(View.GONE);
		poiDetailView.setVisibility(View.GONE);	
	}
	public void showPictureList(){
		pictureListView.setVisibility(View.VISIBLE);
	}
	public void hiddlePictureList(){
		pictureListView.setVisibility(View.GONE);
	}

	
	public void showNotFound() {
		
	}
	
	/**
	 * Swaps only the two favourite icons; the background and destination name are left unchanged.
	 */
	public void isFavorited(Boolean favorites){
		if(favorites){
			favorite_iv.setImageResource(R.drawable.ui8_optiondetail_favoritel);
			favorite_iv_top.setImageResource(R.drawable.ui8_optiondetail_favoritel);
		}else{
			favorite_iv.setImageResource(R.drawable.ui8_optiondetail_unfavoritel);
			favorite_iv_top.setImageResource(R.drawable.ui8_optiondetail_unfavoritel);
		}
	}
	
	/**
	 * The background is the same in both branches; the destination name is replaced only when
	 * favourited, so poi must be non-null in that case, and a null Boolean throws when it is
	 * unboxed.
	 */
	public void isFavorited(Boolean favorites,POIObject poi){
		if(favorites){
			favorite.setBackgroundResource(R.drawable.poi_info_unfavorites_bg);
			favorite_iv.setImageResource(R.drawable.ui8_optiondetail_favoritel);
			favorite_iv_top.setImageResource(R.drawable.poi_info_favorites_2);
			desName.setText(poi.getName());
		}else{
			favorite.setBackgroundResource(R.drawable.poi_info_unfavorites_bg);
			favorite_iv.setImageResource(R.drawable.ui8_optiondetail_unfavoritel);
			favorite_iv_top.setImageResource(R.drawable.poi_info_unfavorites_2);
		}
	}

	public void setDistance(boolean isShow,String distanceValue) {
		if (isShow) {
			distanceTv.setVisibility(View.VISIBLE);
			// The value is shown verbatim, with no formatting or stripping.
			distanceTv.setText(distanceValue);
		}else{
			distanceTv.setVisibility(View.GONE);
		}
	}

	/** 声明常量，默认为未设置 **/
	private static final int DEFAULT_SETTED_OFTENADD_NUM = -1;

	/**
	 * Place last passed to isOftenAddSetted; the slot dialogs save and re-check this object, so
	 * isOftenAddSetted must run before any slot is tapped.
	 */
	private POIObject currentObject;
	/** 已设置的number **/
	private int settedNumber = DEFAULT_SETTED_OFTENADD_NUM;
	/** 常用地址列表 **/
	private Vector<POIObject> oftenAddressVector;
	/**
	 * 判断常用地址是否已经设置，并刷新常用地址的图标和名称
	 * 匹配名称、地址和经纬度
	 * 
	 * @param poiObj
	 */
	public void isOftenAddSetted(POIObject poiObj){
		
		// 记录当前的特征对象
		this.currentObject = poiObj;
		// 设置已经设置的常用地址编号，其中-1表示未设置
		 setSettedOftenNum(poiObj);
		 // Slot numbers 0 to 4 stand for home, company and address 1 to 3; each branch paints its
		 // own slot as saved and the other four as unsaved, and any value outside -1 to 4 leaves
		 // the icons as they were.
		 switch(this.settedNumber){
		 case -1 :
			 this.setOfenAddressNotSettedImage();
			break;
		 case 0 :
		       this.setOfenAddressHomeSettedImage();
		       break;
		 case 1 :
			   this.setOfenAddressCompanySettedImage();
			   break;
		 case 2:
			   this.setOfenAddress1SettedImage();
			   break;
		 case 3:
			   this.setOfenAddress2SettedImage();
			   break;
		 case 4:
			   this.setOfenAddress3SettedImage();
				break;			   
		 
		 }
		
		// Labels for address 1 to 3 are read from list positions 2 to 4, so list position is taken
		// to equal slot; a null list or one with fewer entries throws and the default label is
		// used, for example with three entries get(3) fails and "地址2" is shown.
		try{
		option_address_name1.setText(getShowAddressName(oftenAddressVector.get(2).getOftenAddressName()));
		}catch(Exception ex){
			option_address_name1.setText("地址1");
		}
		try{
		option_address_name2.setText(getShowAddressName(oftenAddressVector.get(3).getOftenAddressName()));
		}catch(Exception ex){
			option_address_name2.setText("地址2");
		}
		try{
		option_address_name3.setText(getShowAddressName(oftenAddressVector.get(4).getOftenAddressName()));
		}catch(Exception ex){
			option_address_name3.setText("地址3");
		}
		
	}
	
	/**
	 * Null or empty names become "", and names longer than three characters are cut to their first
	 * two, so "ABCD" becomes "AB" while "ABC" is kept whole.
	 */
	private String getShowAddressName(String oftenAddressName){
		if(StringUtil.isNull(oftenAddressName)){
			oftenAddressName = "";
		}else{
			if(oftenAddressName.length()>3){
			oftenAddressName = oftenAddressName.substring(0, 2);	
			}
		}
		return oftenAddressName;
	}

	/**
	 * listener for often address set;
	 * for the view change , we add and delete and change the value of these address.
	 */
	View.OnClickListener oftenAddressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ids map to 0-based slot numbers, which updateOftenAddress turns into 1-based
			// ones.
			switch (v.getId()) {
			case R.id.option_oftenadd_home:
				//更新家的 常用地址
				updateOftenAddress(0);
				break;
			case R.id.option_oftenadd_company:
				//更新公司的 常用地址
				updateOftenAddress(1);
				break;
			case R.id.option_address_1:
				//地址1 常用地址
				updateOftenAddress(2);
				break;
			case R.id.option_address_2:
				//地址2 常用地址
				updateOftenAddress(3);
				break;
			case R.id.option_address_3:
				//地址3 常用地址
				updateOftenAddress(4);
				break;
			}
		}
	};

	/**
	 * 设置已设置的常用地址编号
	 * @param poiObj
	 */
	private void setSettedOftenNum(POIObject poiObj) {
		// 显式初始化为-1
		this.settedNumber = DEFAULT_SETTED_OFTENADD_NUM;
		// 查询数据库中常用地址，家，公司，或地址1-3
		this.oftenAddressVector = FavoriteProviderUtil
				.queryOfenAddresses(context, false);
		//-- 检查是否存在名称、地址及经纬度坐标都一致的常用地址，存在即视为已设置的常用地址，以其编号区分设置的number。
		if (oftenAddressVector != null && oftenAddressVector.size() > 0) {
			// The first saved entry whose name, address and coordinates all match wins and ends
			// the search; poiObj's name and address must be non-null because equals is called on
			// them.
			for (final POIObject savdPoi : oftenAddressVector) {
				if (poiObj.getName().equals(savdPoi.getName()) && poiObj.getAddress().equals(savdPoi.getAddress())) {
					// Coordinates are compared with exact equality, so a saved copy whose latitude
					// or longitude differs by any amount does not count as a match.
					if (poiObj.getLat() == savdPoi.getLat()
							&& poiObj.getLon() == savdPoi.getLon()) {
						// oftenAddressTrench is 1-based, so trench 1 gives 0 (home) and trench 5
						// gives 4 (address 3).
						this.settedNumber = savdPoi.oftenAddressTrench -1;
						Log.i("OptionDetail", "选中的当前的" + "settedNumber "+settedNumber);
						return;
					}
				}

			}
		}

	}
	
	private void setOfenAddressNotSettedImage(){
		option_address_img1.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img2.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img3.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_oftenadd_company_img.setImageDrawable(context.getResources().getDrawable(R.drawable.company_unsave));
		option_oftenadd_home_img.setImageDrawable(context.getResources().getDrawable(R.drawable.home_unsave));
	}
	
	private void setOfenAddressHomeSettedImage(){
		option_oftenadd_home_img.setImageDrawable(context.getResources().getDrawable(R.drawable.home_saved));
		option_address_img1.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img2.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img3.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_oftenadd_company_img.setImageDrawable(context.getResources().getDrawable(R.drawable.company_unsave));
	}
	
	private void setOfenAddressCompanySettedImage(){
		option_oftenadd_company_img.setImageDrawable(context.getResources().getDrawable(R.drawable.company_saved));
		option_oftenadd_home_img.setImageDrawable(context.getResources().getDrawable(R.drawable.home_unsave));
		option_address_img2.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img3.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img1.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
	}
	
	private void setOfenAddress1SettedImage(){
		option_address_img1.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_saved));
		option_address_img2.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img3.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_oftenadd_company_img.setImageDrawable(context.getResources().getDrawable(R.drawable.company_unsave));
		option_oftenadd_home_img.setImageDrawable(context.getResources().getDrawable(R.drawable.home_unsave));
	}
	
	private void setOfenAddress2SettedImage(){
		option_address_img1.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img2.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_saved));
		option_address_img3.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_oftenadd_company_img.setImageDrawable(context.getResources().getDrawable(R.drawable.company_unsave));
		option_oftenadd_home_img.setImageDrawable(context.getResources().getDrawable(R.drawable.home_unsave));
	}
	
	private void setOfenAddress3SettedImage(){
		option_address_img1.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img2.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_unsave));
		option_address_img3.setImageDrawable(context.getResources().getDrawable(R.drawable.oftenadd_saved));
		option_oftenadd_company_img.setImageDrawable(context.getResources().getDrawable(R.drawable.company_unsave));
		option_oftenadd_home_img.setImageDrawable(context.getResources().getDrawable(R.drawable.home_unsave));
	}

	/**
	 * 更新常用地址
	 * @param number
	 * 0，1，2，3，4分别表示家，公司，地址1，地址2，地址3
	 */
	private void updateOftenAddress(int number){
		// The pre-increment turns the 0-based slot into the 1-based number the setter takes, for
		// example company goes from 1 to 2; only result code 0 triggers the refresh, and any other
		// code leaves the icons unchanged.
		OftenAddressSetter.dialogStrategy1(context, currentObject, ++number, new OftenAddressSetter.OftenAddressDialogListener() {
			@Override
			public void onComplete(OftenAddressSetter.DialogResult result) {
				// 保存成功
				if(result.getOperationResultCode() == 0){
					// 刷新常用地址setting
					isOftenAddSetted(currentObject);
				}
			}
		});
	}
	
	/**
	 * 显示更换常用地址的确认对话框
	 * 
	 * @param selectedNumber
	 */
	private void showOftenAddressOperatorDialog(final int selectedNumber) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before setContentView so that the custom layout replaces
		// AlertDialog's built-in content once its window exists.
		dialog.show();
		dialog.setContentView(R.layout.navi_dialog_delete);
		final TextView title = (TextView) dialog
				.findViewById(R.id.route_dialog_title);
		title.setText(R.string.mapbar_prompt);

		// selectedNumber must be a valid index into the list loaded by the last isOftenAddSetted,
		// or get throws before any text is set.
		String replacedOftenAddressName = oftenAddressVector.get(selectedNumber).getOftenAddressName();
		if (settedNumber == DEFAULT_SETTED_OFTENADD_NUM) {
			((TextView) dialog.findViewById(R.id.tv_txt1)).setText(replacedOftenAddressName+"已经设置常用地址了，是否更换？");
		} else {
			oftenAddressVector.get(settedNumber).getOftenAddressName();
			((TextView) dialog.findViewById(R.id.tv_txt1)).setText("是否更换常用地址");
		}

		View buttonConfirm = dialog
				.findViewById(R.id.route_dialog_confirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed first, then the slot icons and labels are recomputed for
				// the current place.
				dialog.dismiss();
				isOftenAddSetted(currentObject);
			}
		});
		View buttonCancel = dialog
				.findViewById(R.id.route_dialog_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * One listener serves all five views, so the caller must tell them apart by view id.
	 */
	public void setBtnClickListener(View.OnClickListener ocl){
		favorite_iv.setOnClickListener(ocl);
		favorite_iv_top.setOnClickListener(ocl);
		favorite.setOnClickListener(ocl);
		phone.setOnClickListener(ocl);
		shredView.setOnClickListener(ocl);
	}
	

	/**
	 * 触摸监听，不消费触摸事件
	 * **/
  View.OnTouchListener layoutListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			view.getId();
			return false;
		}
	};

	/**
	 * Instance initializers run before the constructor body, so the key is already set when init
	 * reads it during onFinishInflate.
	 */
	private String detail_shortcut = "detail_shortcut";
	public void setDetailNew() {
		iv_detail_new.setVisibility(View.GONE);
		if (mPreferences != null) 
			mPreferences.edit().putBoolean(detail_shortcut, false).commit();
	}

}
