/*
 * Reads bundled asset JSON and parses it with fastjson into Province objects.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cynetor.easynotice.domain.Province;

import java.util.List;

/**
 * 读取 assets/json 下的数据文件
 */
public class AssetUtils {

    /**
     * 省份和城市 (assets/json/&lt;file&gt;); 文件不存在时返回 null
     */
    public static List<Province> loadProvinces(Context context, String file) {
        String json = TextUtils2.readAssetJson(context, file);
        // Null or empty text from the reader gives null, not an empty list, so callers must check
        // for null.
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        return JSON.parseArray(json, Province.class);
    }
}
