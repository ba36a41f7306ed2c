/*
 * A bean pairing a time string with an error count; both fields are package-private.
 */
package com.prirabex.subx.domain;

public class TimeAndError {
	String time;
	int errorCount;
	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
}
