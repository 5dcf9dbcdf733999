/*
 * Lets the member choose a recharge amount and sends a WeChat pay request. The radio group drives
 * totalFee, which showPrice renders on every change and onClick reuses. Before the request is
 * sent, the amount in fen and a timestamp order number are put into ACache.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zalrebex.R;
import app.zalrebex.ui.base.BaseActivity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.afinal.simplecache.ACache;

/**
 * 会员卡充值：选金额，微信支付；结果由 WXPayEntryActivity 处理
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private RadioGroup radiogroup;
	private TextView product_price;
	private Button members_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		findView();
		setListener();
		backPage();
		// Called once at start so the price label matches the default selection before any change
		// event.
		showPrice();
	}

	@Override
	public void findView() {
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		product_price = (TextView) findViewById(R.id.product_price);
		members_pay = (Button) findViewById(R.id.members_pay);
	}

	@Override
	public void setListener() {
		members_pay.setOnClickListener(this);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showPrice();
			}
		});
	}

	/** 充值金额（分）：rb1 50元，rb2 100元 */
	private int totalFee() {
		// Anything but rb2, including no selection where the id is -1, gives 5000.
		return radiogroup.getCheckedRadioButtonId() == R.id.rb2 ? 10000 : 5000;
	}

	private void showPrice() {
		// Integer division of fen by 100: 10000 shows as ￥100 and 5000 as ￥50.
		product_price.setText("￥" + totalFee() / 100);
	}

	@Override
	public void onClick(View v) {
		// The current time in milliseconds serves as the order number.
		String out_trade_no = String.valueOf(System.currentTimeMillis());
		ACache mCache = ACache.get(this);
		// Amount and order number are cached under total_fee and out_trade_no before sendReq.
		mCache.put("total_fee", String.valueOf(totalFee()));
		mCache.put("out_trade_no", out_trade_no);
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		// The order number is what goes into prepayId; only appId and prepayId are filled on the
		// request.
		req.prepayId = out_trade_no;
		api.sendReq(req);
	}

	@Override
	public void backPage() {
		findViewById(R.id.members_pay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
}
