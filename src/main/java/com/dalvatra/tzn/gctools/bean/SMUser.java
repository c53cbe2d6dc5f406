/*
 * Holds user profile fields together with a token string.
 */
package com.dalvatra.tzn.gctools.bean;

public class SMUser {
	public String userId;
	public String loginName;
	public String deptname;
	public String realName;
	public String sex;
	public String role;
	public String token;
}
