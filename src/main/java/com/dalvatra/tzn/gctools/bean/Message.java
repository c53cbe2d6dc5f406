package com.dalvatra.tzn.gctools.bean;

/**
 * type starts at 0, which matches none of the listed codes.
 */
public class Message {

	public int id;
	public String title;
	public String icon_url;
	public String content;
	public int type; // 1. URL 2. 会员卡 3.优惠券 4. 商品 5.品牌课程6.品牌活动

	
}
