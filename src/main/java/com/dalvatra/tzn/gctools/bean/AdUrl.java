/*
 * Holds a single URL string in a Serializable wrapper.
 */
package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class AdUrl implements Serializable {

	private static final long serialVersionUID = 4599065868617317623L;
	
	public String url;
	
}
