package app.zalrebex.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public abstract class BaseActivity extends Activity {
	private static final String TAG = "BaseActivty";

	// 该方法在Activity创建时调用,一个生命周期中该方法在之调用一次
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "start onCreate~~~");
	}

	protected void onStart() {
		super.onStart();
		Log.e(TAG, "start onStart~~~");
	}

	protected void onRestart() {
		super.onRestart();
		Log.e(TAG, "start onRestart~~~");
	}

	// 该方法在Activity获得焦点时被调用,并开始运行
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "start onResume~~~");
	}

	// 该方法在Activity暂停时调用,一般在此保存一些临时状态的数据
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "start onPause~~~");
	}

	// 该方法在Activity停止时调用,一般在此保存一些持久状态的数据
	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "start onStop~~~");
	}

	// 该方法在Activity退出时调用,一般在此释放资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		Log.e(TAG, "start onDestroy~~~");
	}

	/**
	 * 
	 * @Title: findView
	 * @Description: 初始化按钮或文本或其他对象
	 * @return void 返回类型
	 */
	public abstract void findView();

	/**
	 * 
	 * @Title: backPage
	 * @Description:返回按钮实现
	 * @return void 返回类型
	 */
	public abstract void backPage();

	/**
	 * 
	 * @Title: setListener
	 * @Description:监听对象
	 * @return void 返回类型
	 */
	public abstract void setListener();

	/**
	 * 
	 * @Title: openNewActivity
	 * @Description:跳转页面
	 * @param cls
	 * @return void 返回类型
	 */
	public void openNewActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * 
	 * @Title: closeCurrentActivity
	 * @return void 返回类型
	 */
	public void closeCurrentActivity() {
		finish();
	}

	/**
	 * 
	 * @Title: onKeyDown
	 * @Description:返回键方法
	 * @param keyCode
	 * @param event
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeCurrentActivity();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
