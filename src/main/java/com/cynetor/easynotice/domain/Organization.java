/*
 * Models one organization unit as a serializable, cloneable bean and builds instances from
 * fastjson-parsed server JSON. Two list parsers take a top-level array, one takes the rows array
 * of an object, and one parses a single object. All of them copy the same keys, nest at most one
 * level of parent built from those keys, and force auth to 1 when asked. Errors are swallowed: a
 * bad parent only leaves parent null, while a failure elsewhere ends parsing with what was built
 * so far. isExpiration reads pwdInvalidTime as epoch milliseconds and compares its date with
 * today.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.utils.DateUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Organization implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = Organization.class.getName();
	
	private Long id;
	private String name;
	private String shortName;
	/**
	 * Stays 0 when the JSON omits visibility, because getIntValue yields 0 for a missing key.
	 */
	private int visibility = 0;
	private String qr;
	private String password;
	/**
	 * Expiry instant as a decimal millisecond string; isExpiration parses it with Long.valueOf, so
	 * any other content counts as expired.
	 */
	private String pwdInvalidTime;
	private String createTime;
	private int secretType = 0;
	/**
	 * Filled from the JSON auth key, then replaced by 1 when a parser's auth argument is 1; any
	 * other argument keeps the JSON value.
	 */
	private int auth;
	private User user;
	private boolean isHasChild = false;//是否有子节点，true:有，false:没有
	private String orgCode;//层级编码
	/**
	 * Starts at 0, but every parser here assigns getLong's result, which is null when orgIndex is
	 * missing.
	 */
	private Long orgIndex = 0L;//排序号
	private int floor;//层级
	/**
	 * The parsers fill only one level: the parent they build never gets a parent of its own.
	 */
	private Organization parent;//上级单位
	private Long qrExpirationTime;//二维码失效时间
	private boolean isChecked;
	private String isShowAboralDept;//是否显示通讯录
	private String subName;//子单位名称
	private String isShowNoticeGroup;//是否显示组件分组
	/**
	 * The parsers in this class never set parentId through subDept; these fields change only
	 * through their setters.
	 */
	private Long parentId;
	private Long orgId;
	private Long sysId;
	private String orgName;
	private String parentOrgCode;
	private String sysCode;
	private String sysName;
	private String parentNmae;
	private String appInvalidTime;
	private List<Department> subDept;
	
	
	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getParentOrgCode() {
		return parentOrgCode;
	}

	public void setParentOrgCode(String parentOrgCode) {
		this.parentOrgCode = parentOrgCode;
	}

	public Long getSysId() {
		return sysId;
	}

	public void setSysId(Long sysId) {
		this.sysId = sysId;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getIsShowNoticeGroup() {
		return isShowNoticeGroup;
	}

	public void setIsShowNoticeGroup(String isShowNoticeGroup) {
		this.isShowNoticeGroup = isShowNoticeGroup;
	}

	public String getParentNmae() {
		return parentNmae;
	}

	public void setParentNmae(String parentNmae) {
		this.parentNmae = parentNmae;
	}

	public List<Department> getSubDept() {
		return subDept;
	}

	public void setSubDept(List<Department> subDept) {
		this.subDept = subDept;
	}

	public Long getQrExpirationTime() {
		return qrExpirationTime;
	}

	public void setQrExpirationTime(Long qrExpirationTime) {
		this.qrExpirationTime = qrExpirationTime;
	}

	public Long getOrgIndex() {
		return orgIndex;
	}

	public void setOrgIndex(Long orgIndex) {
		this.orgIndex = orgIndex;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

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
	
	public Organization getParent() {
		return parent;
	}

	public void setParent(Organization parent) {
		this.parent = parent;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public String getPwdInvalidTime() {
		return pwdInvalidTime;
	}

	public void setPwdInvalidTime(String pwdInvalidTime) {
		this.pwdInvalidTime = pwdInvalidTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getSecretType() {
		return secretType;
	}

	public void setSecretType(int secretType) {
		this.secretType = secretType;
	}

	public boolean isHasChild() {
		return isHasChild;
	}

	public void setHasChild(boolean isHasChild) {
		this.isHasChild = isHasChild;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}
	
	public String getAppInvalidTime() {
		return appInvalidTime;
	}

	public void setAppInvalidTime(String appInvalidTime) {
		this.appInvalidTime = appInvalidTime;
	}

	/**
	 * 将json解析为Organization数组
	 * @param json
	 * @param auth 操作许可
	 * @return
	 */
	public static List<Organization> jsonToObject(String json, int auth) {
		// Expects a JSON object whose rows key holds the array of organizations; a top-level array
		// goes through jsonToArray instead. On a failure the rows added so far stay in the list,
		// so the result may be partial but is never null.
		List<Organization> organization = new ArrayList<Organization>();
		try {	
			String data = json;
			JSONObject map = JSON.parseObject(data);
			// If rows is absent, jsonArray is null and size() throws; the outer catch logs it and
			// the list comes back empty.
			JSONArray jsonArray = map.getJSONArray("rows");
			JSONObject jsonObject;
			for(int i = 0; i < jsonArray.size(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				Organization o = new Organization();
				o.setId(jsonObject.getLong("id"));
				o.setName(jsonObject.getString("name"));
				o.setShortName(jsonObject.getString("shortName"));
				
				// getIntValue throws for a value it cannot convert to int; this catch keeps the
				// default 0 and lets the rest of the row parse.
				try {
					o.setVisibility(jsonObject.getIntValue("visibility"));
				} catch(Exception e) {}
				
				o.setQr(jsonObject.getString("qr"));
				// A qrExpirationTime that cannot be read as a long is skipped the same way,
				// leaving the field null.
				try {
					o.setQrExpirationTime(jsonObject.getLong("qrExpirationTime"));
				} catch(Exception e) {}
				o.setPassword(jsonObject.getString("password"));
				o.setPwdInvalidTime(jsonObject.getString("pwdInvalidTime"));
				o.setCreateTime(jsonObject.getString("createTime"));
				o.setSecretType(jsonObject.getIntValue("secretType"));
				o.setAuth(jsonObject.getIntValue("auth"));
				// Example: server auth 0 with argument 1 gives 1, while server auth 2 with
				// argument 0 stays 2.
				if(auth == 1) {
					o.setAuth(auth);
				}
				// getBoolean returns a Boolean that is unboxed here, so a missing hasChild throws
				// outside the inner try blocks; the outer catch then ends the loop, dropping this
				// row and every later one.
				o.setHasChild(jsonObject.getBoolean("hasChild"));
				o.setOrgCode(jsonObject.getString("orgCode"));
				o.setOrgIndex(jsonObject.getLong("orgIndex"));
				o.setFloor(jsonObject.getIntValue("floor"));
				// When parent is missing, getJSONObject returns null and the first getLong throws,
				// so this catch leaves o without a parent and the row is still added.
				try {
					JSONObject jObj = jsonObject.getJSONObject("parent");
					Organization parent = new Organization();
					parent.setId(jObj.getLong("id"));
					parent.setName(jObj.getString("name"));
					parent.setShortName(jObj.getString("shortName"));
					
					try {
						parent.setVisibility(jObj.getIntValue("visibility"));
					} catch(Exception e) {}
					
					parent.setQr(jObj.getString("qr"));
					try {
						parent.setQrExpirationTime(jObj.getLong("qrExpirationTime"));
					} catch(Exception e) {}
					
					parent.setPassword(jObj.getString("password"));
					parent.setPwdInvalidTime(jObj.getString("pwdInvalidTime"));
					parent.setCreateTime(jObj.getString("createTime"));
					parent.setSecretType(jObj.getIntValue("secretType"));
					parent.setAuth(jObj.getIntValue("auth"));
					if(auth == 1) {
						parent.setAuth(auth);
					}
					// Inside this try, a missing hasChild on the parent drops only the parent, not
					// the row.
					parent.setHasChild(jObj.getBoolean("hasChild"));
					parent.setOrgCode(jObj.getString("orgCode"));
					parent.setOrgIndex(jObj.getLong("orgIndex"));
					parent.setFloor(jObj.getIntValue("floor"));
					o.setParent(parent);
				} catch(Exception e) {}
				organization.add(o);
			}
		} catch(Exception e) {
			Log.e(Organization.class.getName(), "jsonToObject", e);
		}
		return organization;
	}
	
	/**
	 * 将json解析为Organization数组
	 * @param json
	 * @param excludeId 排除ID
	 * @param auth 操作许可
	 * @return
	 */
	public static List<Organization> jsonToArray(String json, long excludeId, int auth) {
		// Expects a top-level JSON array and skips each element whose id equals excludeId.
		List<Organization> organization = new ArrayList<Organization>();
		try {	
			String data = json;
			JSONArray jsonArray = JSON.parseArray(data);
			JSONObject jsonObject;
			for(int i = 0; i < jsonArray.size(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// The Long from getLong is unboxed for the comparison, so an element without id
				// throws here and the outer catch ends the loop. Example: excludeId 5 over ids 3,
				// 5, 7 yields 3 and 7.
				if(excludeId != jsonObject.getLong("id")) {
					Organization o = new Organization();
					o.setId(jsonObject.getLong("id"));
					o.setName(jsonObject.getString("name"));
					o.setShortName(jsonObject.getString("shortName"));
					
					try {
						o.setVisibility(jsonObject.getIntValue("visibility"));
					} catch(Exception e) {}
					
					o.setQr(jsonObject.getString("qr"));
					try {
						o.setQrExpirationTime(jsonObject.getLong("qrExpirationTime"));
					} catch(Exception e) {}
					o.setPassword(jsonObject.getString("password"));
					o.setPwdInvalidTime(jsonObject.getString("pwdInvalidTime"));
					o.setCreateTime(jsonObject.getString("createTime"));
					o.setSecretType(jsonObject.getIntValue("secretType"));
					o.setAuth(jsonObject.getIntValue("auth"));
					if(auth == 1) {
						o.setAuth(auth);
					}
					o.setHasChild(jsonObject.getBoolean("hasChild"));
					o.setOrgCode(jsonObject.getString("orgCode"));
					o.setOrgIndex(jsonObject.getLong("orgIndex"));
					o.setFloor(jsonObject.getIntValue("floor"));
					try {
						JSONObject jObj = jsonObject.getJSONObject("parent");
						Organization parent = new Organization();
						parent.setId(jObj.getLong("id"));
						parent.setName(jObj.getString("name"));
						parent.setShortName(jObj.getString("shortName"));
						
						try {
							parent.setVisibility(jObj.getIntValue("visibility"));
						} catch(Exception e) {}
						
						parent.setQr(jObj.getString("qr"));
						try {
							parent.setQrExpirationTime(jObj.getLong("qrExpirationTime"));
						} catch(Exception e) {}
						
						parent.setPassword(jObj.getString("password"));
						parent.setPwdInvalidTime(jObj.getString("pwdInvalidTime"));
						parent.setCreateTime(jObj.getString("createTime"));
						parent.setSecretType(jObj.getIntValue("secretType"));
						parent.setAuth(jObj.getIntValue("auth"));
						if(auth == 1) {
							parent.setAuth(auth);
						}
						parent.setHasChild(jObj.getBoolean("hasChild"));
						parent.setOrgCode(jObj.getString("orgCode"));
						parent.setOrgIndex(jObj.getLong("orgIndex"));
						parent.setFloor(jObj.getIntValue("floor"));
						
						o.setParent(parent);
					} catch(Exception e) {}
					organization.add(o);
				}
			}
		} catch(Exception e) {
			Log.e(Organization.class.getName(), "jsonToArray", e);
		}
		return organization;
	}
	
	/**
	 * 将json解析为Organization数组
	 * @param json
	 * @param auth 操作许可
	 * @return
	 */
	public static List<Organization> jsonToArray(String json, int auth) {
		// Same mapping as the excluding overload, but nothing is compared against id, so an
		// element without id is kept with a null id.
		List<Organization> organization = new ArrayList<Organization>();
		try {	
			String data = json;
			JSONArray jsonArray = JSON.parseArray(data);
			JSONObject jsonObject;
			for(int i = 0; i < jsonArray.size(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				Organization o = new Organization();
				o.setId(jsonObject.getLong("id"));
				o.setName(jsonObject.getString("name"));
				o.setShortName(jsonObject.getString("shortName"));
				
				try {
					o.setVisibility(jsonObject.getIntValue("visibility"));
				} catch(Exception e) {}
				
				o.setQr(jsonObject.getString("qr"));
				try {
					o.setQrExpirationTime(jsonObject.getLong("qrExpirationTime"));
				} catch(Exception e) {}
				o.setPassword(jsonObject.getString("password"));
				o.setPwdInvalidTime(jsonObject.getString("pwdInvalidTime"));
				o.setCreateTime(jsonObject.getString("createTime"));
				o.setSecretType(jsonObject.getIntValue("secretType"));
				o.setAuth(jsonObject.getIntValue("auth"));
				if(auth == 1) {
					o.setAuth(auth);
				}
				o.setHasChild(jsonObject.getBoolean("hasChild"));
				o.setOrgCode(jsonObject.getString("orgCode"));
				o.setOrgIndex(jsonObject.getLong("orgIndex"));
				o.setFloor(jsonObject.getIntValue("floor"));
				try {
					JSONObject jObj = jsonObject.getJSONObject("parent");
					Organization parent = new Organization();
					parent.setId(jObj.getLong("id"));
					parent.setName(jObj.getString("name"));
					parent.setShortName(jObj.getString("shortName"));
					
					try {
						parent.setVisibility(jObj.getIntValue("visibility"));
					} catch(Exception e) {}
					
					parent.setQr(jObj.getString("qr"));
					try {
						parent.setQrExpirationTime(jObj.getLong("qrExpirationTime"));
					} catch(Exception e) {}
					
					parent.setPassword(jObj.getString("password"));
					parent.setPwdInvalidTime(jObj.getString("pwdInvalidTime"));
					parent.setCreateTime(jObj.getString("createTime"));
					parent.setSecretType(jObj.getIntValue("secretType"));
					parent.setAuth(jObj.getIntValue("auth"));
					if(auth == 1) {
						parent.setAuth(auth);
					}
					parent.setHasChild(jObj.getBoolean("hasChild"));
					parent.setOrgCode(jObj.getString("orgCode"));
					parent.setOrgIndex(jObj.getLong("orgIndex"));
					parent.setFloor(jObj.getIntValue("floor"));
					
					o.setParent(parent);
				} catch(Exception e) {}
				organization.add(o);
			}
		} catch(Exception e) {
			Log.e(Organization.class.getName(), "jsonToArray", e);
		}
		return organization;
	}
	
	/**
	 * 将json解析为Organization
	 * @param json
	 * @param auth 操作许可
	 * @return
	 */
	public static Organization jsonToOrganization(String json, int auth) {
		// A new object is returned even when parsing fails; fields set before the failure keep
		// their values and the rest stay at their defaults.
		Organization o = new Organization();
		try {	
			String data = json;
			JSONObject jsonObject = JSON.parseObject(data);
			o.setId(jsonObject.getLong("id"));
			o.setName(jsonObject.getString("name"));
			o.setShortName(jsonObject.getString("shortName"));
			
			try {
				o.setVisibility(jsonObject.getIntValue("visibility"));
			} catch(Exception e) {}
			
			o.setQr(jsonObject.getString("qr"));
			try {
				o.setQrExpirationTime(jsonObject.getLong("qrExpirationTime"));
			} catch(Exception e) {}
			
			o.setPassword(jsonObject.getString("password"));
			o.setPwdInvalidTime(jsonObject.getString("pwdInvalidTime"));
			o.setCreateTime(jsonObject.getString("createTime"));
			o.setSecretType(jsonObject.getIntValue("secretType"));
			o.setAuth(jsonObject.getIntValue("auth"));
			if(auth == 1) {
				o.setAuth(auth);
			}
			// A missing hasChild throws here, and the outer catch returns o with parent still
			// null, because the parent block runs after this line.
			o.setHasChild(jsonObject.getBoolean("hasChild"));
			o.setOrgCode(jsonObject.getString("orgCode"));
			o.setOrgIndex(jsonObject.getLong("orgIndex"));
			o.setFloor(jsonObject.getIntValue("floor"));
			try {
				JSONObject jObj = jsonObject.getJSONObject("parent");
				Organization parent = new Organization();
				parent.setId(jObj.getLong("id"));
				parent.setName(jObj.getString("name"));
				parent.setShortName(jObj.getString("shortName"));
				
				try {
					parent.setVisibility(jObj.getIntValue("visibility"));
				} catch(Exception e) {}
				
				parent.setQr(jObj.getString("qr"));
				try {
					parent.setQrExpirationTime(jObj.getLong("qrExpirationTime"));
				} catch(Exception e) {}
				
				parent.setPassword(jObj.getString("password"));
				parent.setPwdInvalidTime(jObj.getString("pwdInvalidTime"));
				parent.setCreateTime(jObj.getString("createTime"));
				parent.setSecretType(jObj.getIntValue("secretType"));
				parent.setAuth(jObj.getIntValue("auth"));
				if(auth == 1) {
					parent.setAuth(auth);
				}
				parent.setHasChild(jObj.getBoolean("hasChild"));
				parent.setOrgCode(jObj.getString("orgCode"));
				parent.setOrgIndex(jObj.getLong("orgIndex"));
				parent.setFloor(jObj.getIntValue("floor"));
				o.setParent(parent);
			} catch(Exception e) {}
		} catch(Exception e) {
			Log.e(Organization.class.getName(), "jsonToOrganization", e);
		}
		return o;
	}

	/**
	 * Returns false only when the expiry date is today or later. It compares yyyy-MM-dd strings,
	 * whose fixed-width, zero-padded fields make string order match date order. Equal strings give
	 * 0, so the expiry day itself still counts as valid. A null or non-numeric pwdInvalidTime
	 * makes Long.valueOf throw, and the catch keeps the default true.
	 */
	public boolean isExpiration() {
		boolean status = true;
		try {
			if(DateUtils.format(new Date(), "yyyy-MM-dd").compareTo(getTimeString(Long.valueOf(this.getPwdInvalidTime()))) <= 0) {
				status = false;
			}
		} catch(Exception e) {}
		return status;
	}
	
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone, so an instant
	 * close to midnight can land on different days on devices set to different zones.
	 */
	public static String getTimeString(long milliseconds){
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        Date d = calendar.getTime();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);    
	}
	
	/**
	 * Shallow copy from Object.clone: parent, user and subDept are shared with the original, so
	 * changing them through the copy changes the original too.
	 */
	@Override
	public Object clone() {
		Organization o = null;
		try {
			o = (Organization) super.clone();
		} catch (Exception e) { }
		return o;
	}

	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getIsShowAboralDept() {
		return isShowAboralDept;
	}

	public void setIsShowAboralDept(String isShowAboralDept) {
		this.isShowAboralDept = isShowAboralDept;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

}
