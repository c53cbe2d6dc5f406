/*
 * Static helpers that open the app's screens or system apps through intents, recording Umeng
 * analytics events for some entry points. Each method builds an intent with the extras its target
 * screen reads, under fixed keys such as "aac_id" or "goods_id", and starts it from the given
 * context. Some methods only log an event and open nothing. Goods-related events are chosen by
 * goods.type, where 1 and 2 get distinct event names.
 */
package com.dalvatra.tzn.gctools.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvatra.tzn.gctools.GoodsAct;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.activity.ActivityDetailAct;
import com.dalvatra.tzn.gctools.activity.ActivityStoreAct;
import com.dalvatra.tzn.gctools.bean.Activity;
import com.dalvatra.tzn.gctools.bean.Business;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.business.BusinessDetailAct;
import com.dalvatra.tzn.gctools.goods.GoodsDetailAct;
import com.dalvatra.tzn.gctools.goods.GoodsPreviewAct;
import com.dalvatra.tzn.gctools.impl.WebViewActivity;
import com.dalvatra.tzn.gctools.usercenter.UserDynamicAct;

public class IntentUtility {
	/**
	 * 用第三方软件打开地图 APP 跳转
	 * 
	 * @param mContext
	 * @param lat
	 * @param lng
	 * @param store_name
	 */
	public static void toThirdPartyMap(Context mContext,float lat,float lng,String store_name) {
		try {
			// lat, lng and the store name are joined into a geo: URI; if no installed app handles
			// it, startActivity throws and the toast is shown instead.
			Uri mUri = Uri.parse("geo:" + lat + "," + lng + "?q="+store_name);
			Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
			mContext.startActivity(mIntent);
		} catch (Exception e) {
			Toast.makeText(mContext, "抱歉您尚未安装地图类应用,无法显示地图.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 去商家详情页面，传递商家id
	 * 
	 * @param mContext
	 * @param store_id
	 */
	public static void toBusinessDetail(Context mContext, int store_id) {
		Intent mIntent = new Intent(mContext, BusinessDetailAct.class);
		mIntent.putExtra("id", store_id);
		mContext.startActivity(mIntent);
	}
	/**
	 * 去商家列表页面，暂不跳转
	 * @param mContext
	 */
	public static void toBusinessListAct(Context mContext) {
	}
	/**
	 * Does nothing; no screen is opened.
	 */
	public static void toMyCollectsAct(Context mContext) {
	}
	/**
	 * 统计首页分类点击事件
	 * 
	 * @param mContext
	 * @param cateid
	 *            美食 傻娱 生活 默认传-1
	 */
	public static void toBusinessListAct(Context mContext, int cateid) {
		String event = "";
		// Maps the category id to an event: 1 is play, 2 is life, 11 is food and -1 is more. Any
		// other id leaves event as "" and that empty name is still sent.
		switch (cateid) {
		case 1:
			event ="HomePagePlayClick";
			break;
		case 2:
			event ="HomePageLifeClick";
			break;
		case 11:
			event ="HomePageFoodClick";
			break;
		case -1:
			event = "HomePageMoreClick";
		default:
			break;
		}
		MobclickAgent.onEvent(mContext, event);
	}

	/**
	 * 统计首页搜索事件
	 * 
	 * @param mContext
	 * @param keyword
	 *            搜索关键字
	 */
	public static void toBusinessListAct(Context mContext, String keyword) {
		// Only the event is recorded; keyword is not used and nothing is opened.
		MobclickAgent.onEvent(mContext, "HomePageSearchBarSearch");
	}

	/**
	 * 去活动详情页
	 * 
	 * @param activity
	 */
	public static void toActivityDetail(Context mContext, Activity activity) {
		MobclickAgent.onEvent(mContext, "HomePageFocusPicClick");
		Intent mIntent = new Intent(mContext, ActivityDetailAct.class);
		// Only activity.aac_id is put into the intent, under the same extra name the int overload
		// uses.
		mIntent.putExtra("aac_id", activity.aac_id);
		mContext.startActivity(mIntent);
	}
	/**
	 * 去活动详情页
	 *
	 * @param aac_id
	 */
	public static void toActivityDetail(Context mContext, int aac_id) {
		Intent mIntent = new Intent(mContext, ActivityDetailAct.class);
		mIntent.putExtra("aac_id", aac_id);
		mContext.startActivity(mIntent);
	}

	/**
	 * 去活动店铺列表
	 * 
	 * @param mContext
	 *            ,aac_id
	 */
	public static void toActivityStore(Context mContext, int aac_id) {
		Intent mIntent = new Intent(mContext, ActivityStoreAct.class);
		mIntent.putExtra("aac_id", aac_id);
		mContext.startActivity(mIntent);
	}

	/**
	 * 
	 * @param mContext
	 *            ,istab//whether is in the tabBar
	 */
	public static void toGoodsList(Context mContext, boolean istab) {
		// Records the same event name as the -1 category case in toBusinessListAct.
		MobclickAgent.onEvent(mContext, "HomePageMoreClick");
		Intent mIntent = new Intent(mContext, GoodsAct.class);
		mIntent.putExtra("istab", istab);
		mContext.startActivity(mIntent);
	}

	/**
	 * 去商品详情页
	 * 
	 * @param mContext
	 *            ,goods_id
	 */
	public static void toGoodsDetail(Context mContext, int goods_id,int type) {
		Intent mIntent = new Intent(mContext, GoodsDetailAct.class);
		mIntent.putExtra("goods_id", goods_id);
		mIntent.putExtra("type",type);
		mContext.startActivity(mIntent);
	}
	public static void toGoodsDetailFromHome(Context mContext,Goods goods){
		MobclickAgent.onEvent(mContext, "HomePageActivityClick");
		IntentUtility.toGoodsDetail(mContext, goods);
	}
	/**
	 * Passes the whole Goods object, serialized under "goods", instead of the goods_id and type
	 * extras the int overload sends.
	 */
	public static void toGoodsDetail(Context mContext, Goods goods) {
		Intent mIntent = new Intent(mContext, GoodsDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", goods);
		mIntent.putExtras(bundle);
		mContext.startActivity(mIntent);
	}

	/**
	 * 去商品预览页
	 * 
	 * @param mContext
	 *            ,goods
	 */
	public static void toGoodsPreview(Context mContext, Goods goods) {
		// Only types 1 and 2 record an event; any other type opens the preview with no event.
		if(goods.type==1){
			MobclickAgent.onEvent(mContext, "DiscountLoading");
		}else if(goods.type==2){
			MobclickAgent.onEvent(mContext, "MemberShipCardLoading");
		}
		Intent mIntent = new Intent(mContext, GoodsPreviewAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", goods);
		mIntent.putExtras(bundle);
		mContext.startActivity(mIntent);
	}
	/**
	 * 去商品预览页
	 * 
	 * @param mContext
	 *            ,goods_id
	 */
	public static void toGoodsPreview(Context mContext, int goods_id,int type) {
		Intent mIntent = new Intent(mContext, GoodsPreviewAct.class);
		mIntent.putExtra("goods_id", goods_id);
		mIntent.putExtra("type", type);
		mContext.startActivity(mIntent);
	}

	/**
	 * 拨打电话
	 * 
	 * @param business
	 */
	public static void toCallPhoneFromGoods(Context context,Goods goods,Business business) {
		if(goods.type == 1){
			MobclickAgent.onEvent(context, "DiscountCallPhone");
		}else if(goods.type == 2){
			MobclickAgent.onEvent(context, "MemberShipCardCallPhone");
		}
		toCallPhone(context,business.tel);
	}
	public static void toCallPhone(Context context,String phoneno) {
		// ACTION_CALL places the call directly rather than opening the dialer, and Android
		// requires the CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneno));
		context.startActivity(intent);
	}

	public static void toUserDynamic(Context context, String friendId, String name) {
		Intent intent = new Intent(context, UserDynamicAct.class);
		// A null or empty friendId leaves the extra out entirely, while the title is always set,
		// even when null.
		if(!TextUtils.isEmpty(friendId)){
			intent.putExtra("friend_id", friendId);
		}
		intent.putExtra("title",name);
		context.startActivity(intent);
	}

	public static void toWebView(Context context,String title, String url) {
		Intent mIntent = new Intent(context, WebViewActivity.class);
		mIntent.putExtra("title", title);
		mIntent.putExtra("url", url);
		context.startActivity(mIntent);
	}
	public static void toShareGoods(Context context, Goods goods, Business business) {
		String title = "";
		String content = "";
		// Type 1 is shared as a coupon with its validity dates; every other type is shared as a
		// card without dates.
		if(goods.type==1){
			title = context.getString(R.string.goods_coupon);
			// expire_start and expire_end are turned into strings by concatenation before they are
			// formatted into the validity text.
			content = context.getString(R.string.goods_share_coupon, business.store_name,title,goods.getGoodsName(),context.getString(R.string.coupon_vaild, goods.expire_start+"",goods.expire_end+""));
			MobclickAgent.onEvent(context, "DiscountShare");
		}else{
			title = context.getString(R.string.goods_card);
			content = context.getString(R.string.goods_share_card, business.store_name,title,goods.getGoodsName());
			MobclickAgent.onEvent(context, "MemberShipCardShare");
		}
		// An empty third argument and the goods picture URL are passed on to the business screen's
		// share helper.
		BusinessDetailAct.showShare(title, content, "", goods.pic_url, context);
	}
}
