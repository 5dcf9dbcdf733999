/*
 * Stand-in for the Yixin share SDK's callback activity (a sign-in/share service, not rebuilt):
 * it takes the callback and closes.
 */
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
