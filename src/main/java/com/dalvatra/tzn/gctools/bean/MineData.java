package com.dalvatra.tzn.gctools.bean;

public class MineData {

//	collects_sum	收藏数量	Int	
//	cards_sum	会员卡数量	Int	
//	goods_sum	优惠券数量	Int	
//	friends_sum	好友数量	Int	
//	comments_sum	点评数量	Int	
//	friends_dyn_sum	好友动态数量	Int	
	
	public int collects_sum; // 收藏数量
	public int cards_sum; // 会员卡数量
	public int goods_sum; // 优惠券数量
	public int friends_sum; // 好友数量
	public int comments_sum; // 点评数量
	public int friends_dyn_sum; // 好友动态数量
	/**
	 * All counters start at zero until assigned.
	 */
	public int newrecord ;
	
	
}
