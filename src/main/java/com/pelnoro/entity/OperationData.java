/*
 * Holds string keys naming scale operations, such as clearing user data, zero calibration, reading
 * history and entering or leaving guest mode; the class has only constants, so callers pass or
 * compare these strings directly.
 */
package com.pelnoro.entity;

public class OperationData {
	//参数字段
		
		/**清除指定或全部用户数据*/
	    public static final String CLEAR = "clear";
		
		/**零点校准*/
	    public static final String ZERO = "zero";
		
		/**用户帐号是否已存在*/
	    public static final String IS_EXIST = "is_exist";
		
		/**读取绑定的SIM mac地址*/
	    public static final String READ_MAC_ADDRESS = "read_mac_address";
		
		/**获取本地所有用户*/
	    public static final String VIEW_ALL_USERS = "view_all_users";
		
		/**重置秤参数*/
	    public static final String RESET_SCALE_PARAM = "reset_scale_param";
		
		/**获取绑定的SIM卡用户*/
	    public static final String GET_SIM_USER = "get_sim_user";
		
		/**读取用户历史记录*/
	    public static final String READ_USER_HISTORY = "read_user_history";
		
		/**无宾模式*/
	    public static final String PURE_GUEST_MODE = "pure_guest_mode";
	    
		/**退出无宾模式*/
	    public static final String QUIT_PURE_GUEST_MODE = "quit_pure_guest_mode";
		
}
