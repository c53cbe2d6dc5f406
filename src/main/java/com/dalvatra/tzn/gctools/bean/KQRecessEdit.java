/*
 * Adds to KQRecess an operation code that starts as "0".
 */
package com.dalvatra.tzn.gctools.bean;

public class KQRecessEdit extends KQRecess{

	
	private static final long serialVersionUID = 1L;

	public String oper_status = "0";// 操作类型： “0”：创建 “1”：修改

}
