/*
 * Serializable industry record owned by a user id, carrying its list of BrandInfo entries.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 行业
 */
public class IndustryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String industryName;
	private long userId;
	/**
	 * Null until set; unlike Question's option list, this field has no default empty list.
	 */
	private List<BrandInfo> brandList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIndustryName() {
		return industryName;
	}

	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public List<BrandInfo> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<BrandInfo> brandList) {
		this.brandList = brandList;
	}

}
