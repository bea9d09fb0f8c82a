// Stand-in for the EaseUI class com.easemob.easeui.EaseConstant (the app's AppConstants extends it).
package com.easemob.easeui;

import android.os.Environment;

public class EaseConstant {
	/** Folder for camera captures and crops (the app's customised EaseUI; read as AppConstants.imagePath). */
	public static final String imagePath = Environment.getExternalStorageDirectory().getPath() + "/com.notifyto/img/";
}
