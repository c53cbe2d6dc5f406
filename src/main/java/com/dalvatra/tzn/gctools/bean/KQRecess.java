package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class KQRecess implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
//			id  自然ID	Int	
//			applydate	请假时间	DateTime	
//			remark	请假事由	String	
//			peroson	审核人	String	
//			StaffName	员工姓名	String	
//			status	审核状态	String	
//			auditingdate	审核时间	DateTime	
//			opinion	审核意见	String	
//			extraworkDate	加班日期	String	yyyy-MM-dd
//			extraworkTime	加班时间	String	上午/下午/全天
//			extrawork	加班时长	String	
//			restDate	休息日期	String	yyyy-MM-dd
//			restTime	休息时间	String	上午/下午/全天
//			rest			
	
	
	
	public String id ;
	public String applydate; // 请假时间
	public String remark ;	// 请假事由
	public String peroson ;	// 审核人
	public String staffName ;		// 员工姓名
	public String status; 			// 审核状态
	public String auditingdate ; // 审核时间
	public String opinion;// 审核意见
	public String extraworkDate; // 加班日期
	
	public String extraworkTime="全天";   // 加班时间 //上午/下午/全天
	public String extrawork;
	public String restDate ; // 休息日期  yyyy-MM-dd
	public String restTime="全天";  // 休息时间	//上午/下午/全天
	public String rest   ;
	
	public static final int TAG_SW=0;
	public static final int TAG_XW=1;
	public static final int TAG_QT=2;
	
	// valid only when both times are whole days or neither is
	public boolean timeCheck()
	{
		// extraworkTime and restTime must be non-null here. setData can copy nulls over the 全天
		// defaults.
		if((extraworkTime.equalsIgnoreCase("全天") && !restTime.equalsIgnoreCase("全天"))
		|| (restTime.equalsIgnoreCase("全天") && !extraworkTime.equalsIgnoreCase("全天")))
		{
			return false;
		}
		else
		{
			return true;
		}

	}
	
	
	/**
	 * Editable only when status is the code "0" or null. KQLeave compares display text instead.
	 */
	public boolean canEdit()
	{
		boolean result = false;
		if(status != null)
		{
			if(status.equalsIgnoreCase("0"))
				result = true;
		}
		else
		{
			result = true;
		}

		return result;
	}
	

	/**
	 * 0 is draft, 1 is in review, 2 or 4 passed, 3 or 5 rejected, and other codes show as-is.
	 * status must be non-null here, unlike in canEdit.
	 */
	public String getStatusText()
	{
		String text;
		
		if(status.equalsIgnoreCase("0"))
			text = "暂存";
		else if(status.equalsIgnoreCase("1"))
			text = "审核中";
		else if(status.equalsIgnoreCase("2") || status.equalsIgnoreCase("4"))
			text = "通过";
		else if(status.equalsIgnoreCase("3") || status.equalsIgnoreCase("5"))
			text = "不通过";
		else
			text = status;
		return text;
	}
	
	/**
	 * Gives the strings stored in extraworkTime and restTime; an unknown tag gives "error".
	 */
	public static String getText(int tag)
	{
				String text;
				if(tag == TAG_SW)
					text = "上午";
				else if(tag == TAG_XW)
					text = "下午";
				else if(tag == TAG_QT)
					text = "全天";
				else
					text = "error";
				
				return text;
	
	}
	
	/**
	 * Copies the time fields too, so nulls in data replace the 全天 defaults. Null data is ignored.
	 */
	public void setData(KQRecess data)
	{
		if(data!= null)
		{
			this.id = data.id;
			this.applydate = data.applydate; // 请假时间
			this.remark = data.remark ;	// 请假事由
			this.peroson = data.peroson ;	// 审核人
			this.staffName = data.staffName ;		// 员工姓名
			this.status = data.status; 			// 审核状态
			this.auditingdate = data.auditingdate ; // 审核时间
			this.opinion = data.opinion;// 审核意见
			this.extraworkDate = data.extraworkDate; // 加班日期
			
			this.extraworkTime = data.extraworkTime;
			this.extrawork = data.extrawork; 
			this.restDate = data.restDate;
			this.restTime = data.restTime;
			this.rest = data.rest;
		}
	}
}
