/*
 * Extends KQLeave with an oper_status string that starts as "0".
 */
package com.dalvatra.tzn.gctools.bean;

public class KQLeaveEdit extends KQLeave{

	
	private static final long serialVersionUID = 1L;
	
	public String oper_status = "0";
}
