/*
 * Maps an activity code and an intensity level to a fixed factor for that activity, using the
 * sixteen constants numbered 1000 to 1015 as the keys of one switch. Only dance, rope skipping,
 * swimming and spinning look at the intensity level; every other activity returns the same value
 * whatever level is passed.
 */
package com.raldenex.ryfibluetoothlibrary.util;

public class KcalUtil {
	public static final int KCAL_AEROBICS = 1000;
	public static final int KCAL_DANCE = 1001;
	public static final int KCAL_YOGA = 1002;
	public static final int KCAL_STAIRS = 1003;
	public static final int KCAL_ROPE_SKIPPING = 1004;
	public static final int KCAL_PINGPONG = 1005;
	public static final int KCAL_BADMINTON = 1006;
	public static final int KCAL_BASKETBALL = 1007;
	public static final int KCAL_FOOTBALL = 1008;
	public static final int KCAL_TENNIS = 1009;
	public static final int KCAL_VOLLEYBALL = 1010;
	public static final int KCAL_SKATE = 1011;
	public static final int KCAL_SKI = 1012;
	public static final int KCAL_TABLET_SUPPORT = 1013;
	public static final int KCAL_SWIMMING = 1014;
	public static final int KCAL_SPINNING = 1015;
	
	/**
	 * 通过运动类型得到卡路里数据
	 * @param sportSpeed
	 * 1 快   2 中    3.慢
	 */
	public static double getKcalBySportType(int sportSpeed, int sportType) {
		// An activity code outside the constants matches no case, so the method returns this
		// initial 0.
		double kcal = 0;
		switch (sportType) {
		case KCAL_AEROBICS:
			kcal = 4.7;
			break;
		case KCAL_DANCE:
			// Levels 1 and 2 pick their own values, while level 3 and any other number fall to
			// default, so dance at level 3 gives 4.5.
			switch (sportSpeed) {
			case 1:
				kcal = 5.5;
				break;
			case 2:
				kcal = 3.1;
				break;
			default:
				kcal = 4.5;
				break;
			}
			break;
		case KCAL_YOGA:
			kcal = 4.0;
			break;
		case KCAL_STAIRS:
			kcal = 4.7;
			break;
		case KCAL_ROPE_SKIPPING:
			// Level 1 and the default both give 12.0, so only level 2 lowers the value, to 9.4.
			switch (sportSpeed) {
			case 1:
				kcal = 12.0;
				break;
			case 2:
				kcal = 9.4;
				break;
			default:
				kcal = 12.0;
				break;
			}
			break;
		case KCAL_PINGPONG:
			kcal = 4.0;
			break;
		case KCAL_BADMINTON:
			kcal = 8;
			break;
		case KCAL_BASKETBALL:
			kcal = 9.4;
			break;
		case KCAL_FOOTBALL:
			kcal = 9.4;
			break;
		case KCAL_TENNIS:
			kcal = 5.4;
			break;
		case KCAL_VOLLEYBALL:
			kcal = 10.7;
			break;
		case KCAL_SKATE:
			kcal = 1.3;
			break;
		case KCAL_SKI:
			kcal = 8;
			break;
		case KCAL_TABLET_SUPPORT:
			kcal = 4.8;
			break;
		case KCAL_SWIMMING:
			// The same pattern applies here: swimming at level 2 gives 8.0, and level 3 or an
			// unknown level gives 8.5.
			switch (sportSpeed) {
			case 1:
				kcal = 9.3;
				break;
			case 2:
				kcal = 8.0;
				break;
			default:
				kcal = 8.5;
				break;
			}
			break;
		case KCAL_SPINNING:
			switch (sportSpeed) {
			case 1:
				kcal = 8.3;
				break;
			case 2:
				kcal = 5.0;
				break;
			default:
				kcal = 6.8;
				break;
			}
			break;
		}
		return kcal;
	}
}
