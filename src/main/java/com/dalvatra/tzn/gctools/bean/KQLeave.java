package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class KQLeave implements Serializable{

	
	private static final long serialVersionUID = 1L;

//			id	自增id	Int	
//			type	类型	String	
//			reason	原因	String	
//			status	状态	String	
//			submittime	提交时间	String	
//			updatetime	审核时间	String	
//			oneperson	一级审核	String	
//			oneopinion	一级审核意见	String	
//			onetime	一级审核时间	String	
//			twoperson	二级审核人	String	
//			twoopinion	二级审核意见	String	
//			twotime	二级审核时间	String	
//			starttime	开始时间	String	
//			endtime	结束时间	String	
//			syntype	事假病假	String	
//			isnohour	是否整日	String	
//			sumtime	总时间	String
	
	
	public String id;
	public String type;
	public String reason;
	public String status;
	public String submittime;
	public String updatetime;
	public String oneperson;
	public String oneopinion;
	public String onetime;
	public String twoperson;
	public String twoopinion;
	public String twotime;
	public String starttime;
	public String endtime;
	public String syntype;
	public String isnohour;
	public String sumtime;
	
	/**
	 * Editable only while status equals "暂存", ignoring case, or is null. A null status counts as a
	 * new record.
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
	 * Copies every field from data, so both objects then share the same String values. Null data
	 * leaves this object unchanged.
	 */
	public void setData(KQLeave data)
	{
		if(data != null)
		{
			this.id = data.id;
			this.type = data.type;
			this.reason = data.reason;
			this.status = data.status;
			this.submittime = data.submittime;
			this.updatetime = data.updatetime;
			this.oneperson = data.oneperson;
			this.oneopinion = data.oneopinion;
			this.onetime = data.onetime;
			this.twoperson = data.twoperson;
			this.twoopinion = data.twoopinion;
			this.twotime = data.twotime;
			this.starttime = data.starttime;
			this.endtime = data.endtime;
			this.syntype = data.syntype;
			this.isnohour = data.isnohour;
			this.sumtime = data.sumtime;
		}
	}

}
