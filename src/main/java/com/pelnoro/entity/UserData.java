package com.pelnoro.entity;

/**
 * 用户信息实体类
 *
 */
public class UserData {
	
	//参数字段
	/**用户名*/
    public static final String ACCOUNT = "account";
	/**性别*/
    public static final String SEX = "sex";
	/**年龄*/
    public static final String AGE = "age";
	/**身高*/
    public static final String HEIGHT = "height";
		
		/**指令id*/
	    public static final String CMD_ID = "cmd_id";
		
		/**指令索引*/
	    public static final String INDEX = "index";
		
		/**指令排序顺序*/
	    public static final String NUMERICAL_ORDER = "numerical_order";
	
}
