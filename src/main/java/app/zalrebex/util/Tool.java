/*
 * Static checks for the phone number format and for whether external storage is mounted.
 */
package app.zalrebex.util;

import android.os.Environment;

public class Tool {

	/** 11位手机号，以1开头 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches needs the whole string to fit. 13800000000 passes; the ten-digit 2380000000
		// fails on both its leading digit and its length; null is false.
		return phoneNumber != null && phoneNumber.matches("1\\d{10}");
	}

	/** 存储卡是否可用 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
