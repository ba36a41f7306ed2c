package com.prirabex.subx.domain;

/**
 * A sitting with one question number in it.
 */
public class TimeAndNo {
	private String time;
	private int question_no;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getQuestion_no() {
		return question_no;
	}

	public void setQuestion_no(int question_no) {
		this.question_no = question_no;
	}

}
