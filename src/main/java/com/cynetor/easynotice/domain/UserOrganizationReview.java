/*
 * Serializable record of either a member-join review or an administrator recognition request. It
 * holds the applicant User, the parent Organization, the status and auth codes documented above,
 * and contact details for the unit and for up to two other named people. It is a plain data
 * holder, and the codes are stored as ints without checks, so any value the server sends is kept.
 */
package com.cynetor.easynotice.domain;

import java.io.Serializable;

/**
 * 单位成员审核 / 管理员认证申请 (status: 0 待审核, 1 通过, 2 拒绝; auth: 0 加入, 1 管理员)
 */
public class UserOrganizationReview implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private User user;
	private Organization parent;
	/**
	 * Primitive int, so an unset status reads 0, the same as pending.
	 */
	private int status;
	/**
	 * Likewise, an unset auth reads 0, which is the join case.
	 */
	private int auth;
	/**
	 * Int flag kept apart from auth, and no values are interpreted here.
	 */
	private int recognisedAdmin;
	private String isApprove;
	private String isShow;
	/**
	 * The unit id is held as a String, unlike the Long ids elsewhere in this class.
	 */
	private String organId;
	private String organName;
	private String name;
	private String telephone;
	private String mobilePhone;
	/**
	 * Two parallel name and phone pairs, and only the second pair has a matching id field,
	 * userId2.
	 */
	private String userName1;
	private String userPhone1;
	private String userName2;
	private String userPhone2;
	private Long userId2;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Organization getParent() {
		return parent;
	}

	public void setParent(Organization parent) {
		this.parent = parent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public int getRecognisedAdmin() {
		return recognisedAdmin;
	}

	public void setRecognisedAdmin(int recognisedAdmin) {
		this.recognisedAdmin = recognisedAdmin;
	}

	public String getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(String isApprove) {
		this.isApprove = isApprove;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getUserName1() {
		return userName1;
	}

	public void setUserName1(String userName1) {
		this.userName1 = userName1;
	}

	public String getUserPhone1() {
		return userPhone1;
	}

	public void setUserPhone1(String userPhone1) {
		this.userPhone1 = userPhone1;
	}

	public String getUserName2() {
		return userName2;
	}

	public void setUserName2(String userName2) {
		this.userName2 = userName2;
	}

	public String getUserPhone2() {
		return userPhone2;
	}

	public void setUserPhone2(String userPhone2) {
		this.userPhone2 = userPhone2;
	}

	public Long getUserId2() {
		return userId2;
	}

	public void setUserId2(Long userId2) {
		this.userId2 = userId2;
	}

}
