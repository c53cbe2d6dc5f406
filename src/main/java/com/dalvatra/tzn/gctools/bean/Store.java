package com.dalvatra.tzn.gctools.bean;

/**
 * Every field is text, even coordinates and scores; parse them before doing arithmetic.
 */
public class Store {
	public String store_id ;   //	店铺ID	text		
	public String store_name ;   //	店铺名称	text		
	public String pic_url;   //	原图			
	public String address ;   //	店铺地址	text		
	public String lat;   //	纬度	text		
	public String lng ;   //	经度	text		
	public String distance ;   //	距离	text		
	public String capita ;   //	人均	text		
	public String supply_card ;   //	提供会员卡	text		
	public String store_score ;   //	店铺质量星级	text		

}
