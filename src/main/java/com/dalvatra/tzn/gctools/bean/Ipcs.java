/*
 * Holds a device entry; the five-argument constructor fills its identity fields and sets isNew to
 * false, while isOnline and isLan keep their default of false.
 */
package com.dalvatra.tzn.gctools.bean;

public class Ipcs {

	public String id;
	public String sn;
	public String name;
	public String display;
	public String yid;
	public boolean isNew;
	public boolean isOnline;
	public boolean isLan;

	public Ipcs()
	{
		
	}

	public Ipcs(String pid, String psn, String pyid, String pname, String pdisplay)
	{
		setIpcs(pid, psn, pyid, pname, pdisplay, false);
	}

	private void setIpcs(String pid, String psn, String pyid, String pname, String pdisplay,
			boolean pisnew) {
		id = pid;
		sn = psn;
		yid = pyid;
		name = pname;
		display = pdisplay;
		isNew = pisnew;
	}
	
}
