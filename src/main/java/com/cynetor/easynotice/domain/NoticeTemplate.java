/*
 * Serializable template reference: a boxed Long id that may be null, and a title text.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 通知模板
 */
public class NoticeTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String txtTitle;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTxtTitle() {
		return txtTitle;
	}

	public void setTxtTitle(String txtTitle) {
		this.txtTitle = txtTitle;
	}

}
