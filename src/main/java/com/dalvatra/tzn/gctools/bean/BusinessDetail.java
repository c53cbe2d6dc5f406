/*
 * Gathers what a store detail page shows: the store, its focus images, goods tags, product
 * pictures, comments and nearby stores, plus totals for three of those lists.
 */
package com.dalvatra.tzn.gctools.bean;

import java.util.ArrayList;

public class BusinessDetail {
	/**
	 * Each list starts empty rather than null.
	 */
	public Business store_list = new Business(); // 店铺详细信息集合
	public ArrayList<BusinessDetail_Focus> focus_list = new ArrayList<BusinessDetail_Focus>();   // 焦点集合
	public ArrayList<BusinessDetail_Goods> goods_list = new ArrayList<BusinessDetail_Goods>();  // 商品标签信息集合
	public ArrayList<BusinessDetail_ProductPic> product_pic_list = new ArrayList<BusinessDetail_ProductPic>(); // 商家产品图片集合
	public ArrayList<BusinessDetail_Comment> comment_list = new ArrayList<BusinessDetail_Comment>();		// 店铺点评集合
	public ArrayList<Business>	around_list = new ArrayList<Business>(); 		// 店铺周边商家数
	
	public int goods_totalnum; // 商品标签总和
	public int product_pic_totalnum; // 商家产品图片总数
	public int comment_totalnum; // 店铺点评总数

	
}
