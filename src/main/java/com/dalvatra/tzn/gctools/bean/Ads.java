/*
 * Carries an ad record whose imgs field packs image URLs separated by vertical bars; getImages
 * expands them into Activity items.
 */
package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Ads implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String logo;
	public int ads_id;
	public String imgs ;
	public String adsword;
	public String date_added;
	public String city;
	public String lat;
	public String lng;
	public String mobile;
	
	
	/**
	 * For example, imgs "a.jpg|b.jpg" yields two items that share ads_id and adsword; a null imgs
	 * gives null.
	 */
	public ArrayList<Activity> getImages()
	{
		if(imgs == null)
			return null;
		String[] igs = imgs.split("\\|");
		ArrayList<Activity> lst = new ArrayList<Activity>();
		for(int i=0;i<igs.length;i++)
		{
			Activity act = new Activity();
			act.aac_id = ads_id;
			act.pic_url = igs[i];
			act.title = adsword;
			lst.add(act);
		}
		return lst;
	}
	
		
}
