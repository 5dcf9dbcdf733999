/*
 * Shows the stored card's recharge records, newest first. initData fetches them on a worker thread
 * by filling the getCardLs.xml template with the saved card number through UserServiceHelper, and
 * parseCardLs turns the JSON reply into one string map per record. The reply reaches the handler
 * on the main thread. On the first list it sorts the records with sortByDate and binds them
 * through RechargeAdapter; a failed request shows a toast instead.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.adapter.RechargeAdapter;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class RechargeActivity extends BaseActivity {

	protected static final String TAG = "RechargeActivity";

	private ListView recharge_listview;

	private RechargeAdapter rechargeAdapter;
	private TextView textView;

	/**
	 * Stays null until the first list arrives; the handler relies on that to bind only the first
	 * list and just reveals the text view on any later one.
	 */
	List<HashMap<String, Object>> re_list = null;

	/**
	 * Created with the activity on the main thread using the default constructor, so handleMessage
	 * runs there and may touch the views the worker thread must not.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (re_list == null) {
					textView.setVisibility(View.GONE);
					// The worker sends a List of HashMap<String, String>; the cast succeeds
					// because generic types are erased, and every value read back is a String.
					re_list = (List<HashMap<String, Object>>) msg.obj;
					sortByDate();
					rechargeAdapter = new RechargeAdapter(RechargeActivity.this, re_list);
					recharge_listview.setAdapter(rechargeAdapter);
					handler.sendEmptyMessage(0);

				} else {
					textView.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == -2) {
				Toast.makeText(RechargeActivity.this, "获取记录失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_layout);
		backPage();
		findView();
		setListener();
		initData();
	}

	public void findView() {
		recharge_listview = (ListView) findViewById(R.id.recharge_listview);
		textView = (TextView) findViewById(R.id.recharge_text);

	}

	public void setListener() {
	
	}

	/**
	 * Runs the request off the main thread and then sends one message: what 1 with the parsed
	 * list, or -2 with the exception, which the handler turns into a toast.
	 */
	private void initData() {
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					String cardno = (String) SPUtils.get(RechargeActivity.this, "cardNo", "");
					InputStream inStream = this.getClass().getClassLoader()
							.getResourceAsStream("getCardLs.xml");
					String product = UserServiceHelper.getCarNO(inStream, cardno);
					Log.e("SSS",product);
					msg.what = 1;
					msg.obj = parseCardLs(product);

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				handler.sendMessage(msg);

			};
		}.start();

	}

	/**
	 * 排序
	 */
	public void sortByDate() {

		// Sorts re_list in place before the adapter is built, so the adapter gets the ordered
		// list; every map from parseCardLs has a content key.
		Collections.sort(re_list, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				String da = lhs.get("content").toString();
				String dat = rhs.get("content").toString();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Parsing from ParsePosition(0) returns null instead of throwing on a bad string
				// and ignores text after the date, so a value with a trailing time still gives its
				// day.
				Date time = dateFormat.parse(da, new ParsePosition(0));
				Date time2 = dateFormat.parse(dat, new ParsePosition(0));
				// newest date first; equal dates compare as 0, and a date that does not parse goes last
				return time == null || time2 == null ? Boolean.compare(time == null, time2 == null) : time2.compareTo(time);
			}
		});
	}

	/**
	 * The argument is parsed as JSON and walked through RspMessage, Head, Body, cardLs and the
	 * record array; a missing level throws, which initData reports as -2. Each record has its own
	 * try block, so one lacking any field, including billsDate's class, is left out with a toast
	 * while the rest are kept.
	 */
	private List<HashMap<String, String>> parseCardLs(String path) throws Exception {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	
		JSONObject jo = new JSONObject(path);

		JSONObject rspMessage = jo.getJSONObject("RspMessage");

		JSONObject head = rspMessage.getJSONObject("Head");
		String returnCode = head.getString("returnCode");
		String returnMessage = head.getString("returnMessage");
		Log.e(TAG, returnCode + "------" + returnMessage);

		JSONObject body = rspMessage.getJSONObject("Body");

		JSONObject cardLs = body.getJSONObject("cardLs");

		JSONArray cardL = cardLs.getJSONArray("com.qthd.deal.server.client.vo.CardLs");

		for (int i = 0; i < cardL.length(); i++) {

			try {
				JSONObject card = cardL.getJSONObject(i);

				JSONObject billsDate = card.getJSONObject("billsDate");

				String content = billsDate.getString("content");
				billsDate.getString("class");
				String billsAmount = card.getString("billsAmount");
				String billsType = card.getString("billsType");
				String cardType = card.getString("cardType");
				String amCode = card.getString("amCode");
				String snNo = card.getString("snNo");


				HashMap<String, String> map = new HashMap<String, String>();

				map.put("content", content);
				map.put("billsAmount", billsAmount);
				map.put("billsType", billsType);
				map.put("cardType", cardType);
				map.put("amCode", amCode);
				map.put("snNo", snNo);

				list.add(map);

			} catch (Exception e) {
				e.printStackTrace();
				// This runs on initData's worker thread, so the toast is posted to the main
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "显示失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

		}
		return list;
	}

	public void backPage() {
		ImageView back = (ImageView) findViewById(R.id.recharge_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
}
