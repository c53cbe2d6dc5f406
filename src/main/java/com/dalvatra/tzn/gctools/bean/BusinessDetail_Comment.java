package com.dalvatra.tzn.gctools.bean;

import android.text.TextUtils;

public class BusinessDetail_Comment {
	public int    	 comment_id;  // 评论ID   int  
	public int		 user_id;    // 用户ID  	int 
	public int  	 anonymous;	// 是否匿名 1:匿名
	public String    user_name;  // 用户名	   string          Title
	public float    	 score;      // 得分    		float	  	Text
	public String    	add_time;  // 考评日期		string		Caption
	public String    	comment; // 评论内容	string   	   Text
	public String    	store_id; // 店铺ID		string  		Caption
	public String    	store_name; // 	店铺名称	string   Caption
	public String  		aa_id;
	public String	  uavatar;
	public String getUser_name()
	{
		if(anonymous == 1)
		{
			return "泰优惠用户";
		}
		// An all-digit name of 11 or more characters keeps its first four digits and everything
		// from index 7. For example, 13812345678 becomes 1381****5678.
		if(TextUtils.isDigitsOnly(user_name) && user_name.length() >= 11)
		{
			// mask the middle digits of a phone number by position
			return  user_name.substring(0, 4) + "****" + user_name.substring(7);
		}
		else
		{
			return user_name;
		}
	}
	
}
