/*
 * Describes a store in a listing and builds colored labels for its opening hours and per-person
 * spend, using colors looked up through the given Context.
 */
package com.dalvatra.tzn.gctools.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.dalvatra.tzn.gctools.R;

public class Business {

	public int store_id;
	public String store_name;
	public String pic_url;
	public String address;
	public String distance = "";
	public int state; // 商圈商家查询状态：1 有团购或代金券 2 普通商家
	public float capita; // 人均
	public float lat;
	public float lng;
	public int is_collected; // 0-未收藏, 1-已收藏
	public int enter_type;   //    入驻类型:  1-钻石, 2-VIP, 3-普通   
	public int supply_card; // 1-可以使用会员卡 , 0-不可以使用会员卡
	public String description;  //	    商家简介信息

	public float score; // 家点评星级
	public float store_score; // 家铺质量星级
	public String tel;
	public String open_time;

	public Spannable getOpenTime(Context mContext) {
		// The span starts at 5, the length of the prefix, so only open_time is colored; a null
		// open_time shows as the text null.
		Spannable sp2 = new SpannableStringBuilder("营业时间:" +open_time);
		sp2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
				R.color.btn_bule_normal)), 5, sp2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp2;
	}

	public Spannable getCapita(Context mContext) {
		// Index 3 starts at the yen sign, so the sign and the amount are colored; capita is
		// truncated, so 45.9 shows as 45.
		Spannable sp = new SpannableStringBuilder("人均:￥" + (int) capita);
		sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
				R.color.btn_yellow_normal)), 3, sp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}
}
