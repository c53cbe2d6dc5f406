package com.dalvatra.tzn.gctools.bean;

public class SMNews {
	
	//title	标题
	//content_id	内容id
	//release_date	发布时间
	//author	发布人

	public int content_id;
	public String title;
	public String release_date;
	public String author;
	
}
