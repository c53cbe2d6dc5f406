/*
 * Models an offer and its action button: button holds a status code that picks the text and
 * whether the button is enabled, and setButtonStatus replaces that code with a result code.
 */
package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable{

	
	private static final long serialVersionUID = 1L;
	public String distance;
	public int goods_id ;
	public String store_name;
	
	public int type;   //商品type
			
	public int stock;
	public int sales;

	public String pic_url;
	public String show_url;
	public String description;
	public String code;		// 价格
	public int button;
	public int store_id;
	
	public  String expire_start;
	public  String expire_end;

	public  int is_pic;
	public  ArrayList<String> goods_name;
	
	public  String time_limit;
	
	
	public boolean getEnabled()
	{
		// Only codes 1 and 4 leave the button enabled.
		return (button ==1 || button == 4);
	}
	
	public String getButtonText()
	{
		String txt = null;
		// Type 1 picks coupon wording and other types pick card wording; unknown codes give null.
		switch (button) {
		case 1:
				if(type==1)
					txt = "+ 加至我的优惠劵";
				else
					txt = "+ 加至我的会员卡";
			break;
		case 2:
			txt = "即将开始";
			break;
		case 3:
			txt = "已结束";
			break;
		case 4:
			txt = "重新获取";
			break;
		case 5:
			if(type==1)
				txt = "已添加至我的优惠券";
			else
				txt = "已添加至我的会员卡";
			break;
		default:
			break;
		}
		return txt;
		
	}
	
	public String setButtonStatus(int result)
	{
			String msg = null;
			// Result 5 after code 1 or 4 gives a success message, and after any other code it
			// gives null; results other than 3 or 5 give a diagnostic text.
			if(result == 5)
			{
				if(button == 1)
				{
					if(type==1)
						msg = "获取成功，已为您添加至我的优惠券！";
					else
						msg = "获取成功，已为您添加至我的会员卡！";
				}
				else if(button == 4)
				{
					msg = "重新获取成功！";
				}
			}
			else if(result == 3)
			{
				msg = "已结束";
			}
			else
			{
				msg = "逻辑错误 button : " + button + "  result : " +result;
				
			}
			// The result is stored in every case, so getButtonText then follows it.
			button = result;
			return msg;
		
	}
	
	public String getGoodsName()
	{
		// Joins the name parts with no separator; a null list gives an empty string.
		StringBuffer name = new StringBuffer();
		if(goods_name != null)
		{
			int size = goods_name.size();
			for(int i=0;i<size;i++)
			{
				name.append(goods_name.get(i));
			}
		}

		return name.toString();
	}
	
}
