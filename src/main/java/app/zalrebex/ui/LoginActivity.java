/*
 * Collects a mobile number and password, checks that neither is blank, and then logs in on a
 * worker thread. The worker builds the request from the bundled login.xml resource through
 * UserServiceHelper, parses the JSON reply, stores the credentials and account fields in
 * preferences, and then opens MainActivity. onCreate must call findView before setListener and
 * backPage, because both attach listeners to the views that findView looks up. parseLogin fills
 * the newHead, loginBody and loginMessage fields, and the worker thread reads them right after.
 * The forgotten-password button opens a dialog that offers to dial the service line.
 */
package app.zalrebex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.bean.Head;
import app.zalrebex.bean.LoginBody;
import app.zalrebex.bean.LoginMessage;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.IBtnCallListener;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Spinner shown while the login runs; handleLogin creates it on the main thread, and the
	 * worker dismisses it whether the login succeeds or fails.
	 */
	private ProgressDialog dialog;
	private EditText login_mobile, login_password;
	private ImageView login_btn;
	private Button pass_miss;
	IBtnCallListener btnCallListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		findView();
		setListener();
		backPage();
	}

	@Override
	public void findView() {
		pass_miss = (Button) findViewById(R.id.pass_miss);
		login_mobile = (EditText) findViewById(R.id.login_mobile);
		login_password = (EditText) findViewById(R.id.login_password);
		
		login_btn = (ImageView) findViewById(R.id.login_btnimg);	

	}

	@Override
	public void setListener() {
		login_btn.setOnClickListener(this);
		pass_miss.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The forgotten-password button does two things: it opens the call dialog and also shows a
		// long toast about the service line.
		case R.id.pass_miss:
			showDialog();
			  Toast.makeText(this, "请你拨打云杉官方服务热线400-555-0100找回密码，我们将全程为您服务！", Toast.LENGTH_LONG).show();
			break;
		case R.id.login_btnimg:
			handleLogin();
			break;
		}
	}

	/**
	 * 显示拨打服务热线找回密码的对话框
	 */
	public void showDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
	                R.layout.dialog, null);
		// show() runs before getWindow().setContentView, so the inflated custom layout replaces
		// the window content that the dialog has already built.
		final Dialog dialog = new AlertDialog.Builder(this).create();
	    dialog.show();
	    dialog.getWindow().setContentView(layout);
	    Button btnOK = (Button)layout.findViewById(R.id.dialog_ok);
	   
	    btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of only filling in the dialer,
				// which on Android needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4005550100"));
				startActivity(intent);
			}
		});
	    ImageButton btnClose = (ImageButton)layout.findViewById(R.id.dialog_close);
	    btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dismisses the local dialog captured by the listener, not the ProgressDialog
				// field that has the same name.
				dialog.dismiss();
			}
		});

	}



	/**
	 * Validation stops at the first blank field. An empty mobile number gets focus and an error,
	 * and the password is not checked. Because of trim(), input made only of spaces counts as
	 * empty, and the network login starts only when both fields are non-empty.
	 */
	private void handleLogin() {
		String username = login_mobile.getText().toString().trim();
		
		if (username == null || username.length() == 0) {
			login_mobile.requestFocus();
			login_mobile.setCursorVisible(false);
			login_mobile.setError("不能为空");
		} else {
			String password = login_password.getText().toString().trim();
			if (password == null || password.length() == 0) {
				login_password.requestFocus();
				login_password.setError("对不起，密码不能为空");
			} else {
				// 在主线程显示，后台线程结束时 dialog 已存在
				dialog = new ProgressDialog(LoginActivity.this);  
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		        dialog.setMessage("登陆中...");  
		        dialog.setCancelable(false);  
		        dialog.show();    
                     // The request, the parsing and the preference writes all run off the main
                     // thread. Any exception among them, such as a reply that lacks a key, goes to
                     // the catch block and fails the whole login.
                     new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream inStream = getClass().getClassLoader().getResourceAsStream("login.xml");
							String login = UserServiceHelper.getLogin(inStream, login_mobile.getText().toString().trim(),login_password.getText().toString().trim());
							parseLogin(login);
							// The mobile number and password are saved untrimmed under mobilephone
							// and password; MembersFragment's LoginTask reads these keys back to
							// log in again.
							SPUtil.getInstance(LoginActivity.this).put("mobilephone", login_mobile.getText().toString());
							SPUtil.getInstance(LoginActivity.this).put("password", login_password.getText().toString());
							
							
							// loginBody was just set by parseLogin. MembersFragment's handler
							// reads back user_name, pointBalance and cashBalance written here.
							SPUtils.put(LoginActivity.this, "cardNo", loginBody.getcardNo());
							SPUtils.put(LoginActivity.this, "user_name", loginBody.getcusName());
							SPUtils.put(LoginActivity.this, "address", loginBody.getaddress());
							SPUtils.put(LoginActivity.this, "pointBalance", loginBody.getpointBalance());
							SPUtils.put(LoginActivity.this, "cashBalance", loginBody.getcashBalance());
							SPUtils.put(LoginActivity.this, "fist", true);
							SPUtil.getInstance(LoginActivity.this).put("isEnterMain", true);
							dialog.dismiss();
							// Finishing before starting MainActivity keeps the login screen off
							// the back stack. FLAG_ACTIVITY_CLEAR_TOP brings an existing
							// MainActivity to the front and closes the activities above it.
							finish();
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} catch (Exception e) {
							dialog.dismiss();
							// Toast 必须在主线程显示
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(LoginActivity.this, "登陆失败,请检查账号或者密码", Toast.LENGTH_LONG).show();
								}
							});
							e.printStackTrace();
						}
						
					}
				}).start();
			}
		}
	}

	
	  /**
	   * Throws JSONException if RspMessage, Head, Body or any of the read string keys is missing.
	   * It returns its input unchanged, so callers use it only to set newHead, loginBody and
	   * loginMessage. Expected shape:
	   * {"RspMessage":{"Head":{"returnCode":…,"returnMessage":…},"Body":{"address":…,"cusName":…,"cashBalance":…,"cardNo":…,"pointBalance":…}}}.
	   */
	  private String parseLogin(String response) throws JSONException { 
			  JSONObject jo = new JSONObject(response); 
			  JSONObject RspMessage = jo.getJSONObject("RspMessage"); 
		  
			  JSONObject Head = RspMessage.getJSONObject("Head"); 
			  String returnCode = Head.getString("returnCode"); String returnMessage = Head.getString("returnMessage"); 
			  newHead = new Head(returnCode, returnMessage); 
			  JSONObject Body = RspMessage.getJSONObject("Body"); 
			  String address = Body.getString("address"); 
			  String cusName = Body.getString("cusName"); 
			  String cashBalance = Body.getString("cashBalance"); 
			  String cardNo = Body.getString("cardNo"); 
			  String pointBalance = Body.getString("pointBalance"); 
			  loginBody = new LoginBody(address, cusName, cashBalance, cardNo, pointBalance); 
			  loginMessage = new LoginMessage(newHead, loginBody);
		      return response; 
	  
	  }
	  
		/**
		 * Written by parseLogin on the worker thread and read by that same thread right
		 * afterwards.
		 */
		Head newHead = null;
		LoginMessage loginMessage = null;
		LoginBody loginBody = null;
		  
		/**
		 * Built by a field initializer while the activity is constructed on the main thread, so
		 * its posts run on the main looper.
		 */
		private Handler handler = new Handler();    
		
	@Override
	public void backPage() {
		// The back arrow closes this screen through BaseActivity's closeCurrentActivity.
		ImageView back = (ImageView) findViewById(R.id.login_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
	
}
