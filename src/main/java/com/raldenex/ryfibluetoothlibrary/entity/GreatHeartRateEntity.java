/*
 * Holds two pairs of int limits, a reduced-fat pair and an improve-cardiovascular pair, each with
 * a U and an L value. They are read and written only through plain getters and setters. Every
 * field starts at 0 until set, and no setter compares the two values of a pair.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

public class GreatHeartRateEntity {
	private int reducedFatULimit;
	private int reducedFatLLimit;
	private int improveCardiovascularULimit;
	private int improveCardiovascularLLimit;

	public int getReducedFatULimit() {
		return reducedFatULimit;
	}

	public void setReducedFatULimit(int reducedFatULimit) {
		this.reducedFatULimit = reducedFatULimit;
	}

	public int getReducedFatLLimit() {
		return reducedFatLLimit;
	}

	public void setReducedFatLLimit(int reducedFatLLimit) {
		this.reducedFatLLimit = reducedFatLLimit;
	}

	public int getImproveCardiovascularULimit() {
		return improveCardiovascularULimit;
	}

	public void setImproveCardiovascularULimit(int improveCardiovascularULimit) {
		this.improveCardiovascularULimit = improveCardiovascularULimit;
	}

	public int getImproveCardiovascularLLimit() {
		return improveCardiovascularLLimit;
	}

	public void setImproveCardiovascularLLimit(int improveCardiovascularLLimit) {
		this.improveCardiovascularLLimit = improveCardiovascularLLimit;
	}
}
