package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class KQReg implements Serializable {

	private static final long serialVersionUID = 1L;
	// id	自增id	Int	
	// twoperson	二级审核	String	
	// time	签到时间	String	
	// twoopinion	二级审核意见	String	
	// status	状态	String	
	// reason	原因	String	
	// submittime	提交时间	String	
	// oneopinion	一级审核意见	String	
	// oneperson	一级审核人	String	
	// onetime	一级审核时间	String	
	// twotime	二级审核时间	String	
	// date	签到日期	String	
	// store_name	地址名字	String	
	
	
	public String id; // 自增id Int
	public String twoperson;// 二级审核 String
	/**
	 * Starts at the first option; KQRegEdit splits this value into two 2-character halves.
	 */
	public String time = "上午上班";// 签到时间 String 上午上班 上午下班  下午上班 下午下班  全天
	public String twoopinion; // 二级审核意见 String
	public String status;// 状态 String
	public String reason; // 原因 String
	public String submittime; // 提交时间 String
	public String oneopinion; // 一级审核意见 String
	public String oneperson; // 一级审核人 String
	public String onetime; // 一级审核时间 String
	public String twotime; // 二级审核时间 String
	public String date;
	public String store_name;
	public String distance;
	
	/**
	 * Editable only while status equals "暂存", ignoring case, or is null.
	 */
	public boolean canEdit()
	{
		boolean result = false;
		if(status != null)
		{
			if(status.equalsIgnoreCase("暂存"))
				result = true;
		}
		else
		{
			result = true;
		}

		return result;
	}
	
	/**
	 * Copies every field except store_name and distance, which keep their current values. Null
	 * data is ignored.
	 */
	public void setData(KQReg data)
	{
		if(data!= null)
		{
			this.id = data.id; // 自增id Int
			this.date= data.date;
			this.twoperson=data.twoperson;// 二级审核 String
			this.time = data.time;// 签到时间 String 上午上班 上午下班  下午上班 下午下班
			this.twoopinion=data.twoopinion; // 二级审核意见 String
			this.status = data.status;// 状态 String
			this.reason =data.reason; // 原因 String
			this.submittime=data.submittime; // 提交时间 String
			this.oneopinion=data.oneopinion; // 一级审核意见 String
			this.oneperson=data.oneperson; // 一级审核人 String
			this.onetime=data.onetime; // 一级审核时间 String
			this.twotime=data.twotime; // 二级审核时间 String
		}
	}
	
}
