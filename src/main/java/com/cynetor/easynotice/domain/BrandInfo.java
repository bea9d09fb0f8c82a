/*
 * Serializable brand record tied to a user id, with a checked flag kept next to the brand data.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 品牌
 */
public class BrandInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private long userId;
	private String brandName;
	/**
	 * Selection state, false until set; the other fields do not derive it.
	 */
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
