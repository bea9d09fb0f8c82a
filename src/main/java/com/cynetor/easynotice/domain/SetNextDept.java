/*
 * Groups the target of a hand-off: organization, sub-organization and target department, each as
 * an id and a name, plus a status string, the selected UserOrganization entries and a path. It
 * holds data only and has no parsing; nothing here checks that the ids and names agree.
 */
package com.cynetor.easynotice.domain;

import java.util.List;

/**
 * 设置下一办理人
 */
public class SetNextDept {

    private Long organId;
    private Long subOrganId;
    /**
     * 走向的科室Id
     */
    private Long subAboralDeptId;
    private String organName;
    private String subOrganName;
    /**
     * 走向的科室
     */
    private String subAboralDeptName;
    /**
     * Kept as text rather than a number, and no value is checked here.
     */
    private String status;
    /**
     * 所选择的走向部门人员
     */
    private List<UserOrganization> users;
    private String path;

	/**
	 * Prints the three id/name pairs and status but leaves out users and path, so logged instances
	 * don't show who was selected.
	 */
	@Override
	public String toString() {
		return "SetNextDept [organId=" + organId + ", organName=" + organName
				+ ", subOrganId=" + subOrganId + ", subOrganName="
				+ subOrganName+", subAboralDeptId="+subAboralDeptId +", subAboralDeptName=" + subAboralDeptName+", status="+status+"]";
	}
	public String getOrganName() {
		return organName;
	}
	public void setOrganName(String organName) {
		this.organName = organName;
	}
	public String getSubOrganName() {
		return subOrganName;
	}
	public void setSubOrganName(String subOrganName) {
		this.subOrganName = subOrganName;
	}
	public String getSubAboralDeptName() {
		return subAboralDeptName;
	}
	public void setSubAboralDeptName(String subAboralDeptName) {
		this.subAboralDeptName = subAboralDeptName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}


	public Long getOrganId() {
		return organId;
	}



	public void setOrganId(Long organId) {
		this.organId = organId;
	}



	public Long getSubOrganId() {
		return subOrganId;
	}



	public void setSubOrganId(Long subOrganId) {
		this.subOrganId = subOrganId;
	}



	public Long getSubAboralDeptId() {
		return subAboralDeptId;
	}



	public void setSubAboralDeptId(Long subAboralDeptId) {
		this.subAboralDeptId = subAboralDeptId;
	}

	public List<UserOrganization> getUsers() {
		return users;
	}

	public void setUsers(List<UserOrganization> users) {
		this.users = users;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

}
