/*
 * Serializable notice record with a boxed Long id and times that may be null, a title, content and
 * attachment string, a category and status code, reply and confirmation counters, and a User. It
 * only holds data: no method derives one field from another or checks the counters against each
 * other.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 通知 (category: 1 问卷调查, 2 正常通知, 3 单向通知; attachment 为逗号分隔的文件列表)
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so an unset id is null rather than 0, and unboxing a null into a long throws.
	 */
	private Long id;
	/**
	 * Boxed like the id, so either time can be null when absent.
	 */
	private Long createTime;
	private Long sendTime;
	private String content;
	private String txtTitle;
	/**
	 * Comma-separated list per the class comment; e.g. "a.jpg,b.pdf" splits into two entries.
	 */
	private String attachment;
	private int fixedRate;
	private int status;
	/**
	 * Category code 1, 2 or 3 per the class comment; it is 0 until set, which is outside that
	 * list.
	 */
	private int category;
	private int questionCount;
	private int noticePersons;
	/**
	 * Counters are stored as given; e.g. noticePersons 10 and confirmPersons 7 are not checked
	 * against noconfirmTotal here.
	 */
	private int confirmPersons;
	private int doddleTotal;
	private int noconfirmTotal;
	private int replyCount;
	/**
	 * User attached to the notice; null until set.
	 */
	private User user;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTxtTitle() {
		return txtTitle;
	}

	public void setTxtTitle(String txtTitle) {
		this.txtTitle = txtTitle;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getFixedRate() {
		return fixedRate;
	}

	public void setFixedRate(int fixedRate) {
		this.fixedRate = fixedRate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public int getNoticePersons() {
		return noticePersons;
	}

	public void setNoticePersons(int noticePersons) {
		this.noticePersons = noticePersons;
	}

	public int getConfirmPersons() {
		return confirmPersons;
	}

	public void setConfirmPersons(int confirmPersons) {
		this.confirmPersons = confirmPersons;
	}

	public int getDoddleTotal() {
		return doddleTotal;
	}

	public void setDoddleTotal(int doddleTotal) {
		this.doddleTotal = doddleTotal;
	}

	public int getNoconfirmTotal() {
		return noconfirmTotal;
	}

	public void setNoconfirmTotal(int noconfirmTotal) {
		this.noconfirmTotal = noconfirmTotal;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
