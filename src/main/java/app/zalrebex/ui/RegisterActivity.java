/*
 * Registers a user and signs them in. The code button starts a 60-second countdown and requests an
 * SMS code on a worker thread. The code from the reply, or text from the SMS receiver registered
 * in onStart, is written into the code field. The register button validates the form, then on a
 * worker thread sends the registration. When Body reports isSuccess 1, it logs in, saves the
 * account fields and opens SuccessActivity. The parse methods leave their results in the shared
 * body fields, which each thread reads right after the call.
 */
package app.zalrebex.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.bean.CodeBody;
import app.zalrebex.bean.CodeMessage;
import app.zalrebex.bean.Head;
import app.zalrebex.bean.LoginBody;
import app.zalrebex.bean.LoginMessage;
import app.zalrebex.bean.RegisterBody;
import app.zalrebex.bean.RegisterMessage;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.SMSBroadcastReceiver;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.Tool;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView regist_btnimg;

	private EditText ed_mobile;
	private EditText ed_verCode;
	private EditText ed_address;
	private EditText ed_passwod;
	private EditText ed_passwod_agin;

	private TimeCount time;
	Button getverCode;

	/**
	 * Written by the parse methods on worker threads and read back on the same thread; only
	 * codeBody, registerBody and loginBody are read afterwards.
	 */
	Head newHead = null;
	CodeMessage codeMessage = null;
	CodeBody codeBody = null;

	RegisterMessage registerMessage = null;
	RegisterBody registerBody = null;

	LoginMessage loginMessage = null;
	LoginBody loginBody = null;

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	private ProgressDialog progressDialog;
	/**
	 * Created with the activity on the main thread, so the worker threads route view changes
	 * through it: 1 fills the code field, 3 resets the code button through onFinish, and 2 ends
	 * registration.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				ed_verCode.setText((CharSequence) msg.obj);

			} else if (msg.what == 3) {
				// 获取验证码失败，结束倒计时
				time.onFinish();
			} else if (msg.what == 2) {

				progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "注册登录成功", Toast.LENGTH_LONG).show();
				Intent data = new Intent();
				// The result must be set before finish for the caller to receive code 20; finish
				// does not stop this method, so the firstinit flag is still saved.
				setResult(20, data);
				finish();
				//第一次进入程序
				SPUtils.put(RegisterActivity.this, "firstinit", true);


			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		findView();
		setListener();
		backPage();
        // Built here on the main thread, the timer delivers its callbacks there even though start
        // is called from a worker thread.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}



	public void findView() {
		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_verCode = (EditText) findViewById(R.id.ed_verCode);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_passwod = (EditText) findViewById(R.id.ed_passwod);
		ed_passwod_agin = (EditText) findViewById(R.id.ed_passwod_agin);
		regist_btnimg = (ImageView) findViewById(R.id.regist_btnimg);
		getverCode = (Button) findViewById(R.id.getverCode);
	}

	public void setListener() {
		regist_btnimg.setOnClickListener(this);
		getverCode.setOnClickListener(this);

	}

	public void backPage() {
		ImageView back = (ImageView) findViewById(R.id.regist_back);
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

		case R.id.getverCode:
			new Thread() {

				public void run() {
					// Gives this worker thread a Looper so Toast.makeText can be called on it.
					Looper.prepare();// 进入loop中的循环，查看消息队列
					try {
						String mo = ed_mobile.getText().toString();
						// Only an empty string is rejected here; the stricter phone check in
						// registerIsSuccsee runs only for registration.
						if (mo.equals("")) {
							Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
						} else {
							// Started before the request so the button locks at once; on failure
							// the catch cancels it and message 3 restores the button, because
							// cancel alone does not call onFinish.
							time.start();// 开始计时
							InputStream inStream = this.getClass().getClassLoader()
									.getResourceAsStream("verCode.xml");

							String response = UserServiceHelper.getVerCode(inStream, mo);

							// Throws JSONException when Head, Body or verCode is missing, which
							// lands in the catch below; otherwise codeBody holds the code read
							// next.
							parseVerCode(response);

							Message msg = new Message();
							msg.what = 1;
							msg.obj = codeBody.getVerCode();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						time.cancel();
						handler.sendEmptyMessage(3);
					}
					Looper.myLooper().quitSafely();// 工作已结束，loop 处理完已有消息即返回
					Looper.loop();

				};

			}.start();
			break;
			
		case R.id.regist_btnimg:
			// Validation runs on the main thread before any dialog or thread exists, so an invalid
			// form only shows a toast.
			if (registerIsSuccsee()) {
				progressDialog=new ProgressDialog(this);
				progressDialog.setMessage("注册中，请稍后...");
				progressDialog.show();
				new Thread() {

					public void run() {
						Looper.prepare();// 进入loop中的循环，查看消息队列
						try {
							String mob = ed_mobile.getText().toString();
							String ps = ed_passwod.getText().toString();
							String ad = ed_address.getText().toString();
							String co = ed_verCode.getText().toString();
	
							InputStream inStream = this.getClass().getClassLoader()
									.getResourceAsStream("register.xml");

							String register = UserServiceHelper.getRegister(inStream, mob, ps, ad,
									co);

							parseRegister(register);
							//保存mobilephone和password
							SPUtil.getInstance(RegisterActivity.this).put("mobilephone", mob);
							SPUtil.getInstance(RegisterActivity.this).put("password", ps);
							// The mobile number and password were stored just above, before
							// isSuccess is checked, so they are kept even when registration is
							// refused.
							if (registerBody.getisSuccess() == 1) {

								InputStream inStream1 = this.getClass().getClassLoader()
										.getResourceAsStream("login.xml");
								String login = UserServiceHelper.getLogin(inStream1, mob, ps);

								parseLogin(login);
								// The typed address is saved first and then replaced by the
								// address from the login reply at the later address put.
								SPUtils.put(RegisterActivity.this, "address", ad);
								SPUtils.put(RegisterActivity.this, "cardNo",
										loginBody.getcardNo());
								SPUtils.put(RegisterActivity.this, "user_name",
										loginBody.getcusName());
								SPUtils.put(RegisterActivity.this, "address",
										loginBody.getaddress());
								SPUtils.put(RegisterActivity.this, "pointBalance",
										loginBody.getpointBalance());
								SPUtils.put(RegisterActivity.this, "cashBalance",
										loginBody.getcashBalance());

								Intent intent = new Intent(RegisterActivity.this,
										SuccessActivity.class);
								startActivity(intent);

								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);

								handler.sendEmptyMessage(0);
							} else {
								Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();

						}
						Looper.myLooper().quitSafely();// 工作已结束，loop 处理完已有消息即返回
						Looper.loop();

					};

				}.start();

			}
			break;



		default:
			break;

		}

	}

	/**
	 * Returns its input unchanged; it is called for its effect of setting newHead, codeBody and
	 * codeMessage.
	 */
	private String parseVerCode(String response) throws JSONException {

		JSONObject jo = new JSONObject(response);
		JSONObject rspMessage = jo.getJSONObject("RspMessage");

		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");

		newHead = new Head(returnCode, returnMessage);
		JSONObject body = rspMessage.getJSONObject("Body");
		String verCode = body.getString("verCode");
		codeBody = new CodeBody(verCode);

		codeMessage = new CodeMessage(newHead, codeBody);

		return response;
	}

	private String parseRegister(String register) throws JSONException {

		JSONObject jo = new JSONObject(register);
		JSONObject rspMessage = jo.getJSONObject("RspMessage");

		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");

		newHead = new Head(returnCode, returnMessage);

		JSONObject body = rspMessage.getJSONObject("Body");

		// getInt throws when isSuccess is missing or not numeric, which the register thread
		// reports as a failed registration.
		int isSuccess = body.getInt("isSuccess");

		registerBody = new RegisterBody(isSuccess);

		registerMessage = new RegisterMessage(newHead, registerBody);

		return register;
	}

	private String parseLogin(String response) throws JSONException {

		JSONObject jo = new JSONObject(response);
		JSONObject rspMessage = jo.getJSONObject("RspMessage");

		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");

		newHead = new Head(returnCode, returnMessage);

		JSONObject body = rspMessage.getJSONObject("Body");

		String address = body.getString("address");
		String cusName = body.getString("cusName");
		String cashBalance = body.getString("cashBalance");
		String cardNo = body.getString("cardNo");
		String pointBalance = body.getString("pointBalance");

		loginBody = new LoginBody(address, cusName, cashBalance, cardNo, pointBalance);

		loginMessage = new LoginMessage(newHead, loginBody);

		return response;
	}

	/**
	 * Locks the code button while counting and unlocks it when done; message 3 also calls onFinish
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getverCode.setText("重新获取验证");
			getverCode.setClickable(true);// 这里设置可以点击
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getverCode.setClickable(false);// 这里设置不可以点击
			// Integer division drops the fraction, so 45200 ms left shows as 45.
			getverCode.setText("验证码(" + millisUntilFinished / 1000 + ")秒");
		}
	}

	/**
	 * Returns only Head's returnCode after logging it; Body is fetched just so a reply without one
	 * throws JSONException.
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

	// 校验注册输入

	private boolean registerIsSuccsee() {
		// Checks run in order and only the first failing one shows its toast. For example,
		// mismatched passwords are reported only when every field is filled and the phone number
		// passes Tool.isPhoneNumberValid.
		boolean ISSUCCSEE = false;
		String mob = ed_mobile.getText().toString();
		String ps = ed_passwod.getText().toString();
		String ps_ag = ed_passwod_agin.getText().toString();
		String ad = ed_address.getText().toString();
		String co = ed_verCode.getText().toString();
		if (!Tool.isPhoneNumberValid(mob)) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (ps.equals("")) {
			Toast.makeText(RegisterActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (ad.equals("")) {

			Toast.makeText(RegisterActivity.this, "地址不能为空!", Toast.LENGTH_SHORT).show();

		} else if (co.equals("")) {
			Toast.makeText(RegisterActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();

		} else if (!ps.equals(ps_ag)) {
			Toast.makeText(RegisterActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
		
			ISSUCCSEE = true;

		}

		return ISSUCCSEE;
	};

	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity comes back into view; this guard keeps the receiver
		// to a single registration, which onDestroy removes.
		if (mSMSBroadcastReceiver != null) {
			return;// 已注册，onDestroy 时注销
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
 
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
 
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
 
					@Override
					public void onReceived(String message) {
						// Replaces whatever is in the code field with the text the receiver passes
						// on.
						ed_verCode.setText(message);
					}
				});
	}
 
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mSMSBroadcastReceiver);
	}

	

}
