/*
 * A plain bean pairing a question number with its time text, question state and knowledge state.
 * It has no logic. The time accessors are named setQuestionTime and getQuestionTime, while the
 * knowledge accessors use underscore names.
 */
package com.prirabex.subx.domain;

/**
 * Holds a question number with its time, question state and knowledge state.
 */
public class NoAndState {

	private int questionNo;
	private String time;
	private String knowledgeState;
	private String questionState;

	public int getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(int questionNo) {
		this.questionNo = questionNo;
	}

	public String getQuestionState() {
		return questionState;
	}

	public void setQuestionState(String questionState) {
		this.questionState = questionState;
	}

	public void setQuestionTime(String time) {
		this.time = time;
	}

	public String getQuestionTime() {
		return time;
	}

	public String getKnowledge_state() {
		return knowledgeState;
	}

	public void setKnowledge_state(String knowledge_state) {
		this.knowledgeState = knowledge_state;
	}

}
