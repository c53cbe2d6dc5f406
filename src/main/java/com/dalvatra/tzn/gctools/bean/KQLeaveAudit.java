package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

/**
 * isBatchAudit starts false.
 */
public class KQLeaveAudit implements Serializable{

//		id	自增id	索引	
//		staffid	工号	String	
//		staffname	员工姓名	String	
//		deptname	部门名称	String	
//		role	职务	String	
//		type	类型	String	
//		reason	原因	String	
//		status	状态	String	
//		submittime	提交时间	String	
//		updatetime	审核时间	String	
//		oneperson	一级审核	String	
//		oneopinion	一级审核意见	String	
//		onetime	一级审核时间	String	
//		startTime	开始时间	String	
//		endTime	结束时间	String	
//		shenheTime	审核剩余时间	String	
//		sumTime	总时间	String	
	
	private static final long serialVersionUID = 1L;
	public String id;
	public String staffid;
	public String staffname;
	public String deptname;
	public String role;
	public String type;
	public String reason;
	public String status;
	public String submittime;
	public String updatetime;
	public String oneperson;
	public String oneopinion;
	public String onetime;
	public String startTime;
	public String endTime;
	public String shenheTime;
	public String sumTime;
	public boolean isBatchAudit;
	
	/**
	 * Reads the parameter, which shadows the status field. 0 is agree, 1 is disagree, and any
	 * other value is unclear.
	 */
	public String getAuditStatusText(int status)
	{
		String text;
		if(status == 0)
			text = "同意";
		else if(status == 1)
			text = "不同意";
		else
			text = "不明确";
		return text;
	}
}
