/*
 * Holds a QR code's type, unique code and expiration, the last kept as epoch milliseconds in a
 * string. jsonToObject fills it from JSON, and isExpiration reduces that time and today to day
 * strings and compares them.
 */
package com.cynetor.easynotice.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.utils.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QrCode implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int type;
	
	private String uniqueCode;
	private String expirationTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUniqueCode() {
		return uniqueCode;
	}

	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	/**
	 *json 转对象
	 * @param json
	 * @return
	 */
	public static QrCode jsonToObject(String json) {
		// Any parse or field error is logged and yields null, so callers must null-check.
		QrCode o = null;
		try {
			JSONObject jsonobj = JSON.parseObject(json);
			o = new QrCode();
			o.setType(jsonobj.getIntValue("type"));
			o.setUniqueCode(jsonobj.getString("uniqueCode"));
			o.setExpirationTime(jsonobj.getString("expirationTime"));
		} catch (Exception e) {
			Log.e(QrCode.class.getName(), "jsonToObject",e);
			o = null;
		}
		return o;
	}
	public boolean isExpiration(){
		try {
			String currentTime=DateUtils.format(new Date(),"yyyy-MM-dd");
			String etime=getTimeString(Long.valueOf(getExpirationTime()));
			//负数表示小于，0是等于，正数表示大于

			int r=currentTime.compareTo(etime);
			return r>0?true:false;
		} catch (Exception e) {
			// A null or non-numeric expirationTime makes Long.valueOf throw, which lands here and
			// reports the code as expired.
			return true;
		}
	}
	public  static String getTimeString (long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Date date = calendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
}
