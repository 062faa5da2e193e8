/*
 * Bean for the logged-in user's login name, name, mobile number, password, email and welcome text,
 * each starting as an empty string.
 */
package com.unionpay.mobilepay.mpos.model;

/** The logged-in user. */
public class UserInfo {
	private String loginName = "", userName = "", mobileNumber = "", password = "", email = "", welcomeText = "";

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWelcomeText() {
		return welcomeText;
	}

	public void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}

	/**
	 * getMobile reads the same field as getMobileNumber, so there is no separate mobile to set.
	 */
	public String getMobile() {
		return mobileNumber;
	}
}
