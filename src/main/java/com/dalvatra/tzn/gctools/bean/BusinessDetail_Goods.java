package com.dalvatra.tzn.gctools.bean;

/**
 * Entry of BusinessDetail.goods_list; unset fields stay 0 or null.
 */
public class BusinessDetail_Goods {
	public int goods_id; // 商品标签id  				int
	public int type;	// 标签类型	int 商品标签(1)
	public String goods_name;	// 商品名称	string 
	
}
