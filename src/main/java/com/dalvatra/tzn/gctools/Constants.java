/*
 * Holds the interval between message pulls: 30 minutes, in milliseconds.
 */
package com.dalvatra.tzn.gctools;

public class Constants {
	/** 拉取消息的间隔（毫秒） */
	public static final long MESSAGE_TIME_SPACE = 30 * 60 * 1000;
}
