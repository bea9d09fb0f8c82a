/*
 * Serializable questionnaire question with a title, a category code and its answer options. A
 * static parser turns a JSON array into a list of questions with fastjson.
 */
package com.cynetor.easynotice.domain;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷题目 (category: 0 问答, 1 单选, 2 多选, 3 数值型)
 */
public class Question implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private int category;
	/**
	 * Starts as an empty list, so a question with no options reads as empty rather than null
	 * unless the setter passes null.
	 */
	private List<QuestionItem> questionItems = new ArrayList<QuestionItem>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public List<QuestionItem> getQuestionItems() {
		return questionItems;
	}

	public void setQuestionItems(List<QuestionItem> questionItems) {
		this.questionItems = questionItems;
	}

	/**
	 * 解析问卷题目数组 (getNaireQuestion 的返回)
	 */
	public static List<Question> jsonToObject(String str) {
		// fastjson maps each array element to a Question through its setters; a null result
		// becomes an empty list, so callers need no null check.
		List<Question> list = JSON.parseArray(str, Question.class);
		return list == null ? new ArrayList<Question>() : list;
	}

}
