package com.dalvatra.tzn.gctools.bean;

public class KQRegEdit extends KQReg {

	private static final long serialVersionUID = 1L;

	public String time1 = "上午"; // regtime 签到时间 String
	public String time2 = "上班"; // regtime 签到时间 String

	public String oper_status = "0";// 操作类型： “0”：创建 “1”：修改

	/**
	 * Both getters re-split time, so 上午上班 gives 上午 and 上班. A shorter time such as 全天 keeps
	 * the halves as they are.
	 */
	public String getTime1() {
		if (time != null && time.length() >= 4) {

			time1 = time.substring(0, 2);
			time2 = time.substring(2, 4);
		}
		return time1;
	}

	public String getTime2() {
		if (time != null && time.length() >= 4) {


			time1 = time.substring(0, 2);
			time2 = time.substring(2, 4);
		}
		return time2;
	}

}
