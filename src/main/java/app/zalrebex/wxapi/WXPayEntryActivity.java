/*
 * Handles payment results from the WeChat SDK. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls back onResp. For type 5 the error code picks a message for a
 * dialog. Success also starts cardRecharge, which on a background thread sends the cached amount
 * and trade number through UserServiceHelper. It returns to MainActivity when getJSON reads
 * "DEAL0000".
 */
package app.zalrebex.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.zalrebex.R;
import app.zalrebex.ui.MainActivity;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.UserServiceHelper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	String transaction;
	private IWXAPI api;
		
	/**
	 * Created on the main thread; the cardRecharge worker sends it one empty message when it ends,
	 * success or failure, and handleMessage ignores it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			String msg;
			// Only errCode 0 starts the recharge; -1, -2 and any other code just pick a message
			// for the dialog.
			switch (resp.errCode) {
			case -1:
				msg = "支付失败！";
				break;
			case -2:
				msg = "您取消了支付！";
				break;
			case 0:
				msg = "支付成功！";
				finish();
				// 支付成功
				cardRecharge();
				break;
			default:
				msg = "支付失败！";
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(WXPayEntryActivity.this);
			builder.setTitle(R.string.app_tip);
			builder.setMessage(msg);
			builder.setNegativeButton("确定", new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

    /************************** 会员卡充值******************************************/
  	public void cardRecharge() {

  		new Thread() {
  			public void run() {
  				Message msg = new Message();
  				try {
  					ACache mCache = ACache.get(WXPayEntryActivity.this);
  					String total = mCache.getAsString("total_fee");
  					String out_trade_no = mCache.getAsString("out_trade_no");
  					// If total is missing or not a number, parseFloat throws and the catch block
  					// only prints the trace, so no request is made.
  					float pice = Float.parseFloat(total);
  					// 金额取整
  					int li = (int) pice;
  					String total_fee = String.valueOf(li);
  					String mobli = SPUtil.getInstance(WXPayEntryActivity.this).getString("mobilephone", "");
  					// The stored mobile number fills cardNo, the whole amount rechargeAmount and
  					// the trade number bankSeqnum, with checkCardNo empty; the template comes from
  					// the classpath root.
  					String product = UserServiceHelper.getcardRecharge(
  							getClass().getClassLoader().getResourceAsStream("cardRecharge.xml"), mobli, total_fee, out_trade_no, "");
  					Log.e("AlipayActivity", product);
  					Log.e("AlipayActivity", getJSON(product));
  					// Only an exact "DEAL0000" returns to MainActivity; CLEAR_TOP removes
  					// activities above it if it is already in the task.
  					if (TextUtils.equals(getJSON(product), "DEAL0000")) {
  						Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
  						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  						startActivity(intent);
  					}
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  				mHandler.sendMessage(msg);
  			}
  		}.start();
  	}
  	
  	/**
  	 * Returns RspMessage.Head.returnCode, but getString throws JSONException if any Body field or
  	 * returnMessage is absent. For example,
  	 * {"RspMessage":{"Head":{"returnCode":"DEAL0000",...},"Body":{...}}} gives "DEAL0000".
  	 */
  	public String getJSON(String path) throws Exception {
		JSONObject obj = new JSONObject(path);
		JSONObject RspMessage = obj.getJSONObject("RspMessage");
		String balance, merchantName, cardType, snNo;
		JSONObject Body = RspMessage.getJSONObject("Body");
		balance = Body.getString("balance");
		merchantName = Body.getString("merchantName");
		cardType = Body.getString("cardType");
		snNo = Body.getString("snNo");
		JSONObject Head = RspMessage.getJSONObject("Head");
		String returnCode, returnMessage;
		returnCode = Head.getString("returnCode");
		returnMessage = Head.getString("returnMessage");
		Log.e("track", returnCode + "------" +  returnMessage);
		return returnCode;
	}
  	/************************** 会员卡充值******************************************/

}
