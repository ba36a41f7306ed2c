package com.prirabex.subx.domain;

/**
 * One row of the sitting list: the sitting and its summary as HTML.
 */
public class Year {
	private String year;
	private String mHtml;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getmHtml() {
		return mHtml;
	}

	public void setmHtml(String mHtml) {
		this.mHtml = mHtml;
	}

}
