/*
 * A plain bean for one service entry: strings for id, name, service type, phone, introduction,
 * rates, competence, type and position fields, plus a two-dimensional tariff table. All fields
 * start null until a setter runs, and no setter checks or copies its input.
 */
package com.ellaza.android;

/** 呼叫中心的一项服务. */
public class ServiceInfo {
	private String id;
	private String name;
	private String serviceType;
	private String phoneNum;
	private String introduction;
	private String rates;
	private String competence;
	private String type;
	private String sendPosition;
	/**
	 * The field is named getPosition, so its accessor is getGetPosition.
	 */
	private String getPosition;
	private String competenceType;
	/**
	 * Each inner array is one row of the table; the array is stored as given, so later changes the
	 * caller makes to it show here.
	 */
	private String[][] tariffRate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getRates() {
		return rates;
	}

	public void setRates(String rates) {
		this.rates = rates;
	}

	public String getCompetence() {
		return competence;
	}

	public void setCompetence(String competence) {
		this.competence = competence;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendPosition() {
		return sendPosition;
	}

	public void setSendPosition(String sendPosition) {
		this.sendPosition = sendPosition;
	}

	public String getGetPosition() {
		return getPosition;
	}

	public void setGetPosition(String getPosition) {
		this.getPosition = getPosition;
	}

	public String getCompetenceType() {
		return competenceType;
	}

	public void setCompetenceType(String competenceType) {
		this.competenceType = competenceType;
	}

	public void setTariffRate(String[][] tariffRate) {
		this.tariffRate = tariffRate;
	}
}
