/*
 * Names each page the option module can show: often-used addresses, favourites and history with
 * their delete variants, details, settings, help, feedback, error reports and voice commands.
 */
package com.ellaza.android.trybuynavi.option.view;

/**
 * 选项模块的页面类型
 */
public enum OPTION_VIEW_TYPE {
	option_ofen_address, option_ofen_address_nodetail, option_user_favorite, option_user_favorite_delete,
	option_destination_history, option_destination_his_delet, option_destination_info, option_detail_info,
	option_station_info, option_track_details, option_system_setting, option_help_info, option_icon_explain,
	option_version_info, option_advice_feedback, option_location_error, option_route_error,
	option_disclaimer, option_voice_command,
}
