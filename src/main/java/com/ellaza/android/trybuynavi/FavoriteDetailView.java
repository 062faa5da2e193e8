/*
 * Builds the detail panel for one favorite or history entry. The layout is inflated and the label
 * strings are loaded once in the constructor. Each init call reads the list chosen by
 * ResultContainer.favoriteManager_type from MapbarJNI. It picks the entry at
 * favoriteManager_detailID into the shared ResultContainer.mPOIObject and fills the text fields
 * from it. All three buttons report to this object, which passes every click to the EventTarget
 * set by the owner.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;

import java.util.Vector;

/**
 * 描述:收藏和历史记录详细内容视图类
 */
public class FavoriteDetailView implements View.OnClickListener{
	private TextView tv_detail_name;    //标题
	private TextView tv_detail_typename;
	private TextView tv_detail_address;//地址
	private TextView tv_detail_phone;//电话
	private TextView tv_detail_introduction;//描述
	private Button btn_detail_showmap;
	private Button btn_detail_setdecs;//保存
	private Button btn_detail_call;//拨打电话
	private View ll_detail_phone_main;
	private Context mContext;
	/**
	 * These label prefixes are loaded in the constructor and joined before each value. When a
	 * value is blank, viewTextNoInfo is appended to the label instead.
	 */
	private String viewTextName = "";
	private String viewTextAddress = "";
	private String viewTextPhone = "";
	private String viewTextNoInfo="";
	private View mFavoriteDetailView;//主视图对象
	/**
	 * onClick uses this without a null check, so setEventTarget must be called before any button
	 * can be clicked.
	 */
	private EventTarget mEventTarget;
	
	public FavoriteDetailView(Context context, LayoutInflater mMainInflater, int orientation){
		mContext = context;
		//得到本类功能主View
		mFavoriteDetailView = mMainInflater.inflate(R.layout.layer_detail,null);
		//获得本类要操作的控件引用
		tv_detail_name = (TextView) mFavoriteDetailView.findViewById(R.id.tv_detail_name);
		tv_detail_typename = (TextView) mFavoriteDetailView.findViewById(R.id.tv_detail_typename);
		tv_detail_address = (TextView) mFavoriteDetailView.findViewById(R.id.tv_detail_address);
		ll_detail_phone_main = mFavoriteDetailView.findViewById(R.id.ll_detail_phone_main);
		tv_detail_phone = (TextView) mFavoriteDetailView.findViewById(R.id.tv_detail_phone);
		tv_detail_introduction = (TextView) mFavoriteDetailView.findViewById(R.id.tv_detail_introduction);
		btn_detail_showmap = (Button) mFavoriteDetailView.findViewById(R.id.btn_detail_showmap);
		btn_detail_setdecs = (Button) mFavoriteDetailView.findViewById(R.id.btn_detail_setdecs);
		btn_detail_call = (Button) mFavoriteDetailView.findViewById(R.id.btn_detail_call);
		//显示地图事件
		btn_detail_showmap.setOnClickListener(this);
		// 收藏
		btn_detail_setdecs.setOnClickListener(this);
		// 拨打电话
		btn_detail_call.setOnClickListener(this);
		viewTextName = context.getString(R.string.view_text_name);
		viewTextAddress = context.getString(R.string.view_text_address);
		viewTextPhone = context.getString(R.string.view_text_phone);
		viewTextNoInfo = context.getString(R.string.view_text_noinfo);
	}

	/**
	 * 描述:得到搜索结果并显示
	 */
	public void init() {
		// Cleared first so a stale POI from an earlier call is never shown. If no entry is found,
		// setPoiInfo blanks every field.
		ResultContainer.mPOIObject = null;
		SearchResult sr = null;
		switch (ResultContainer.favoriteManager_type) {
		// 收藏的详细信息
		case 7:
			sr = MapbarJNI.getInstance(mContext).getFavorite() ;
			break;
		// 历史记录的详细信息
		case 21:
			sr = MapbarJNI.getInstance(mContext).getHistory() ;
			break;
		// Any other type leaves sr null, so the panel is cleared.
		default:
			break;
		}
		if (sr != null) {
			Vector<POIObject> vPois = sr.getPOIs();
			if (vPois != null && !vPois.isEmpty()) {
				// Only the upper bound is checked. For example, detailID 3 with 2 POIs leaves
				// mPOIObject null and the fields empty.
				if (ResultContainer.favoriteManager_detailID < vPois.size()) {
					ResultContainer.mPOIObject = vPois.elementAt(ResultContainer.favoriteManager_detailID);
				}
			}
		}
		setPoiInfo();
	}
	
	/**
	 * 描述:设置POI信息
	 */
	private void setPoiInfo() {
		// Hidden on every call and shown again only when the POI has a non-blank phone.
		ll_detail_phone_main.setVisibility(View.GONE);
		if (ResultContainer.mPOIObject == null) {
			tv_detail_name.setText("");
			tv_detail_typename.setText("");
			tv_detail_address.setText("");
			tv_detail_introduction.setText("");
			tv_detail_phone.setText("");
		} else {
			String name = ResultContainer.mPOIObject.getName();
			String address = ResultContainer.mPOIObject.getAddress();
			String phone = ResultContainer.mPOIObject.getPhone();
			String typeName = ResultContainer.mPOIObject.getTypeName();
			// A name of null or only spaces becomes the name label plus the no-info text;
			// otherwise it becomes the label plus the name.
			if (name == null || "".equals(name.trim())) {
				name = viewTextName + viewTextNoInfo;
			} else {
				name = viewTextName + name;
			}
			if (address == null || "".equals(address.trim())) {
				address = viewTextAddress + viewTextNoInfo;
			} else {
				address = viewTextAddress + address;
			}
			// For history entries, the type name is looked up by type id unless the id is 10000.
			// Otherwise the type name stored in the POI is kept. A blank result from either path
			// falls back to the no-info text.
			if(ResultContainer.favoriteManager_type==21){
				int type = ResultContainer.mPOIObject.getType();
				if(type != 10000){
					typeName = MapbarJNI.getInstance(mContext).getTypeNameById(type);
				}
			}
			if (typeName == null || "".equals(typeName.trim())) {
				typeName = viewTextNoInfo;
			}
			tv_detail_name.setText(name);
			tv_detail_typename.setText(typeName);
			tv_detail_address.setText(address);
			// The introduction is shown as stored, with no label and no fallback.
			tv_detail_introduction.setText(ResultContainer.mPOIObject.getDetail());
			if (phone != null && !"".equals(phone.trim())) {
				ll_detail_phone_main.setVisibility(View.VISIBLE);
				tv_detail_phone.setText(viewTextPhone + phone);
			}
		}
	}
	 
	public void setLayoutParams(RelativeLayout.LayoutParams params){
		mFavoriteDetailView.setLayoutParams(params);
	}
	
	public void setEventTarget(EventTarget _mEventTarget) {
		this.mEventTarget = _mEventTarget;
	}

	/**
	 * 描述:点击事件处理
	 */
	public void onClick(View view) {
		// All buttons share this handler; the target tells them apart by view id.
		mEventTarget.onClick(view);
	}
	
	public View getView(){
		return mFavoriteDetailView;
	}
}
