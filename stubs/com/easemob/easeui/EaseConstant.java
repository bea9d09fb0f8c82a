// Stand-in for the EaseUI class com.easemob.easeui.EaseConstant: the superclass of the app's AppConstants.
// The app reads none of its constants.
package com.easemob.easeui;

public class EaseConstant {
}
