/*
 * Holds one review entry that ties a user to an organization and its parent, and parses a JSON
 * array of such entries with fastjson. Each entry's user, organization and parent are read in
 * separate try blocks, so a missing or malformed one leaves only that field null and the entry is
 * still added.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门，下级部门审核信息
 */
public class OrganizationReview {
	private Long id;
	private User user;
	private Organization parent;
	private Organization organization;
	/**
	 * Stored as a Long of milliseconds here, unlike the string createTime on Organization.
	 */
	private Long createTime;
	/**
	 * Filled with getIntValue, so a missing status reads as 0.
	 */
	private int status;
	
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
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Organization getOrganization() {
		return organization;
	}
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	/**
	 * Expects a top-level JSON array; a parse failure is logged and the entries built so far are
	 * returned, so the result is never null.
	 */
	public static List<OrganizationReview> jsonToObject(String json) {
		List<OrganizationReview> OrganizationReviews = new ArrayList<OrganizationReview>();
		try {	
			String data = json;
			JSONArray jsonArray = JSON.parseArray(data);
			JSONObject jsonObject;
			for(int i = 0; i < jsonArray.size(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				OrganizationReview o = new OrganizationReview();
				o.setId(jsonObject.getLong("id"));
				o.setStatus(jsonObject.getIntValue("status"));
				// getLong gives null for a missing createTime, which the Long field accepts.
				o.setCreateTime(jsonObject.getLong("createTime"));
				try {
					// The User is created before the lookup, but o receives it only if every key
					// read succeeds; a missing user makes jOb null, and the first getLong throws.
					User user = new User();
					JSONObject jOb = jsonObject.getJSONObject("user");
					user.setId(jOb.getLong("id"));
					user.setUid(jOb.getString("uid"));
					user.setUsername(jOb.getString("username"));
					user.setPlainPassword(jOb.getString("plainPassword"));
					user.setPhone(jOb.getString("phone"));
					user.setEmail(jOb.getString("email"));
					user.setStatus(jOb.getIntValue("status"));
					user.setCategory(jOb.getIntValue("category"));
					user.setAvatar(jOb.getString("avatar"));
					user.setOfficePhone(jOb.getString("officePhone"));
					user.setPhone1(jOb.getString("phone1"));
					user.setPhone2(jOb.getString("phone2"));
					user.setRemark(jOb.getString("remark"));
					user.setJobPosition(jOb.getString("jobPosition"));
					user.setJobTitle(jOb.getIntValue("jobTitle"));
					user.setSex(jOb.getIntValue("sex"));
					o.setUser(user);
				}catch(Exception e){}

				try {
					// Reads fewer keys than Organization's own parsers: no qrExpirationTime,
					// orgIndex, floor or nested parent, and no auth override.
					JSONObject jObj = jsonObject.getJSONObject("organization");
					Organization parent = new Organization();
					parent.setId(jObj.getLong("id"));
					parent.setName(jObj.getString("name"));
					parent.setShortName(jObj.getString("shortName"));

					try {
						parent.setVisibility(jObj.getIntValue("visibility"));
					} catch(Exception e) {}

					parent.setQr(jObj.getString("qr"));

					parent.setPassword(jObj.getString("password"));
					parent.setPwdInvalidTime(jObj.getString("pwdInvalidTime"));
					parent.setCreateTime(jObj.getString("createTime"));
					parent.setSecretType(jObj.getIntValue("secretType"));
					parent.setAuth(jObj.getIntValue("auth"));
					// A missing hasChild unboxes null and throws inside this try, so the
					// organization is dropped but the entry is kept.
					parent.setHasChild(jObj.getBoolean("hasChild"));
					parent.setOrgCode(jObj.getString("orgCode"));
					o.setOrganization(parent);
				} catch(Exception e) {}

				try {
					// The parent uses the same reduced keys and the same failure rule as the
					// organization above.
					JSONObject jObj = jsonObject.getJSONObject("parent");
					Organization parent = new Organization();
					parent.setId(jObj.getLong("id"));
					parent.setName(jObj.getString("name"));
					parent.setShortName(jObj.getString("shortName"));

					try {
						parent.setVisibility(jObj.getIntValue("visibility"));
					} catch(Exception e) {}

					parent.setQr(jObj.getString("qr"));

					parent.setPassword(jObj.getString("password"));
					parent.setPwdInvalidTime(jObj.getString("pwdInvalidTime"));
					parent.setCreateTime(jObj.getString("createTime"));
					parent.setSecretType(jObj.getIntValue("secretType"));
					parent.setAuth(jObj.getIntValue("auth"));
					parent.setHasChild(jObj.getBoolean("hasChild"));
					parent.setOrgCode(jObj.getString("orgCode"));
					o.setParent(parent);
				} catch(Exception e) {}
				OrganizationReviews.add(o);
			}
		} catch(Exception e) {
			Log.e(UserOrganizationReview.class.getName(), "jsonToObject", e);
		}
		return OrganizationReviews;
	}
}
