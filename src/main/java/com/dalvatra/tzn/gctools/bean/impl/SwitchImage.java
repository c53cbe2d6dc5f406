/*
 * A carousel item supplies an image URL and a title; the interface extends Serializable.
 */
package com.dalvatra.tzn.gctools.bean.impl;

import java.io.Serializable;

/**
 * 轮播图片的一项（ImagePager 显示 getImageUrl 的图片）
 */
public interface SwitchImage extends Serializable {

	public String getImageUrl();

	public String getImageTitle();
}
