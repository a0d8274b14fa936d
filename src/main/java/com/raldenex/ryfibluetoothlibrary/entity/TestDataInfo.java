/*
 * Holds ten string fields of one record. Only time, weight and bmr have setters. bf, sfat, infat,
 * muscle, watrer, bone and bodyage can only be read here and stay null unless set from outside
 * these methods.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

public class TestDataInfo {
	private String time;
	private String weight;
	private String bf;
	private String sfat;
	private String infat;
	private String muscle;
	private String bmr;
	private String watrer;
	private String bone;
	private String bodyage;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBf() {
		return bf;
	}

	public String getSfat() {
		return sfat;
	}

	public String getInfat() {
		return infat;
	}

	public String getMuscle() {
		return muscle;
	}

	public String getBmr() {
		return bmr;
	}

	public void setBmr(String bmr) {
		this.bmr = bmr;
	}

	public String getWatrer() {
		return watrer;
	}

	public String getBone() {
		return bone;
	}

	public String getBodyage() {
		return bodyage;
	}
}
