package com.uu.tools;

public class SingleCallInfo {
	
	public String callName = "";
	public String callNumber = "";
	public long calltimestamp = -999;
	public String calltimelength = "";
	public String ctype = "";

	public SingleCallInfo() {
		callName = "";
		callNumber = "";
		calltimestamp = -999;
		calltimelength = "";
	}
	
	public SingleCallInfo(String mcallName,String mcallNumber,long mcalltimestamp,String mcalltimelength) {
		callName = mcallName;
		callNumber = mcallNumber;
		calltimestamp = mcalltimestamp;
		calltimelength = mcalltimelength;		
	}
}
