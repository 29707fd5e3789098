/*
 * Mutable holder for one text entry: a string to show, a separate underlying string, a count and
 * two integer type codes, all passed through setters without checks.
 */
package com.dranono.android.kunappcollect.model;

public class CJHInfo {

	private int OriginalType;
	/**
	 * ShowText and RealText are set independently, and nothing in this class keeps them consistent
	 * with each other.
	 */
	private String ShowText;
	private String RealText;
	private int Num;
	private int type;

	public int getOriginalType() {
		return OriginalType;
	}

	public void setOriginalType(int originalType) {
		OriginalType = originalType;
	}

	public String getShowText() {
		return ShowText;
	}

	public void setShowText(String showText) {
		ShowText = showText;
	}

	public String getRealText() {
		return RealText;
	}

	public void setRealText(String realText) {
		RealText = realText;
	}

	public int getNum() {
		return Num;
	}

	public void setNum(int num) {
		Num = num;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
