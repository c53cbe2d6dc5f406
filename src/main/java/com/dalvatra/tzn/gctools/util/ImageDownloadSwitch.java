/*
 * Keeps one preference-backed switch that decides whether images are read only from the local
 * cache when Wi-Fi is not connected, and applies that choice to the image loader. setEnble and
 * getEnble store and read the flag, and CheckState reads the Wi-Fi state and pushes the result.
 */
package com.dalvatra.tzn.gctools.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leju.library.LibImageLoader;

/**
 * 全局配置：保存加载图片策略
 *
 */
public class ImageDownloadSwitch {
	SharedPreferences preferences=null;
	Context mContext=null;
	private ImageDownloadSwitch(Context context) {
		preferences = context.getSharedPreferences(
				"leju", Context.MODE_PRIVATE);
		// The application context is kept so the singleton does not hold on to an activity.
		mContext=context.getApplicationContext();
	}
	private static ImageDownloadSwitch instance;
	public static ImageDownloadSwitch getInstance(Context context){
		if (instance == null) {
			// Only the first caller's context is used; later calls return the same object.
			instance = new ImageDownloadSwitch(context);
		}
		return instance;
	}
	/**
	 * 设置是否在非wifi环境下仅从本地读取图片
	 * @param isEnble
	 */
	public void setEnble(boolean isEnble){
		SharedPreferences.Editor editor=preferences.edit();
		editor.putBoolean("owl", isEnble);
		// commit writes the flag synchronously before returning.
		editor.commit();
	}
	/**
	 * true: 非wifi环境下仅从本地读取图片，wifi环境下仍下载图片
	 * 
	 * @return
	 */
	public boolean getEnble(){
		return preferences.getBoolean("owl", false);
	} 
	/**
	 * wifi状态 直接加载图片
	 * 非wifi 判断开关，是否在本地读取图片
	 */
	public void CheckState(){
		ConnectivityManager manager = (ConnectivityManager)mContext. getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	      // Connected Wi-Fi always allows network loading; otherwise cache-only mode follows the
	      // stored flag, which defaults to false.
	      if(wifiInfo.isConnected()){
	    	  LibImageLoader.getInstance().setLoadImageForCacheOnly(false);
	      }else{
	    	  if(getEnble()){
	    		  LibImageLoader.getInstance().setLoadImageForCacheOnly(true);
	    	  }else{
	    		  LibImageLoader.getInstance().setLoadImageForCacheOnly(false);
	    	  }
	      }
	}
	
}
