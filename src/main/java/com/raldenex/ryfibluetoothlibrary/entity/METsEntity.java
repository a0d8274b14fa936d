/*
 * Holds mets, kjh and kcalh as independent doubles, each 0.0 until set; none is derived from
 * another here.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

public class METsEntity {
	private double mets;
	private double kjh;
	private double kcalh;

	public double getMets() {
		return mets;
	}

	public void setMets(double mets) {
		this.mets = mets;
	}

	public double getKjh() {
		return kjh;
	}

	public void setKjh(double kjh) {
		this.kjh = kjh;
	}

	public double getKcalh() {
		return kcalh;
	}

	public void setKcalh(double kcalh) {
		this.kcalh = kcalh;
	}
}
