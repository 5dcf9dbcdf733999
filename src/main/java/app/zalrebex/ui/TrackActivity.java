/*
 * Shows the cart rows from DBHelper in a list, totals their price in cents and their points, and
 * submits them as an order. onCreate queries the cursor, binds it to a TrackAdapter and runs
 * sumPrivce to fill the totals. A list tap asks for confirmation, deletes the row and repeats that
 * query-and-sum. The submit button checks the stored balances, then a worker thread sends the
 * order request and a payment request, and handler reports the result on the main thread.
 */
package app.zalrebex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.adapter.TrackAdapter;
import app.zalrebex.db.DBHelper;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.InterfaceCall;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;
import app.zalrebex.xml.XMLPull;

import java.io.InputStream;
import java.math.BigDecimal;

import org.json.JSONObject;

public class TrackActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView track_list;
	private TextView total_price;
	private TextView total_store;
	private ImageView submit_orders;
	/**
	 * This field instance handles deletes from the list and the cart clear in handler; onCreate
	 * opens its own local DBHelper for the first query.
	 */
	final DBHelper helper = new DBHelper(this);
	/**
	 * Shared by the adapter and sumPrivce, and replaced after each delete.
	 */
	Cursor cursor = null;
	// 合计金额（分）
	int sumSdunifiedPrice = 0;
	/**
	 * Points total, the sum of getScore times nuitName over all rows; it is sent as the points
	 * amount when paying by points.
	 */
	int sumSdunifiedStroe = 0;
	/**
	 * Each is a stored balance minus the matching total; a negative value means that balance
	 * cannot cover the cart.
	 */
	int cashLeft;
	int pointsLeft;
	/**
	 * Set by pice_check; decides whether the payment request carries the points total or the cash
	 * total.
	 */
	boolean payByPoints = false;
	private ProgressDialog progressDialog;
	private CheckBox pice_check;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and can touch views for messages sent from the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The 0 sent from several branches here matches no branch of its own.
			if (msg.what == 1) { // 判断标志位
				handler.sendEmptyMessage(0);
			} else if (msg.what == -2) {
				Toast.makeText(TrackActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(0);
			}
			else if (msg.what == 2) { // 判断标志位
				progressDialog.dismiss();
				// msg.obj holds the code from parseReturnCode; only DEAL0000 counts as success,
				// which empties the cart table before opening the order detail screen.
				if(msg.obj.equals("DEAL0000")){
					helper.delAll();
					finish();
					Intent intent = new Intent(TrackActivity.this, OrderDetailActivity.class);
					startActivity(intent);
					Toast.makeText(TrackActivity.this, "订单提交成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(TrackActivity.this, "交易失败", Toast.LENGTH_LONG).show();
				}
				handler.sendEmptyMessage(0);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_layout);
		// 初始化控件
		findView();
		// 调用返回键方法
		backPage();
		// 调用监听方法
		setListener();
		DBHelper helper = new DBHelper(this);
		helper.open();
		// A new cursor starts before its first row, which sumPrivce needs in order to visit every
		// row.
		cursor = helper.query();
		TrackAdapter adapter = new TrackAdapter(this,
				cursor);
		// 绑定数据
		track_list.setAdapter(adapter);

		sumPrivce();
		helper.close();

	}

	public void findView() {
		pice_check = (CheckBox) findViewById(R.id.pice_check);
		track_list = (ListView) findViewById(R.id.track_list);
		total_price = (TextView) findViewById(R.id.total_price);
		total_store = (TextView) findViewById(R.id.total_stroe);
		submit_orders = (ImageView) findViewById(R.id.submit_orders);
	}

	public void setListener() {
		submit_orders.setOnClickListener(this);
		track_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// id is the row id the adapter reports for the tapped item, used as the key to
				// delete.
				final long temp = id;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TrackActivity.this);
				builder.setMessage("真的要删除吗？").setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								helper.delecte((int) temp);
								// A fresh cursor is needed because sumPrivce has already moved the
								// old one past its last row.
								cursor.close();
								cursor = helper.query();
								// Totals are reset because sumPrivce only adds to them; without
								// this the remaining rows would be added on top of the old sum.
								sumSdunifiedPrice = 0;
								sumSdunifiedStroe = 0;
								sumPrivce();
								TrackAdapter adapter = new TrackAdapter(
										TrackActivity.this, cursor);
								track_list.setAdapter(adapter);

							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog ad = builder.create();
				ad.show();

			}
		});
		pice_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked selects points payment; each branch refreshes one remaining balance, and
				// a missing stored balance yields "", which makes Integer.valueOf throw
				// NumberFormatException.
				if (isChecked == true) {
					String pri = (String) SPUtils.get(TrackActivity.this,
							"cashBalance", "");
					cashLeft = Integer.valueOf(pri) - sumSdunifiedPrice;
					payByPoints = true;
				} else {
					String pri = (String) SPUtils.get(TrackActivity.this,
							"pointBalance", "");
					pointsLeft = Integer.valueOf(pri) - sumSdunifiedStroe;
					payByPoints = false;
				}

			}
		});

	}

	public void sumPrivce() {
		// Walks from the cursor's current position to its end, so it must get an unread cursor.
		// Price is rounded to whole cents per unit before multiplying: price 12.5 with nuitName 3
		// adds 1250 * 3 = 3750.
		while (cursor.moveToNext()) {

			float sdunifiedPrice = cursor.getFloat(cursor
					.getColumnIndex("sdUnifiedPrice"));
			int sdunifiedStrore = cursor
					.getInt(cursor.getColumnIndex("getScore"));
			int nuitname = cursor.getInt(cursor.getColumnIndex("nuitName"));

			sumSdunifiedPrice += Math.round(sdunifiedPrice * 100) * nuitname;
			sumSdunifiedStroe += (sdunifiedStrore * nuitname);
		}
		// Scale 2 turns cents back into yuan: 3750 becomes 37.50, stripped to "37.5" and shown as
		// ￥37.5.
		total_price.setText("￥" + BigDecimal.valueOf(sumSdunifiedPrice, 2).stripTrailingZeros().toPlainString());
		total_store.setText(sumSdunifiedStroe + "积分");
	}

	// 返回按钮实现
	public void backPage() {
		Button back_rech = (Button) findViewById(R.id.back_track);
		back_rech.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_orders:

			progressDialog = new ProgressDialog(TrackActivity.this);
			progressDialog.setMessage("正在交易，请稍后...");
			progressDialog.show();
			String pri = (String) SPUtils.get(TrackActivity.this,
					"cashBalance", "");
			// Both balances are recomputed here whatever the checkbox state, so the check below
			// uses the current totals.
			cashLeft = Integer.valueOf(pri) - sumSdunifiedPrice;

			pri = (String) SPUtils.get(TrackActivity.this, "pointBalance", "");
			pointsLeft = Integer.valueOf(pri) - sumSdunifiedStroe;
			// The order goes ahead unless both balances fall short: cashLeft -100 with pointsLeft
			// 20 still submits.
			if (cashLeft < 0 && pointsLeft < 0) {
				progressDialog.dismiss();
				Toast.makeText(TrackActivity.this, "余额不足", Toast.LENGTH_LONG).show();
			} else {

				new Thread() {

					public void run() {
						Message msg = new Message();

						try {
							XMLPull xml = new XMLPull(TrackActivity.this);
							String s = xml.pullXMLCreate();
							InterfaceCall it = InterfaceCall.getInstance();
							String str = it.call(s);
							msg.what = 1;
							// 下订单
							if (parseOrderNum(str) != null) {

								InputStream inStream = getClass().getClassLoader()
										.getResourceAsStream("ord.xml");
								String card = (String) SPUtils.get(
										TrackActivity.this, "cardNo", "");
								String psw = SPUtil.getInstance(
										TrackActivity.this).getString("password", "");
								
								int isAddintegral=0;
								int point =0;
								int amount = sumSdunifiedPrice;
								// Points payment sends code 2 with the points total and a zero
								// amount; cash payment sends code 3 with the cent total and zero
								// points.
								if(payByPoints==true){
									 isAddintegral = 2;
									 point = sumSdunifiedStroe;
									 amount = 0;
								}else{
									 isAddintegral = 3;
									 point = 0;
									 
								}
								
								// The order number is parsed again from the first reply and links
								// this payment request to that order.
								String response = UserServiceHelper.getOrd(
										inStream, card, "0521436587105727",
										psw,
										String.valueOf(amount),String.valueOf(point),
										String.valueOf(isAddintegral),
										"ZZFF", "AM00001", "1",
										parseOrderNum(str));

								msg.what = 2;

								msg.obj = parseReturnCode(response);

								// The empty message is queued before msg, so handler receives 0
								// first and then the payment result.
								handler.sendEmptyMessage(0);

							}
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
							// The error is shown through runOnUiThread instead of handler, which
							// closes the progress dialog and asks the user to retry.
							msg.what = -2;
							// 界面操作需在主线程执行
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(TrackActivity.this, "交易失败，请稍后重试",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}.start();
			}
			break;
		}
	}

	/**
	 * Logs RspMessage.Head and returns Body.orderNum. JSONObject throws JSONException when any of
	 * these keys is missing, and the worker's catch then handles it.
	 */
	private String parseOrderNum(String path) throws Exception {
		// 因为JSon字符串如果最外层不是用[]包起来的话，它就不是一个数组而是一个对象。
		JSONObject rspMessage = new JSONObject(path)
				.getJSONObject("RspMessage");
		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");
		Log.e("track", returnCode + "------" + returnMessage);
		JSONObject body = rspMessage.getJSONObject("Body");

		String isSuccess = body.getString("isSuccess");
		String orderNum = body.getString("orderNum");
		return orderNum;
	}

	/**
	 * Follows the same path as parseOrderNum but returns Head.returnCode, which handler compares
	 * with DEAL0000.
	 */
	private String parseReturnCode(String path) throws Exception {
		// 因为JSon字符串如果最外层不是用[]包起来的话，它就不是一个数组而是一个对象。
		JSONObject rspMessage = new JSONObject(path)
				.getJSONObject("RspMessage");
		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");
		Log.e("track", returnCode + "------" + returnMessage);
		JSONObject body = rspMessage.getJSONObject("Body");

		return returnCode;
	}

}
