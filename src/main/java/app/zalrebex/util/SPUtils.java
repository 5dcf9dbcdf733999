/*
 * Static helpers over the member_info preferences file. put picks the SharedPreferences setter
 * from the value's runtime type, and get picks the getter from the default's type. A key must
 * therefore be read with a default of the type it was written with. revise is the same as put.
 */
package app.zalrebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 会员信息：卡号、姓名、地址、余额 */
public class SPUtils {
	private static final String FILE_NAME = "member_info";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 按值的类型保存 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Anything else, Double or null included, is stored as text through String.valueOf, so
			// null becomes "null".
			editor.putString(key, String.valueOf(object));
		}
		// commit writes synchronously before put returns.
		editor.commit();
	}

	/** 按默认值的类型读取 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		// If the stored value has a different type from the default, SharedPreferences throws
		// ClassCastException.
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Reached for String defaults. A default of another type, such as Double, fails this cast;
		// a null default returns null when the key is missing.
		return sp.getString(key, (String) defaultObject);
	}

	/** 修改已保存的值 */
	public static void revise(Context context, String key, Object object) {
		put(context, key, object);
	}

	public static void clear(Context context) {
		sp(context).edit().clear().commit();
	}
}
