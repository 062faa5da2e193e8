/*
 * Builds the header bar for option screens: a left image button, a right image button and a center
 * title, inflated from one layout by both constructors. Callers attach click handlers through the
 * two add methods, then set the title and right button through one of three setTopView overloads.
 * These take resource ids, a screen type enum, or a plain string. The overloads change only the
 * title text and the right button's visibility and background.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

public class OptionTopView extends LinearLayout {

	private ImageView leftBtn;

	private ImageView rightBtn;

	public TextView title;

	/**
	 * inflate with attachToRoot true returns the root, so this field is this view itself and
	 * lookups through it match lookups on this.
	 */
	private View optionTopView;

	public OptionTopView(Context context) {
		super(context);
		initView(context);
	}

	public OptionTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		optionTopView = LayoutInflater.from(context).inflate(
				R.layout.option_top, this, true);
		leftBtn = (ImageView) optionTopView.findViewById(R.id.option_top_left_btn);
		rightBtn = (ImageView) optionTopView.findViewById(R.id.option_top_right_btn);
		title = (TextView) optionTopView.findViewById(R.id.option_top_center_title);

	}

	/**
	 * A view holds one click listener, so each call replaces the previous back handler.
	 */
	public void addBackBtnListener(OnClickListener btnBackListener) {
		leftBtn.setOnClickListener(btnBackListener);

	}

	/**
	 * The right button shows edit, delete or map images depending on the screen type, and this
	 * single listener handles whichever image is shown.
	 */
	public void addDeleteBtnListener(OnClickListener btnDeleteListener) {

		rightBtn.setOnClickListener(btnDeleteListener);

	}

	/**
	 * 设置顶部样式
	 * 
	 * @param titleMessage
	 *            显示title，传入值的资源id
	 * @param rightBtnResource
	 *            右侧按钮资源图片id
	 */
	public void setTopView(int titleMessage, int rightBtnResource) {
		title.setText(titleMessage);
		// Zero means no button: the right button is hidden instead of getting a background of
		// resource 0.
		if (rightBtnResource == 0) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(rightBtnResource);
		}

	}

	/**
	 * 设置顶部样式
	 * 
	 * @param optionMain
	 * @param isShow
	 *            true 显示按钮,false不显示
	 */
	public void setTopView(OPTION_VIEW_TYPE optionMain, boolean isShow) {
		// Visibility is set before the switch, so for types whose case sets no background, the
		// right button keeps its previous image. For example, option_help_info with isShow true
		// shows whatever icon was last set.
		if (isShow) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		switch (optionMain) {
		case option_ofen_address:
			title.setText(R.string.option_ofen_address);
			break;
		// option_user_favorite_delete below keeps this title but swaps in the delete icon, so
		// switching between the two changes only the icon.
		case option_destination_history:
			// 编辑
			rightBtn.setBackgroundResource(R.drawable.option_title_toedit);
			title.setText(R.string.option_destination_history);
			break;
		case option_user_favorite:
			// 编辑
			rightBtn.setBackgroundResource(R.drawable.option_title_toedit);
			title.setText(R.string.option_user_favorite);
			break;
		case option_user_favorite_delete:
			rightBtn.setBackgroundResource(R.drawable.option_title_todelete);
			title.setText(R.string.option_user_favorite);
			break;
		case option_help_info:
			title.setText(R.string.option_help_info);
			break;
		case option_icon_explain:
			title.setText(R.string.option_icon_explain);
			break;
		case option_disclaimer:
			title.setText(R.string.option_disclaimer);
			break;
		case option_voice_command:
			title.setText(R.string.option_voice_command);
			break;
		case option_version_info:
			title.setText(R.string.option_version_info);
			break;
		case option_system_setting:
			title.setText(R.string.option_system_setting);
			break;
		// Both types fall through to the map icon and the shared detail title;
		// option_track_details uses the same title but leaves the icon as it was.
		case option_detail_info:
		case option_destination_info:
			// 显示右侧按钮——地图
			rightBtn.setBackgroundResource(R.drawable.btn_title_right_map);
			title.setText(R.string.option_detailed_info);
			break;
		case option_track_details:
			title.setText(R.string.option_detailed_info);
			break;
		case option_destination_his_delet:
			rightBtn.setBackgroundResource(R.drawable.option_title_todelete);
			title.setText(R.string.option_destination_history);
			break;
		case option_advice_feedback:
			title.setText(R.string.option_advice_feedback);
			break;
		case option_route_error:
			title.setText(R.string.option_route_error);
			break;
		case option_location_error:
			title.setText(R.string.option_location_error);
			break;
		case option_station_info:
			title.setText(R.string.station_info);
			break;
		// Enum constants not listed leave the title unchanged, though visibility has already been
		// applied.
		default:
			break;
		}
	}

	/**
	 * 向顶部标题设置文字
	 * 
	 * @param message
	 *            显示的标题
	 * @param isShow
	 *            右侧按钮是否显示,true:显示,false:不显示
	 */
	public void setTopView(String message, boolean isShow) {
		// Unlike the other overloads, this one never changes the right button's background.
		if (isShow) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		title.setText(message);
	}

}
