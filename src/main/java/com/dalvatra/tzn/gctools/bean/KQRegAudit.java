package com.dalvatra.tzn.gctools.bean;

import java.io.Serializable;

public class KQRegAudit implements Serializable {

	private static final long serialVersionUID = 1L;

	// id 自增id 索引
	// staffname 员工姓名 String
	// deptname 部门名称 String
	// date 签到日期 String
	// time 签到时间 String
	// reason 原因 String
	// status 状态 String
	// updatetime 更新时间 DateTime
	// oneperson 一级审核 String
	// oneopinion 一级审核意见 String

	public String id; // custom_registration_id	自增id	索引
	public String staffname; // realname员工姓名 String
	public String deptname; // deptname 部门名称 String
	public String date; // regdate 签到日期 String
	public String time; // regtime 签到时间 String
	public String reason; // reason 原因 String
	public String status; // status	状态
	public String updatetime; // statuschangetime
	public String oneperson; // realname 一级审核
	public String oneopinion; // Registrationremark 一级审核意见
	public boolean isBatchAudit;

	/**
	 * Copies every field, including isBatchAudit. Null data leaves this object unchanged.
	 */
	public void setData(KQRegAudit data) {
		if (data != null) {
			this.id = data.id;
			this.staffname = data.staffname;
			this.deptname = data.deptname;
			this.date = data.date;
			this.time = data.time;
			this.reason = data.reason;
			this.status = data.status;
			this.updatetime = data.updatetime;
			this.oneperson = data.oneperson;
			this.oneopinion = data.oneopinion;
			this.isBatchAudit = data.isBatchAudit;
		}
	}

	/**
	 * Reads the parameter, which shadows the status field. 0 is agree, 1 is disagree, and any
	 * other value is unclear.
	 */
	public String getAuditStatusText(int status) {
		String text;
		if (status == 0)
			text = "同意";
		else if (status == 1)
			text = "不同意";
		else
			text = "不明确";
		return text;
	}
}
