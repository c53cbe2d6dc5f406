/*
 * Holds a user id and token along with warning and email text.
 */
package com.dalvatra.tzn.gctools.bean;

public class XTUser {

	public String userid;
	public String token;
	public String warning;
	public String email;
}
