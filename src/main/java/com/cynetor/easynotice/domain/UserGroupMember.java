/*
 * Represents a group membership entry: an id, the member's User, the owning UserGroup and a path
 * string. jsonToArray builds members from a JSON array, copying the nested user field by field and
 * leaving userGroup unset.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 人员组成员
 * 
 */
public class UserGroupMember implements Serializable{
	private static final long serialVersionUID = 7896280617868530216L;
  private Long id;
  private User user;
  /**
   * Never set by jsonToArray, so parsed members have no back-reference to their group.
   */
  private UserGroup userGroup;
  /**
   * Filled from the JSON path key; not read or combined anywhere in this class.
   */
  private String path;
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
public UserGroup getUserGroup() {
	return userGroup;
}
public void setUserGroup(UserGroup userGroup) {
	this.userGroup = userGroup;
}


public static List<UserGroupMember> jsonToArray(String json) {
	List<UserGroupMember> list = new ArrayList<UserGroupMember>();
	// Never returns null. An unparsable array, or a row whose id or path can't be read, ends
	// parsing and keeps the members added so far.
	try {
		JSONArray rowArray = JSON.parseArray(json);
		for (int i = 0; i < rowArray.size(); i++) {
			JSONObject obj = rowArray.getJSONObject(i);
			UserGroupMember o = new UserGroupMember();
			o.setId(obj.getLong("id"));
			o.setPath(obj.getString("path"));
			// A missing or bad user object is logged and the member is still added with user null,
			// since setUser is the last step.
			try {
			User user=new User();
			JSONObject usero=obj.getJSONObject("user");
			user.setId(usero.getLong("id"));
			user.setUid(usero.getString("uid"));
			user.setUsername(usero.getString("username"));
			user.setPlainPassword(usero.getString("plainPassword"));
			user.setPhone(usero.getString("phone"));
			user.setEmail(usero.getString("email"));
			user.setStatus(usero.getIntValue("status"));
			user.setCategory(usero.getIntValue("category"));
			user.setAvatar(usero.getString("avatar"));
			user.setOfficePhone(usero.getString("officePhone"));
			user.setPhone1(usero.getString("phone1"));
			user.setPhone2(usero.getString("phone2"));
			user.setRemark(usero.getString("remark"));
			user.setJobPosition(usero.getString("jobPosition"));
			user.setJobTitle(usero.getIntValue("jobTitle"));
			user.setSex(usero.getIntValue("sex"));
			o.setUser(user);
			
			} catch (Exception e) {
				Log.e(Organization.class.getName(), "jsonToObject",e);
			}
			
		
			list.add(o);
		}

	} catch (Exception e) {
		Log.e(Organization.class.getName(), "jsonToArray",e);
	}
	return list;
}
public String getPath() {
	return path;
}
public void setPath(String path) {
	this.path = path;
}
}
