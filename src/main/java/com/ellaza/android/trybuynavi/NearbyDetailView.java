/*
 * Builds a detail panel for the POI held in the static ResultContainer.mPOIObject and forwards its
 * button clicks to an EventTarget. The constructor inflates the layout, looks up the fields and
 * points the three buttons at this object. init has to be called, and called again whenever that
 * POI changes, to fill the text. The host adds the panel through getView and may set its
 * RelativeLayout params first.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;

/**
 * 周边详细信息界面:可以展示全部的POI信息
 */

public class NearbyDetailView implements View.OnClickListener {
	private Button btn_detail_showmap, btn_detail_setdecs, btn_detail_call;

	private EventTarget mEventTarget;

	private TextView tv_detail_name, tv_detail_typename, tv_detail_address,
			tv_detail_phone,tv_detail_introduction;

	private View mFavoriteDetailView, ll_detail_phone_main;

	/**
	 * Placeholder for a missing name, address or type, loaded from resources in the constructor.
	 */
	private String viewTextNoInfo = "";

	private Context mContext;

	public NearbyDetailView(Context context, LayoutInflater mMainInflater,
			int orientation) {
		mContext = context;
		mFavoriteDetailView = mMainInflater.inflate(R.layout.layer_detail, null);
		tv_detail_name = (TextView) mFavoriteDetailView
				.findViewById(R.id.tv_detail_name);
		tv_detail_typename = (TextView) mFavoriteDetailView
				.findViewById(R.id.tv_detail_typename);
		tv_detail_address = (TextView) mFavoriteDetailView
				.findViewById(R.id.tv_detail_address);
		ll_detail_phone_main = mFavoriteDetailView
				.findViewById(R.id.ll_detail_phone_main);
		tv_detail_phone = (TextView) mFavoriteDetailView
				.findViewById(R.id.tv_detail_phone);
		tv_detail_introduction = (TextView) mFavoriteDetailView
				.findViewById(R.id.tv_detail_introduction);
		btn_detail_showmap = (Button) mFavoriteDetailView
				.findViewById(R.id.btn_detail_showmap);
		btn_detail_setdecs = (Button) mFavoriteDetailView
				.findViewById(R.id.btn_detail_setdecs);
		btn_detail_call = (Button) mFavoriteDetailView
				.findViewById(R.id.btn_detail_call);
		btn_detail_showmap.setOnClickListener(this);
		btn_detail_setdecs.setOnClickListener(this);
		btn_detail_call.setOnClickListener(this);

		viewTextNoInfo = context.getString(R.string.view_text_noinfo);
	}

	public void init() {
		setPoiInfo();
	}

	/**
	 * Hides the phone row first so it reappears only for a POI with a non-blank phone; with no POI
	 * every text field is cleared.
	 */
	private void setPoiInfo() {
		ll_detail_phone_main.setVisibility(View.GONE);
		if (ResultContainer.mPOIObject == null) {
			tv_detail_name.setText("");
			tv_detail_typename.setText("");
			tv_detail_address.setText("");
			tv_detail_introduction.setText("");
			tv_detail_phone.setText("");
		} else {
			String name, address, phone, typeName;
			name = ResultContainer.mPOIObject.getName();
			address = ResultContainer.mPOIObject.getAddress();
			phone = ResultContainer.mPOIObject.getPhone();
			typeName = ResultContainer.mPOIObject.getTypeName();

			// Blank or whitespace-only values fall back to the no-info text, so a name of "  " is
			// shown as that text.
			if (name == null || "".equals(name.trim())) {
				name = viewTextNoInfo;
			}

			if (address == null || "".equals(address.trim())) {
				address = viewTextNoInfo;
			}

			// A missing type name is looked up from the numeric type through the JNI instance, but
			// only for a nonzero type. If that also gives nothing, the no-info text is used.
			if ((typeName == null || "".equals(typeName.trim()))
					&& ResultContainer.mPOIObject.getType() != 0) {
				typeName = MapbarJNI.getInstance(mContext).getTypeNameById(
						ResultContainer.mPOIObject.getType());
			}
			if (typeName == null || "".equals(typeName.trim())) {
				typeName = viewTextNoInfo;
			}

			tv_detail_name.setText(name);
			tv_detail_typename.setText(typeName);
			tv_detail_address.setText(address);
			// The introduction is shown as returned, with no fallback text.
			tv_detail_introduction.setText(ResultContainer.mPOIObject.getDetail());

			if (phone != null && !"".equals(phone.trim())) {
				ll_detail_phone_main.setVisibility(View.VISIBLE);
				tv_detail_phone.setText(phone);
			}
		}
	}

	public void setLayoutParams(RelativeLayout.LayoutParams RelativeLayout_Params) {
		mFavoriteDetailView.setLayoutParams(RelativeLayout_Params);
	}

	public void setEventTarget(EventTarget _mEventTarget) {
		mEventTarget = _mEventTarget;
	}

	/**
	 * Every button click goes straight to mEventTarget, so setEventTarget must be called before
	 * any button can be pressed.
	 */
	public void onClick(View view) {
		mEventTarget.onClick(view);
	}

	public View getView() {
		return mFavoriteDetailView;
	}
}
