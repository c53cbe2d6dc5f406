/*
 * Wraps a single count, num, in a Serializable object.
 */
package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class AuditVerfiy implements Serializable{

	private static final long serialVersionUID = 4599065868617317623L;
	public int num;
	
	
}
