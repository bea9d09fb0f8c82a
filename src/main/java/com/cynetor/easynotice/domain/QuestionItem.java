/*
 * Serializable answer option of a Question: a boxed Long id, null until set, and its text.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 问卷题目的选项
 */
public class QuestionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String content;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
