package com.dalvatra.tzn.gctools.bean;

public class User {

	public static final int genter_unknow = 0;
	public static final int genter_man = 1;
	public static final int genter_woman = 2;

	// user_id 用户ID Int
	// real_name 用户昵称 String
	// gender 用户性别 Int 0 未知 1 男 2 女
	// mobile 用户手机号 String
	// portrait 用户头像 String
	// sso_token 用户验证密钥 String

	public String user_id;
	public int gender;
	public String portrait;
	public String real_name;
	public String sso_token;
	public String mobile;
	public String type;


	/**
	 * Every gender branch returns real_name, so the result never depends on gender.
	 */
	public String getUserName() {
		String name;
		switch (gender) {
		case genter_unknow:
			name = real_name;
			break;
		case genter_man:
			name = real_name;
			break;
		case genter_woman:
			name = real_name ;
			break;
		default:
			name = real_name;
			break;
		}
		return name;
	}
	
	/**
	 * Overwrites all seven fields from userdata, which must be non-null.
	 */
	public void FillData(User userdata)
	{
		user_id = userdata.user_id;
		gender = userdata.gender;
		portrait = userdata.portrait;
		real_name = userdata.real_name;
		sso_token = userdata.sso_token;
		mobile = userdata.mobile;
		type = userdata.type;
	}

}
