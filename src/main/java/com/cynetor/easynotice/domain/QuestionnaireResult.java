/*
 * Serializable answer record for one question: the Question itself, a text answer and a list of
 * result items.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷答题结果
 */
public class QuestionnaireResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Question question;
	/**
	 * Text answer kept as a plain string, whatever the question's category.
	 */
	private String answer;
	/**
	 * Empty list by default, so an unset result has zero items rather than null.
	 */
	private List<QuestionResultItem> questionResultItems = new ArrayList<QuestionResultItem>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public List<QuestionResultItem> getQuestionResultItems() {
		return questionResultItems;
	}

	public void setQuestionResultItems(List<QuestionResultItem> questionResultItems) {
		this.questionResultItems = questionResultItems;
	}

}
