/*
 * Builds MD5-based request signatures. sign drops the signature field and empty values from the
 * JSON parameters, joins the rest through QueryStringBuilder.joinSorted, appends SIGN_SECRET, and
 * hashes the result as UTF-8 with md5Charset. md5 and md5Charset both render a digest as 32
 * lowercase hex characters.
 */
package com.cynetor.easynotice.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 *  API 请求签名
 *
 */
public class SignUtils {

	public static final String SIGNATURE_KEY = "signature";
	public static final String CONFIG_KEY = "config";
	public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
	public static final String MD5_ALGORITHM = "MD5";

	/**
	 * 签名
	 *
	 * @param requestParam 参数
	 * @return String
	 */
	public static String sign(JSONObject requestParam) {
		Map<String, String> queryList = new HashMap<>();
		for (String key : requestParam.keySet()) {
			//排除signature字段
			if (SIGNATURE_KEY.equals(key)) {
				continue;
			}
			final String value = requestParam.getString(key);
			// Values that StringUtils.isEmpty reports as empty are left out of the signed string.
			if (!StringUtils.isEmpty(value)) {
				queryList.put(key, value);
			}
		}

		final String joinedSecret = QueryStringBuilder.joinSorted(queryList) + SIGN_SECRET;

		return md5Charset(joinedSecret, "utf-8");
	}

	public static String md5(String input) {
		if (input.isEmpty()) {
			input = "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(MD5_ALGORITHM);
			messageDigest.update(input.getBytes("UTF-8"));
			byte[] md5Byte = messageDigest.digest();
			for (int i = 0; i < md5Byte.length; i++) {
				// Masking with 0xFF stops sign extension, so byte -1 becomes ff rather than
				// ffffffff; single-digit values get a leading 0, so 0x0a gives 0a.
				String hex = Integer.toHexString(0xFF & md5Byte[i]);
				if (hex.length() < 2) {
					sb.append(0);
				}
				sb.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If digest setup fails, the builder is still empty, so an empty string is returned.
		return sb.toString();
	}

	public static final String md5Charset(final String s, final String charset) {
		try {
			byte[] input = s.getBytes(charset);

			// 获得MD5摘要算法的 MessageDigest 对象
			final MessageDigest mdInst = MessageDigest.getInstance(MD5_ALGORITHM);

			// 使用指定的字节更新摘要
			mdInst.update(input);

			// 获得密文
			byte[] digest = mdInst.digest();

			// 把密文转换成十六进制的字符串形式
			StringBuffer ret = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				int c = digest[i] & 0xff;
				if (c < 16) {
					ret.append("0");
				}
				ret.append(Integer.toHexString(c));
			}
			return ret.toString();

		} catch (Exception e) {
		}
		// Any exception, such as an unknown charset name, ends here with null.
		return null;
	}
}
