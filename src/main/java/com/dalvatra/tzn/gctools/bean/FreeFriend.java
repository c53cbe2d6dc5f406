/*
 * Holds one friend contact entry whose type is TYPE_GUIDE or TYPE_FRINED.
 */
package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class FreeFriend implements Serializable {
	
	public static final int TYPE_GUIDE = 0;
	public static final int TYPE_FRINED = 1;
	
	public String real_name; // 真实姓名
	public String portrait; // 头像url
	public String user_id;
	public String mobile;
	public String first_letter;
	
	/**
	 * New entries default to TYPE_FRINED.
	 */
	public int type = TYPE_FRINED;
}
