// Stand-in for the EaseUI class com.easemob.easeui.utils.EaseSmileUtils. The stand-in ships no emoji images:
// the text comes back as it is, as a Spannable.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text != null ? text : "");
	}
}
