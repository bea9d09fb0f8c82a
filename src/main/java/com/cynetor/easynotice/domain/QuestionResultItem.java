/*
 * Pairs a QuestionnaireResult with a QuestionItem under an id. It is a plain serializable holder
 * with no parsing or logic, and it shares its serialVersionUID value with UserGroup and
 * UserGroupMember.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 问卷调查结果表
 * 
 */
public class QuestionResultItem implements Serializable{
	private static final long serialVersionUID = 7896280617868530216L;
  private Long id;
  private QuestionnaireResult questionnaireResult;
  private QuestionItem questionItem;
  
public Long getId() {
	return id;
}
public void setId(Long id) {
	this.id = id;
}
public QuestionnaireResult getQuestionnaireResult() {
	return questionnaireResult;
}
public void setQuestionnaireResult(QuestionnaireResult questionnaireResult) {
	this.questionnaireResult = questionnaireResult;
}
public QuestionItem getQuestionItem() {
	return questionItem;
}
public void setQuestionItem(QuestionItem questionItem) {
	this.questionItem = questionItem;
}
  
}
