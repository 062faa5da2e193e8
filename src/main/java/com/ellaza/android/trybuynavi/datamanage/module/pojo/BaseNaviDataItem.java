package com.ellaza.android.trybuynavi.datamanage.module.pojo;

/**
 * The navigation half of a province package: the file the licence rights cover. Its verify flag
 * says whether the licence grants this data; the owning package hears of each change.
 */
public class BaseNaviDataItem extends BaseMapDataItem {
	public enum VerifyState {
		unAuthedAndNoData, authedAndValidData, unAuthedAndValidData, authedAndInvalidData, unAuthedAndInvalidData, authedAndNoData,
	}

	private String mRightId;
	private double mDataPrice;
	private String mCode;
	private boolean mVerify;
	private boolean mVerifyInited;
	BaseDataPackage mOwner;

	public String getRightId() {
		return mRightId;
	}

	public void setRightId(String id) {
		mRightId = id;
	}

	public double getDataPrice() {
		return mDataPrice;
	}

	public void setDataPrice(double price) {
		mDataPrice = price;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public boolean isVerify() {
		return mVerify;
	}

	public void setVerify(boolean verify) {
		boolean changed = mVerify != verify;
		boolean first = !mVerifyInited;
		mVerify = verify;
		mVerifyInited = true;
		if (mOwner != null) {
			if (first) {
				mOwner.fireVerifyInited(verify);
			} else if (changed) {
				mOwner.fireVerifyChanged(verify);
			}
		}
	}

	/**
	 * Same mapping as DataItem.setVerifyState: the licence answer and the file found give the
	 * state and the verify flag together.
	 */
	public void setVerifyState(VerifyState state) {
		switch (state) {
		case authedAndValidData:
			setState(4);
			setVerify(true);
			break;
		case authedAndNoData:
			setState(0);
			setVerify(true);
			break;
		case unAuthedAndValidData:
		case unAuthedAndInvalidData:
			setState(5);
			setVerify(false);
			break;
		case authedAndInvalidData:
			setState(6);
			setVerify(true);
			break;
		default:
			setState(0);
			setVerify(false);
			break;
		}
	}
}
