package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class KQRecessAudit implements Serializable{
	
	
//	id  自然ID	Int	
//	applydate	请假时间	DateTime	
//	remark	请假事由	String	
//	peroson	审核人	String	
//	StaffName	员工姓名	String	
//	status	审核状态	String	
//	auditingdate	审核时间	DateTime	
//	opinion	审核意见	String	
//	extraworkDate	加班日期	String	yyyy-MM-dd
//	extraworkTime	加班时间	String	上午/下午/全天
//	extrawork	加班时长	String	
//	restDate	休息日期	String	yyyy-MM-dd
//	restTime	休息时间	String	上午/下午/全天
//	rest			
	
	
	private static final long serialVersionUID = 1L;
	
	public String id ;
	public String applydate; // 请假时间
	public String remark ;	// 请假事由
	public String peroson ;	// 审核人
	public String staffName ;		// 员工姓名
	public String status; 			// 审核状态
	public String auditingdate ; // 审核时间
	public String opinion;// 审核意见
	public String extraworkDate; // 加班日期
	
	/**
	 * Unlike KQRecess, both time fields start null here.
	 */
	public String extraworkTime;   // 加班时间 //上午/下午/全天
	public String extrawork;
	public String restDate ; // 休息日期  yyyy-MM-dd
	public String restTime;  // 休息时间	//上午/下午/全天
	public String rest   ;
	
	public String updatetime;
	
	/**
	 * Reads the parameter, not the status field. 0 is agree, 1 is disagree, and any other value is
	 * unclear.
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
