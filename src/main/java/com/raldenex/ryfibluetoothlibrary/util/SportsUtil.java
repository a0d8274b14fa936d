/*
 * Turns activity data into exercise figures. It provides a banded table from speed to MET, kJ per
 * hour and kcal per hour for riding, walking and running, a resting metabolic rate from weight,
 * height, sex and age, and two ways of computing heart rate zones. Every integer result passes
 * through getInt, which rounds the double half up to a whole number. Each method builds a fresh
 * result and shares no state with the others, so calls can come in any order.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import com.raldenex.ryfibluetoothlibrary.entity.GreatHeartRateEntity;
import com.raldenex.ryfibluetoothlibrary.entity.METsEntity;

import java.math.BigDecimal;

public class SportsUtil {
	public static final int SPORTS_RIDING = 10000;   //骑单车
	public static final int SPORTS_WALKING= 10001;      //步行
	public static final int SPORTS_RUN=10002;    //跑步
	
	public static final int SEX_WOMEN=0;   
	public static final int SEX_MAN=1;
	
	/**
	 * 根据运动的种类来获得MET,耗氧量，卡路里消耗
	 * @param speed
	 *             骑车：速度
	 *             走步：速度
	 *             跑步：速度
	 */
	public static METsEntity getMetsBySport(int sportType,double speed){
		// An unknown sport code matches no case, and the method returns this entity without
		// calling any setter.
		METsEntity en = new METsEntity();
		switch (sportType) {
		case SPORTS_RIDING:
			// Bands are tested from the lowest speed up, and the first true test wins. A speed of
			// exactly 16 falls in the middle band, and 19.5 falls in the top band.
			if(speed<16){
				en.setMets(4);				
				en.setKjh(17);
				en.setKcalh(4);
			}else if(speed<=19){
				en.setMets(6);
				en.setKjh(25);
				en.setKcalh(5.9);
			}else{
				en.setMets(8);
				en.setKjh(33);
				en.setKcalh(7.8);
			}
			break;
		case SPORTS_WALKING:
			if(speed<3){
				en.setMets(2);
				en.setKjh(8);
				en.setKcalh(1.9);
			}else if(speed<4){
				en.setMets(2.5);
				en.setKjh(10);
				en.setKcalh(2.4);
			}else if(speed<5){
				en.setMets(3);
				en.setKjh(13);
				en.setKcalh(3.1);
			}else if(speed<5.5){
				en.setMets(3.5);
				en.setKjh(15);
				en.setKcalh(3.6);
			}else if(speed<6){
				en.setMets(4);
				en.setKjh(17);
				en.setKcalh(4);
			}else if(speed<7){
				en.setMets(4);
				en.setKjh(17);
				en.setKcalh(4);
			}else{
				en.setMets(4.5);
				en.setKjh(19);
				en.setKcalh(4.5);
			}
			break;
		case SPORTS_RUN:
			// Each running bound is exclusive, so a speed of exactly 7 gets 8 METs, and any speed
			// from 16 up gets 22.7.
			if(speed<7){
				en.setMets(7.0);
				en.setKjh(29);
				en.setKcalh(6.9);
			}else if(speed<8){
				en.setMets(8);
				en.setKjh(33);
				en.setKcalh(7.8);
			}else if(speed<9.6){
				en.setMets(10);
				en.setKjh(42);
				en.setKcalh(10);
			}else if(speed<10.8){
				en.setMets(11);
				en.setKjh(46);
				en.setKcalh(10.9);
			}else if(speed<11.3){
				en.setMets(11.5);
				en.setKjh(48);
				en.setKcalh(11.4);
			}else if(speed<12){
				en.setMets(12.5);
				en.setKjh(52);
				en.setKcalh(12.4);
			}else if(speed<12.9){
				en.setMets(14.8);
				en.setKjh(62);
				en.setKcalh(14.8);
			}else if(speed<13.8){
				en.setMets(16.4);
				en.setKjh(69);
				en.setKcalh(16.4);
			}else if(speed<14.5){
				en.setMets(18.7);
				en.setKjh(78);
				en.setKcalh(18.7);
			}else if(speed<16){
				en.setMets(20.1);
				en.setKjh(84);
				en.setKcalh(20.1);
			}else{
				en.setMets(22.7);
				en.setKjh(95);
				en.setKcalh(22.7);
			}
			break;
		}
		return en;
	}
	/**
	 * 静息代谢率：是指人体在清醒而又极端安静的状态下，不受肌肉活动、食物及环境温度等影响时的能量代谢率。
	 * 计算公式：
	 *     男：RMR=10×体重〔千克〕＋6.25×身高〔厘米〕－5×年龄〔岁〕＋5
     *     女：RMR=10×体重〔千克〕＋6.25×身高〔厘米〕－5×年龄〔岁〕－161
	 * @param weight
	 * 体重kg
	 * @param height
	 * 身高cm
	 * @param sex
	 * 性别，男 1，女 0
	 */
	public static int getRMR(double weight,double height,int sex,int age){
		// A sex value other than 0 or 1 matches neither case and yields 0. For a man of 70 kg, 175
		// cm and 30 years: 700 + 1093.75 - 150 + 5 = 1648.75, which rounds to 1649.
		int rMRRate = 0;
		switch (sex) {
		case SEX_WOMEN:
			rMRRate = getInt(String.valueOf(10*weight+6.25*height-5*age-161));
			break;
		case SEX_MAN:
			rMRRate = getInt(String.valueOf(10*weight+6.25*height-5*age+5));
			break;
		}
		return rMRRate;
	}
	
	/**
	 * 根据年龄和最大心率算出燃脂区间和有氧运动区
	 * @param age
	 */
	public static GreatHeartRateEntity getGreatHr(int age){
		// The maximum rate is taken as 220 minus age. For age 30 that is 190, giving 114 and 133
		// for the fat-burning setters and 133 and 152 for the cardiovascular ones. In each pair,
		// the setter named for the upper limit receives the smaller number.
		GreatHeartRateEntity reRateEntity = new GreatHeartRateEntity();
		reRateEntity.setReducedFatULimit(getInt(String.valueOf(((220-age)*0.6))));
		reRateEntity.setReducedFatLLimit(getInt(String.valueOf(((220-age)*0.7))));
		reRateEntity.setImproveCardiovascularULimit(getInt(String.valueOf(((220-age)*0.7))));
		reRateEntity.setImproveCardiovascularLLimit(getInt(String.valueOf(((220-age)*0.8))));
		return reRateEntity;
	}
	
	/**
	 * 心率区间计算公式＝安静时心率+（最大心率-安静时心率）×强度系数
	 * @param age
	 * 年龄 
	 * @param staticHr
	 * 静息心率
	 */
	public static GreatHeartRateEntity getGreatHr(int age,int staticHr){
		// Scales the gap between the maximum and resting rates, then adds the resting rate back.
		// Age 30 with a resting rate of 70 gives a gap of 120, so the four values are 148, 160,
		// 160 and 172.
		GreatHeartRateEntity reRateEntity = new GreatHeartRateEntity();
		reRateEntity.setReducedFatULimit(getInt(String.valueOf((220-age-staticHr)*0.65+staticHr)));
		reRateEntity.setReducedFatLLimit(getInt(String.valueOf((220-age-staticHr)*0.75+staticHr)));
		reRateEntity.setImproveCardiovascularULimit(getInt(String.valueOf((220-age-staticHr)*0.75+staticHr)));
		reRateEntity.setImproveCardiovascularLLimit(getInt(String.valueOf((220-age-staticHr)*0.85+staticHr)));
		return reRateEntity;
	}
	
	/**
	 * Converts the double through its decimal text so that HALF_UP rounds a .5 tie away from zero:
	 * 2.5 gives 3 and -2.5 gives -3. A NaN or infinite input makes the BigDecimal constructor
	 * throw NumberFormatException.
	 */
	private static int  getInt(String val){
		return new BigDecimal(val).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
	}
	
}
