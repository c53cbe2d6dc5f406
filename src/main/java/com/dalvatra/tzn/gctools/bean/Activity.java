/*
 * Supplies one image to SwitchImage consumers: getImageUrl returns pic_url, and getImageTitle
 * always returns null.
 */
package com.dalvatra.tzn.gctools.bean;

import com.dalvatra.tzn.gctools.bean.impl.SwitchImage;

public class Activity implements SwitchImage {

	private static final long serialVersionUID = 1L;

	public int aac_id;
	public int type;  // 1 是销售活动   2是健康活动
	public String title;
	public String pic_url;
	@Override
	public String getImageUrl() {
		return pic_url;
	}
	@Override
	public String getImageTitle() {
		return null;
	}
	
}
