/*
 * Represents a named group tied to a User, with a member set and a selection flag. jsonToArray
 * parses a JSON array of groups, copying each group's id, name and nested user field by field. The
 * member set and selection flag are left at their defaults.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 人员组
 * 
 */
public class UserGroup implements Serializable{
	private static final long serialVersionUID = 7896280617868530216L;
  private Long id;
  private String groupName;
  private User user;
  /**
   * A HashSet of UserGroupMember, which does not override equals or hashCode, so duplicates are
   * judged by object identity.
   */
  private Set<UserGroupMember> userGroupMembers=new HashSet<UserGroupMember>();
  /**
   * Not read from JSON; starts false.
   */
  private boolean isSelect;
  
public boolean isSelect() {
	return isSelect;
}
public void setSelect(boolean isSelect) {
	this.isSelect = isSelect;
}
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
public Set<UserGroupMember> getUserGroupMembers() {
	return userGroupMembers;
}
public void setUserGroupMembers(Set<UserGroupMember> userGroupMembers) {
	this.userGroupMembers = userGroupMembers;
}
public String getGroupName() {
	return groupName;
}
public void setGroupName(String groupName) {
	this.groupName = groupName;
}
/**
 *json 转集合
 * @param json
 * @return
 */
public static List<UserGroup> jsonToArray(String json) {
	List<UserGroup> list = new ArrayList<UserGroup>();
	// Returns an empty list rather than null on failure. If a group's own id or name can't be
	// read, the loop ends and only earlier groups are returned.
	try {
		JSONArray rowArray = JSON.parseArray(json);
		for (int i = 0; i < rowArray.size(); i++) {
			JSONObject obj = rowArray.getJSONObject(i);
			UserGroup o = new UserGroup();
			o.setId(obj.getLong("id"));
			o.setGroupName(obj.getString("groupName"));
		
			// The user block has its own try: a missing user object or an unreadable field is
			// logged and the group is still added. Its user stays null because setUser runs last.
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
				Log.e(UserGroup.class.getName(), "jsonToObject",e);
			}
			
		
			list.add(o);
		}

	} catch (Exception e) {
		Log.e(UserGroup.class.getName(), "jsonToArray",e);
	}
	return list;
}
}
