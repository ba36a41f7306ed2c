/*
 * A mutable record for one exam question: its stem, four options, right answer, analysis, user
 * answer and several state flags, all kept as strings except the number. Every field starts with a
 * default. setNullq swaps the display text for fixed messages, so a question that could not be
 * loaded still renders. Equestion reads it only through the getters and parses favorite as an int.
 */
package com.prirabex.subx.domain;

public class Question {

	private String time = "";
	private String knowledge = "";// 知识点

	/**
	 * The stem, options, right answer and analysis all default to the same fixed non-empty string,
	 * not to empty text. They keep it until a setter or setNullq overwrites them.
	 */
	private String question = "856eee2d5cddf8ac25daef0b922001c7";// 题目
	private String AnswerA = "856eee2d5cddf8ac25daef0b922001c7";// 答案A
	private String AnswerB = "856eee2d5cddf8ac25daef0b922001c7";// 答案B
	private String AnswerC = "856eee2d5cddf8ac25daef0b922001c7";// 答案C
	private String AnswerD = "856eee2d5cddf8ac25daef0b922001c7";// 答案D
	private String type = "";// 题目类型
	private String user_answer = "";// 用户答案
	private String rightAnswer = "856eee2d5cddf8ac25daef0b922001c7";// 正确答案
	private String analysis = "856eee2d5cddf8ac25daef0b922001c7";// 答案分析
	private String question_state = "0";// 题目状态0：没做题，1：正确，2：错误
	/**
	 * Kept as a digit string because Equestion.setQueston passes it to Integer.parseInt. A value
	 * that is not a number there throws NumberFormatException.
	 */
	private String favorite = "0";// 是否收藏,1为收藏,
	private int question_no =0;// 题号
	private String knowledge_state = "0";// 知识点状态
	private String knowledge_answer = "";// 知识点答案

	public String getKnowledge() {
		return knowledge;
	}

	/**
	 * Replaces the shown texts with fixed fallback messages and sets the state back to 0.
	 * rightAnswer becomes empty, which makes Equestion.checkAnswer return without grading
	 * anything. The number, time, type, favorite and knowledge fields are left as they were.
	 */
	public void setNullq() {
		this.AnswerA = "无选项";
		this.AnswerB = "无选项";
		this.AnswerC = "无选项";
		this.AnswerD = "无选项";
		this.analysis = "无解析";
		this.question = "无法获取题目";
		this.rightAnswer = "";
		this.question_state = "0";
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getKnowledge_answer() {
		return knowledge_answer;
	}

	public void setKnowledge_answer(String knowledge_answer) {
		this.knowledge_answer = knowledge_answer;
	}

	public String getKnowledge_state() {
		return knowledge_state;
	}

	public void setKnowledge_state(String knowledge_state) {
		this.knowledge_state = knowledge_state;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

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

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswerA() {
		return AnswerA;
	}

	public void setAnswerA(String answerA) {
		AnswerA = answerA;
	}

	public String getAnswerB() {
		return AnswerB;
	}

	public void setAnswerB(String answerB) {
		AnswerB = answerB;
	}

	public String getAnswerC() {
		return AnswerC;
	}

	public void setAnswerC(String answerC) {
		AnswerC = answerC;
	}

	public String getAnswerD() {
		return AnswerD;
	}

	public void setAnswerD(String answerD) {
		AnswerD = answerD;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_answer() {
		return user_answer;
	}

	public void setUser_answer(String user_answer) {
		this.user_answer = user_answer;
	}

	public String getQuestion_state() {
		return question_state;
	}

	public void setQuestion_state(String question_state) {
		this.question_state = question_state;
	}

	/**
	 * Builds debug text from most fields in a fixed order. The knowledge field is not included.
	 */
	@Override
	public String toString() {
		return "Question [time=" + time + ", question_no=" + question_no
				+ ", question=" + question + ", AnswerA=" + AnswerA
				+ ", AnswerB=" + AnswerB + ", AnswerC=" + AnswerC
				+ ", AnswerD=" + AnswerD + ", rightAnswer=" + rightAnswer
				+ ", analysis=" + analysis + ", type=" + type
				+ ", user_answer=" + user_answer + ", question_state="
				+ question_state + ", favorite=" + favorite
				+ ", knowledge_state=" + knowledge_state + ", knowledge_answer="
				+ knowledge_answer + "]";
	}

}
