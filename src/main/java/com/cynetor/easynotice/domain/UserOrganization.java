/*
 * Links a User to an Organization and carries per-link data: username, an auth level, job position
 * and title, leadership pattern, a checked flag and a path. getAuthStr and getJobTitleStr turn the
 * numeric codes into fixed labels and fall back to stored strings for other codes. jsonToObject
 * reads a JSON object whose rows array holds these links, each with nested user and organization
 * objects.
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
 * 部门联系人
 * 
 */
public class UserOrganization implements Serializable {

  private static final long serialVersionUID = 1L;
  private Long id;
  private Organization organization;
  private User user;
  private String username;
  /**
   * 0 means no auth label; see getAuthStr for how the codes map to text.
   */
  private int auth = 0;
  private String authStr;
  /**
   * Starts as an empty string, but jsonToObject overwrites it with getString, which gives null
   * when the key is absent.
   */
  private String jobPosition = "";
  private int jobTitle;// 职务
  private String jobTitleStr;
  private int leadershipPattern;
  private boolean isChecked;
  private String path;

  public String getAuthStr() {
    // Codes 1 and 2 map to fixed strings and 0 to the empty string. Any other code returns
    // authStr, which is null unless setAuthStr was called; for example, auth 3 with nothing set
    // gives null.
    if (auth == 0)
      return "";
    else if (auth == 1)
      return "管理员";
    else if (auth == 2)
      return "发报员";
    else
      return authStr;
  }

  public void setAuthStr(String authStr) {
    this.authStr = authStr;
  }

  public String getJobTitleStr() {

    // Codes 0 to 3 map to fixed labels. Other codes return jobTitleStr, so jobTitle 5 yields
    // whatever setJobTitleStr stored, or null.
    if (jobTitle == 0)
      return "成员";
    else if (jobTitle == 1)
      return "负责人 正";
    else if (jobTitle == 2)
      return "负责人  副";
    else if (jobTitle == 3)
      return "其他领导";
    else
      return jobTitleStr;
  }

  public void setJobTitleStr(String jobTitleStr) {
    this.jobTitleStr = jobTitleStr;
  }

  public Long getId() {
    return id;
  }

  public int getJobTitle() {
    return jobTitle;
  }

  public void setJobTitle(int jobTitle) {
    this.jobTitle = jobTitle;
  }

  public String getJobPosition() {
    return jobPosition;
  }

  public void setJobPosition(String jobPosition) {
    this.jobPosition = jobPosition;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public int getAuth() {
    return auth;
  }

  public void setAuth(int auth) {
    this.auth = auth;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public Organization getOrganization() {
    return organization;
  }

  public void setOrganization(Organization organization) {
    this.organization = organization;
  }

  /**
   * json 转集合
   * 
   * @param json
   * @return
   */
  public static List<UserOrganization> jsonToObject(String json) {
    List<UserOrganization> list = new ArrayList<UserOrganization>();
    try {
      // Unlike the other parsers in this package, the input must be an object whose rows key holds
      // the array.
      JSONObject o = JSON.parseObject(json);
      JSONArray rowArray = o.getJSONArray("rows");
      for (int i = 0; i < rowArray.size(); i++) {
        JSONObject obj = rowArray.getJSONObject(i);
        UserOrganization o1 = new UserOrganization();
        o1.setId(obj.getLong("id"));
        o1.setUsername(obj.getString("username"));
        o1.setAuth(obj.getIntValue("auth"));
        o1.setJobPosition(obj.getString("jobPosition"));
        o1.setJobTitle(obj.getIntValue("jobTitle"));
        o1.setLeadershipPattern(obj.getIntValue("leadershipPattern"));
        // User errors are swallowed without logging; the link is kept with user null.
        try {
          User user = new User();
          JSONObject usero = obj.getJSONObject("user");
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
          o1.setUser(user);
        } catch (Exception e) {
        }
        // Unlike user, the organization block has no guard. A missing organization object throws
        // to the outer catch, which drops this row and stops the loop, keeping the earlier rows.
        JSONObject orgo = obj.getJSONObject("organization");
        Organization oo = new Organization();
        oo.setId(orgo.getLong("id"));
        oo.setName(orgo.getString("name"));
        oo.setShortName(orgo.getString("shortName"));

        // Only visibility has its own guard, so a bad value leaves the Organization default and
        // parsing goes on.
        try {
          oo.setVisibility(orgo.getIntValue("visibility"));
        } catch (Exception e) {
        }
        oo.setQr(orgo.getString("qr"));
        oo.setPassword(orgo.getString("password"));
        oo.setPwdInvalidTime(orgo.getString("pwdInvalidTime"));
        oo.setCreateTime(orgo.getString("createTime"));
        oo.setSecretType(orgo.getIntValue("secretType"));
        oo.setAuth(orgo.getIntValue("auth"));
        oo.setHasChild(orgo.getBoolean("hasChild"));
        oo.setOrgCode(orgo.getString("orgCode"));
        o1.setOrganization(oo);
        // The row joins the list only after both nested objects are handled.
        list.add(o1);
      }

    } catch (Exception e) {
      Log.e(UserOrganization.class.getName(), "jsonToObject", e);
    }
    return list;
  }

  public int getLeadershipPattern() {
    return leadershipPattern;
  }

  public void setLeadershipPattern(int leadershipPattern) {
    this.leadershipPattern = leadershipPattern;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

}
