/*
 * Validation helpers for payment forms: one flags an empty text field with an inline error, the
 * other adjusts card-number and password hints to the operator chosen in a radio button.
 */
package com.ellaza.android.pay.utils;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 *  检测信息是否符合规定
 */
public class CheckInfo {
	
	/**
	 * 判断EditView 是否为空
	 * @param textView EditView
	 * @return true 为空  /false 不为空
	 */
	public static boolean check(View textView){
		boolean flag = false;
		// Views other than EditText are never flagged, so the result is false for them.
		if(textView instanceof EditText){
			if(((EditText) textView).getText().toString()==null||((EditText) textView).getText().toString().equals("")){
				((EditText) textView).setError(Html.fromHtml("<font color=#000000>"+((EditText) textView).getTag().toString()+"</font>"));
				flag = true;
			}
		}
		
		return flag;
	}

	
	/**
	 * 根据充值卡类型设置卡号和密码输入框的提示与宽度
	 * 
	 * @param reButton
	 *            RadioButton 选中的 RadioButton 获得卡类型
	 * @param editTextNum
	 *            EditView 卡号
	 * @param editTextPwd
	 *            EditView 密码
	 */
	public static void setType(RadioButton reButton, EditText editTextNum, EditText editTextPwd) {
		// The button's label is matched against three operator names; any other label leaves both
		// fields as they were.
		String type = reButton.getText().toString();
		
		if ("移动".equals(type)) {
			editTextNum.setHint("17位");
			editTextNum.setMaxWidth(17);
			editTextPwd.setHint("18位");
			editTextPwd.setMaxWidth(17);
		} else if ("联通".equals(type)) {
			editTextNum.setHint("15位");
			editTextNum.setMaxWidth(15);
			editTextPwd.setHint("19位");
			editTextPwd.setMaxWidth(19);
		} else if ("电信".equals(type)) {
				editTextNum.setHint("19位");
				editTextNum.setMaxWidth(19);
				editTextPwd.setHint("18位");
				editTextPwd.setMaxWidth(18);
		}
	}


}
