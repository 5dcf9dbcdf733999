/*
 * Submits an order for the newly registered account and opens the main screen once the reply's
 * returnCode is DEAL0000. The tap handler sends the request on a worker thread with the ord.xml
 * template, the saved card number and password, and fixed order values. On success it sets the
 * isEnterMain flag, finishes this activity and starts MainActivity; any other code leaves the
 * screen unchanged with no message.
 */
package app.zalrebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 注册成功首页
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener {

	private ImageView success_experience;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_layout);
		findView();
		setListener();
		backPage();
	}

	public void findView() {
		success_experience = (ImageView) findViewById(R.id.success_experience);
	}

	public void setListener() {
		success_experience.setOnClickListener(this);
	}

	public void backPage() {
		ImageView back = (ImageView) findViewById(R.id.success_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.success_experience:
			// 提交订单，成功后进入主界面
			new Thread() {

				public void run() {
					// Gives this worker thread a Looper so the failure toast can be created on it.
					Looper.prepare();// 进入loop中的循环，查看消息队列

					InputStream inStream = this.getClass().getClassLoader()
							.getResourceAsStream("ord.xml");

					try {
						String card = (String) SPUtils.get(SuccessActivity.this, "cardNo", "");
						String psw = SPUtil.getInstance(SuccessActivity.this).getString("password", "");
						String response = UserServiceHelper.getOrd(inStream, card, "0521436587105727",
								psw, "0", "20", "1", "ZZFF", "AM00001",
								"1", "");


						// A reply that fails to parse goes to the catch and shows the failure
						// toast; a well-formed reply with another code does nothing.
						if (parseReturnCode(response).equals("DEAL0000")) {
							SPUtil.getInstance(SuccessActivity.this).put("isEnterMain", true);
							finish();
							// 进入主界面
							Intent intent = new Intent(SuccessActivity.this, MainActivity.class);
							// If MainActivity is already in the task, the activities above it are
							// closed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(SuccessActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
					}
					Looper.myLooper().quitSafely();// 工作已结束，loop 处理完已有消息即返回
					Looper.loop();

				};

			}.start();

			break;
		default:
			break;
		
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Body is fetched only so that a reply without one throws and counts as a failure.
	 */
	private String parseReturnCode(String path) throws Exception {

		JSONObject jo = new JSONObject(path);

		JSONObject rspMessage = jo.getJSONObject("RspMessage");

		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");
		Log.e("track", returnCode + "------" + returnMessage);

		rspMessage.getJSONObject("Body");

		return returnCode;
	}
}
