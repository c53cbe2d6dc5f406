/*
 * Describes a contact matched against users, with type holding one of the three TYPE constants.
 */
package com.dalvatra.tzn.gctools.bean;

public class Friend {
	
	public static final int TYPE_REGISER_FRIEND = 1;
	public static final int TYPE_REGISER_NO_FRIEND = 2;
	public static final int TYPE_NO_REGISER = 3;
	
	public String friend_name; // 真实姓名
	public String portrait; // 头像url
	public String friend_mobile; // 手机号
	public int type; // 1已注册并且是好友 2.已注册并且未添加好友 3.未注册软件
	public int user_id;


}
