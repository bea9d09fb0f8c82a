/*
 * Shows the login layout only, with no listeners or logic attached.
 */
package com.cynetor.easynotice.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cynetor.easynotice.R;

public class LoginDemoActivity extends Activity{
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_login2);

	       
		 }

}
