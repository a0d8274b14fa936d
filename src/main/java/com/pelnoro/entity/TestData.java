package com.pelnoro.entity;

/**
 * 测量数据类
 *
 */
public class TestData {
	//参数字段
	/**体重*/
    public static final String WEIGHT = "Weight";
	/**体脂率*/
    public static final String INFAT = "infat";
	/**皮下脂肪*/
    public static final String SFAT = "sfat";//皮下脂肪
	/**身体水份*/
    public static final String WATRER = "watrer";
	/**骨骼肌*/
    public static final String MUSCLE = "muscle";
	/**脂肪量*/
    public static final String BF = "bf";//脂肪量
	/**骨量*/
    public static final String BONE = "bone";
	/**基础代谢*/
    public static final String BMR = "bmr";
	/**身体年龄*/
    public static final String BODYAGE = "bodyage";
	/**测量时间*/
    public static final String TIME = "time";
}
