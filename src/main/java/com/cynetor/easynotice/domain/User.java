/*
 * User model parsed from server JSON with fastjson, plus three static parsers for the shapes the
 * server returns: a single object, a bare array, and a paged object whose users sit under rows.
 * getJobTitleStr builds display text from the numeric jobTitle. It falls back to the stored
 * jobTitleStr only for codes outside 0 to 3. Int fields default to 0 when absent, which
 * getJobTitleStr reads as the member title.
 */
package com.cynetor.easynotice.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户 (avatar 为 /resource/ 下的相对路径; sex 1 为女)
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String uid;
	private String username;
	private String plainPassword;
	private String phone;
	private String email;
	private String avatar;
	private String officePhone;
	private String phone1;
	private String phone2;
	private String remark;
	private String jobPosition;
	/**
	 * Primitive ints default to 0 when a value is missing, so a missing jobTitle cannot be told
	 * apart from an explicit 0.
	 */
	private int status;
	private int category;
	private int jobTitle;
	private int sex;
	private String qr;
	private Long qrExpirationTime;
	private String city;
	private String birthday;
	private boolean select;
	private String jobTitleStr;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPlainPassword() {
		return plainPassword;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getJobPosition() {
		return jobPosition;
	}

	public void setJobPosition(String jobPosition) {
		this.jobPosition = jobPosition;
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

	public int getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(int jobTitle) {
		this.jobTitle = jobTitle;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}

	public Long getQrExpirationTime() {
		return qrExpirationTime;
	}

	public void setQrExpirationTime(Long qrExpirationTime) {
		this.qrExpirationTime = qrExpirationTime;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * 职级文字: 0 成员, 1 负责人 正, 2 负责人 副, 3 其他领导, 其余取 jobTitleStr
	 */
	public String getJobTitleStr() {
		// The fixed codes win over the stored text. With jobTitle 2 the result is the deputy-head
		// label even if jobTitleStr was set. With jobTitle 7 the stored jobTitleStr is returned,
		// which may be null.
		if (jobTitle == 0)
			return "成员";
		else if (jobTitle == 1)
			return "负责人 正";
		else if (jobTitle == 2)
			return "负责人 副";
		else if (jobTitle == 3)
			return "其他领导";
		else
			return jobTitleStr;
	}

	public void setJobTitleStr(String jobTitleStr) {
		this.jobTitleStr = jobTitleStr;
	}

	/**
	 * 单个用户 (getUserInfo 的返回)
	 */
	public static User jsonToVo(String str) {
		// Malformed JSON makes fastjson throw rather than return null, so callers wrap this call
		// in try/catch.
		return JSON.parseObject(str, User.class);
	}

	/**
	 * 用户数组 (getUserListByUids 的返回)
	 */
	public static List<User> jsonToArray(String str) {
		// A null result becomes an empty mutable list, so callers can iterate over it or add to it
		// without a null check.
		List<User> list = JSON.parseArray(str, User.class);
		return list == null ? new ArrayList<User>() : list;
	}

	/**
	 * 分页结果 {"rows":[...]} (listUser 的返回)
	 */
	public static List<User> jsonToObject(String str) {
		// Always returns a list, and a missing object or a missing rows key gives an empty one.
		// For {"rows":[{"id":1},{"id":2}]} it returns two Users. Any other keys, such as paging
		// totals, are ignored.
		List<User> list = new ArrayList<User>();
		JSONObject obj = JSON.parseObject(str);
		JSONArray rows = obj == null ? null : obj.getJSONArray("rows");
		if (rows != null) {
			// Copies into the local list, so the caller owns a mutable ArrayList whatever list
			// type fastjson returns.
			list.addAll(rows.toJavaList(User.class));
		}
		return list;
	}

}
