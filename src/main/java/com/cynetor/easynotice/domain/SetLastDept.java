/*
 * Serializable record of a user's unit and its superior unit and department, with boxed Long ids
 * that may be null, matching names, and a status. aboralDeptList holds nested records of the same
 * type, so one instance can carry a tree of departments. toString prints the id, organ, superior
 * and department fields, plus deptName, name and status. It leaves out userId, userName, avatar
 * and the nested list.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 上级单位/部门设置
 */
public class SetLastDept implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed ids: null means unset, and toString prints such an id as null.
	 */
	private Long id;
	private Long userId;
	private Long organId;
	private Long superiorOrganId;
	private Long superiorAboralDeptId;
	private String organName;
	private String superiorOrganName;
	private String superiorAboralDeptName;
	private String userName;
	private String avatar;
	private String deptName;
	private String name;
	private int status;
	/**
	 * Nested entries of the same class, null until set; toString does not walk into them, so
	 * printing stays bounded however deep the tree is.
	 */
	private List<SetLastDept> aboralDeptList;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getOrganId() {
		return organId;
	}

	public void setOrganId(Long organId) {
		this.organId = organId;
	}

	public Long getSuperiorOrganId() {
		return superiorOrganId;
	}

	public void setSuperiorOrganId(Long superiorOrganId) {
		this.superiorOrganId = superiorOrganId;
	}

	public Long getSuperiorAboralDeptId() {
		return superiorAboralDeptId;
	}

	public void setSuperiorAboralDeptId(Long superiorAboralDeptId) {
		this.superiorAboralDeptId = superiorAboralDeptId;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public String getSuperiorOrganName() {
		return superiorOrganName;
	}

	public void setSuperiorOrganName(String superiorOrganName) {
		this.superiorOrganName = superiorOrganName;
	}

	public String getSuperiorAboralDeptName() {
		return superiorAboralDeptName;
	}

	public void setSuperiorAboralDeptName(String superiorAboralDeptName) {
		this.superiorAboralDeptName = superiorAboralDeptName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<SetLastDept> getAboralDeptList() {
		return aboralDeptList;
	}

	public void setAboralDeptList(List<SetLastDept> aboralDeptList) {
		this.aboralDeptList = aboralDeptList;
	}

	@Override
	public String toString() {
		// String concatenation turns null fields into the text null instead of throwing; e.g. id 5
		// with organName unset prints id=5 and organName=null.
		return "SetLastDept{id=" + id + ", organId=" + organId + ", organName=" + organName
				+ ", superiorOrganId=" + superiorOrganId + ", superiorOrganName=" + superiorOrganName
				+ ", superiorAboralDeptId=" + superiorAboralDeptId + ", superiorAboralDeptName=" + superiorAboralDeptName
				+ ", deptName=" + deptName + ", name=" + name + ", status=" + status + "}";
	}

}
