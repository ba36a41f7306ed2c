package com.prirabex.subx.domain;

/**
 * A knowledge point with the number of its questions.
 */
public class KnowledgeAndCount {
	private String knowledge;
	private int count;

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
