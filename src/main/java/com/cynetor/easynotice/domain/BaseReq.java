/*
 * Holds the params and signature of a signed request and renders them as one JSON object.
 */
package com.cynetor.easynotice.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 签名加密后的请求 {"params":..., "signature":...}
 */
public class BaseReq {
	private String params;
	private String signature;

	public void setParams(String params) {
		this.params = params;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Builds a new JSONObject on each call from the current two fields, under the keys params and
	 * signature.
	 */
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		obj.put("params", params);
		obj.put("signature", signature);
		return obj.toJSONString();
	}

}
