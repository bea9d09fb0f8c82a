/*
 * Holds a region's id, name, child flag and a slash-joined address path. jsonToArray turns a JSON
 * array of child rows into regions whose paths extend the parent's.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 区域
 * 
 */
public class Region implements Serializable{
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String address;
	private boolean hasChild;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isHasChild() {
		return hasChild;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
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
	

	/**
	 *json 转集合
	 * @param json
	 * @return
	 */
	public static List<Region> jsonToArray(String json,Region parent) {
		List<Region> list = new ArrayList<Region>();
		try {
			JSONArray rowArray = JSON.parseArray(json);
			for (int i = 0; i < rowArray.size(); i++) {
				// Each row has its own try, so a bad row is logged and skipped while later rows
				// still parse.
				try {
					Region o = new Region();
					JSONObject obj = rowArray.getJSONObject(i);				
					o.setId(obj.getLong("id"));
					// The display name comes from the JSON key address, not name.
					o.setName(obj.getString("address"));
					// getLong returns a Long, so a missing hasChild unboxes null and throws, which
					// drops the row.
					o.setHasChild(obj.getLong("hasChild") == 1 ? true:false);
					// Example: parent address A/B and name C give A/B/C. With no parent, or a
					// parent whose address is empty, the name alone is used.
					if(parent !=null && StringUtils.isNotEmpty(parent.getAddress())){
						o.setAddress(parent.getAddress()+"/"+o.getName());
					}else{
						o.setAddress(o.getName());
					}
					list.add(o);				
				} catch (Exception e) {
					Log.e(Region.class.getName(), "jsonToObject",e);
				}
			}

		} catch (Exception e) {
			Log.e(Region.class.getName(), "jsonToArray",e);
		}
		return list;
	}
}
