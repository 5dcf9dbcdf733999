/*
 * Reads and writes the login_info preferences file, which holds login data such as the phone
 * number, the password and the isEnterMain flag. getInstance builds a new wrapper on each call,
 * and all wrappers share the same file. Each put commits synchronously, so the value is written
 * when put returns.
 */
package app.zalrebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 登录信息：手机号、密码、是否已进入会员 */
public class SPUtil {
	private static final String FILE_NAME = "login_info";
	private final SharedPreferences sp;

	private SPUtil(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SPUtil getInstance(Context context) {
		return new SPUtil(context);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getboolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * Clears every key in login_info at once, isEnterMain included, so the member tab falls back
	 * to the login entry.
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
