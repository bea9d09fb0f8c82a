/*
 * Turns a JSON array of metadata entries into a list of id/type/value objects. The three TYPE
 * constants name the known category strings.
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
 * 元数据
 */

public class Metadata implements  Serializable{

    /**
     * A fixed version ID lets saved instances keep reading back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    // 类别
    private String metadataType;

    // 数值
    private String metadataValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(String metadataType) {
        this.metadataType = metadataType;
    }

    public String getMetadataValue() {
        return metadataValue;
    }

    public void setMetadataValue(String metadataValue) {
        this.metadataValue = metadataValue;
    }

    // 机构职位
    public static final String TYPE_ORGANIZATION_POSITION = "organization_position";

    // 机构职衔
    public static final String TYPE_ORGANIZATION_JOB_TITLE = "organization_job_title";

    // 级别
    public static final String TYPE_ORGANIZATION_CLUB_LEVEL = "organization_club_level";

    /**
     * Each element is parsed in its own try, so one bad element is logged and skipped while the
     * rest are still collected.
     */
    public static List<Metadata> jsonToArray(String data){
        List<Metadata> list = new ArrayList<>();
        // If the input does not parse as an array, the failure is logged and the list comes back
        // empty.
        try {
            JSONArray dataList = JSON.parseArray(data);
            for (int i = 0; i < dataList.size(); i++) {
                // For example, with three elements where the second is not an object, elements one
                // and three are returned.
                try {
                    Metadata meta = new Metadata();
                    JSONObject dic = dataList.getJSONObject(i);
                    meta.setId(dic.getLong("id"));
                    meta.setMetadataType(dic.getString("metadataType"));
                    meta.setMetadataValue(dic.getString("metadataValue"));
                    list.add(meta);
                } catch (Exception ex){
                    Log.e(Metadata.class.getName(), "jsonToObject", ex);
                }
            }

        } catch (Exception ex) {
            Log.e(Region.class.getName(), "jsonToArray", ex);
        }

        return list;

    }
}
