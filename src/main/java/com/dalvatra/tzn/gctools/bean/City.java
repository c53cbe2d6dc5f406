package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {

	private static final long serialVersionUID = 4599065868617317623L;
	
	
	/*
	 *   code	城市编号	text	
			name	城市名称	text	
			area	城市区域	json
			status	城市状态	bool	1 热门城市   0 普通城市

	 */
	
	public String code;
	public String name;
	/**
	 * area starts null, not empty, so check it before iterating.
	 */
	public ArrayList<String> area;
	public int status;
	
	
}
