package com.cynetor.easynotice.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.cynetor.easynotice.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class TextUtils2 {
	/**
	 * 下划线文本
	 * @param mContext
	 * @param textView
	 * @param start
	 * @param end
	 */
	public static void underlineText(Context mContext, TextView textView, int start, int end) {
		textView.setFocusable(true);
		textView.setClickable(true);
		SpannableStringBuilder style = new SpannableStringBuilder(textView.getText().toString().trim());
		style.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}


	public static String extractParenthesized(String str, String web_object) {
		return web_object = str.contains("(") && str.contains(")") ? (
				str.indexOf("(") < str.lastIndexOf(")") ? "+" + str.substring(str.indexOf("(") + 1, str.lastIndexOf(")")) :
						web_object != null ? web_object : str
		) : web_object != null ? web_object : str;
	}

	public static void setClickSpan(TextView textView, int start, int end, View.OnClickListener onClickListener) {
		String content = textView.getText().toString().trim();
		//处理点击，下划线跟字体颜色
		SpannableString str = new SpannableString(content);
		str.setSpan(new UnderlineClickSpan(onClickListener), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(textView.getContext().getResources().getColor(R.color.black)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(str);
		// 凡是设计到文本点击事件的控件都要加上这句话，否则不会触发点击事件
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	/**
	 * 根据日期获取星座
	 */
	public static String getConstellation(int month, int day) {//获取月日
		String constellation = "魔蝎座";
		if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
			constellation = "水瓶座";
		} else if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
			constellation = "双鱼座";
		} else if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
			constellation = "白羊座";
		} else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
			constellation = "金牛座";
		} else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
			constellation = "双子座";
		} else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
			constellation = "巨蟹座";
		} else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
			constellation = "狮子座";
		} else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
			constellation = "处女座";
		} else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
			constellation = "天秤座";
		} else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
			constellation = "天蝎座";
		} else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
			constellation = "射手座";
		} else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
			constellation = "魔蝎座";
		}
		return constellation;
	}
	/**
	 * 计算出生日期的岁数。
	 * @param year 出生年
	 * @param month 出生月
	 * @param day 出生日
	 * @return Age
	 */
	public static int getAge(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		int age;
		// 当前年份晚于出生年份时，比较月和日：今年的生日还没到就少一岁。
		if (calendar.get(Calendar.YEAR) > year) {
			// 如果是在当月，则需要比较日。
			if (calendar.get(Calendar.MONTH) == month) {
				if (calendar.get(Calendar.DAY_OF_MONTH) >= day) {
					age = calendar.get(Calendar.YEAR) - year;
				} else {
					age = (calendar.get(Calendar.YEAR) - year) - 1;
				}
			} else if (calendar.get(Calendar.MONTH) > month) {
				age = calendar.get(Calendar.YEAR) - year;
			} else {
				age = (calendar.get(Calendar.YEAR) - year) - 1;
			}
		} else {
			age = calendar.get(Calendar.YEAR) - year;
		}
		return (age < 0) ? 0 : age;
	}
	/**
	 * 读取assert assetJsonname
	 * @param mContext
	 * @param assetJsonname json文件名称，位于assert/json目录，需要加后缀：*.json
	 * @return json内容
	 */
	public static String readAssetJson(Context mContext, String assetJsonname) {
		String json = null;
		if (assetJsonname != null) {
			String file = "json/" + assetJsonname;
			InputStream in = null;
			try {
				in = mContext.getAssets().open(file);
				json = readStream(in);
			} catch (IOException e) {
			} finally {
				if (null != in)
					try {
						in.close();
					} catch (IOException e) {
					}
			}
		}
		return json;
	}

	public static String readStream(InputStream mInputStream) {
		String json = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));
			String line = null;
			while ((line = in.readLine()) != null) {
				json += line;
			}
			in.close();
			mInputStream.close();
		} catch (UnsupportedEncodingException e) {
			json = null;
		} catch (IOException e) {
			json = null;
		}
		return json;
	}


}
