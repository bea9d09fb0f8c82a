/*
 * Serializable model of a system or unit returned by a passphrase lookup. It holds names, a code,
 * a passphrase with its expiry, the owning system and user ids, string flags and three lists of
 * child Organizations. Besides the camelCase accessors it has three read-only snake_case aliases:
 * getShort_name, getOrg_code and getPwd_invalid_time. They return the same fields as getShortName,
 * getOrgCode and getPwdInvalidTime, so either naming reads the same value.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 体系/单位 (口令查询的返回)
 */
public class SysRoot implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String shortName;
	private String orgCode;
	private String parent_name;
	private String password;
	/**
	 * Primitive long, so it reads 0 when never set, unlike the nullable Long ids.
	 */
	private long pwdInvalidTime;
	private String sys_name;
	private String sys_code;
	private Long sys_id;
	private Long user_id;
	private User user;
	/**
	 * Kept as strings rather than booleans, and the code here never interprets their values.
	 */
	private String isApply;
	private String isShow;
	/**
	 * These lists stay null until set, so check them before iterating.
	 */
	private List<Organization> subDept;
	private List<Organization> subOrgan;
	private List<Organization> subSys;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getPwdInvalidTime() {
		return pwdInvalidTime;
	}

	public void setPwdInvalidTime(long pwdInvalidTime) {
		this.pwdInvalidTime = pwdInvalidTime;
	}

	public String getSys_name() {
		return sys_name;
	}

	public void setSys_name(String sys_name) {
		this.sys_name = sys_name;
	}

	public String getSys_code() {
		return sys_code;
	}

	public void setSys_code(String sys_code) {
		this.sys_code = sys_code;
	}

	public Long getSys_id() {
		return sys_id;
	}

	public void setSys_id(Long sys_id) {
		this.sys_id = sys_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getIsApply() {
		return isApply;
	}

	public void setIsApply(String isApply) {
		this.isApply = isApply;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public List<Organization> getSubDept() {
		return subDept;
	}

	public void setSubDept(List<Organization> subDept) {
		this.subDept = subDept;
	}

	public List<Organization> getSubOrgan() {
		return subOrgan;
	}

	public void setSubOrgan(List<Organization> subOrgan) {
		this.subOrgan = subOrgan;
	}

	public List<Organization> getSubSys() {
		return subSys;
	}

	public void setSubSys(List<Organization> subSys) {
		this.subSys = subSys;
	}

	/**
	 * Alias of getShortName with no setter, so the snake_case property name reads the same field.
	 */
	public String getShort_name() {
		return shortName;
	}

	public String getOrg_code() {
		return orgCode;
	}

	public long getPwd_invalid_time() {
		return pwdInvalidTime;
	}

}
