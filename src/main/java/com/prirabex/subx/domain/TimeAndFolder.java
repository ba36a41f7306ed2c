/*
 * A bean for one time group. It holds three separate counts (xuanze, anli, lunwen) and an open
 * flag whose accessors are isOpen and setOpen. It has no logic of its own.
 */
package com.prirabex.subx.domain;

public class TimeAndFolder {
	private String time;
	private int xuanzeCount;
	private int anliCount;
	private int lunwenCount;
	private boolean isOpen;
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public int getXuanzeCount() {
		return xuanzeCount;
	}
	
	public void setXuanzeCount(int xuanzeCount) {
		this.xuanzeCount = xuanzeCount;
	}
	
	public int getAnliCount() {
		return anliCount;
	}

	public void setAnliCount(int anliCount) {
		this.anliCount = anliCount;
	}

	public int getLunwenCount() {
		return lunwenCount;
	}

	public void setLunwenCount(int lunwenCount) {
		this.lunwenCount = lunwenCount;
	}

	public boolean isOpen() {
		return isOpen;
	}
	
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
}
