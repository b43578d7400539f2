package com.zalnodex.config;

public class LogSettings {
	//log setting
	public static final boolean keepLog = false;					//debug log

	/**
	 * Each flag is ANDed with keepLog, so turning keepLog off silences all of them. Each stays off
	 * even with keepLog on until its own false is changed.
	 */
	public static final boolean keepAdLog = keepLog && false;		
	public static final boolean keepVastLog = keepLog && false;
	public static final boolean keepDummyLog = keepLog && false;	//static dummy json
	public static final boolean keepStringLog = keepLog && false;	//http get log
	public static final boolean keepJsonLog = keepLog && false;
	public static final boolean keepXmlLog = keepLog && false;
}
