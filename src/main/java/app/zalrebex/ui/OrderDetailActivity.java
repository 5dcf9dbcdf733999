/*
 * Lists the member's orders. onCreate wires the views and the back button. A worker thread then
 * reads cardNo from SPUtils, requests orders with the getOrders.xml template, and flattens the
 * JSON reply into one map per order. The list travels in msg.obj to the main-thread handler. The
 * handler sets an OrderDetaAdapter on the list, or toasts a failure when what was left at 0.
 */
package app.zalrebex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.adapter.OrderDetaAdapter;
import app.zalrebex.ui.base.BaseActivity;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class OrderDetailActivity extends BaseActivity {

	private ListView order_listview;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// msg.obj holds getJSON's list whenever what is 1, because the worker sets both
				// together.
				order_listview.setAdapter(new OrderDetaAdapter(OrderDetailActivity.this,
						(List<Map<String, Object>>) msg.obj));
			} else {
				Toast.makeText(OrderDetailActivity.this, "获取订单失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		findView();
		setListener();
		backPage();
		// initData runs last, after findView, so order_listview is assigned before the handler can
		// touch it.
		initData();
	}

	@Override
	public void findView() {
		order_listview = (ListView) findViewById(R.id.order_listview);
	}

	@Override
	public void setListener() {
	}

	private void initData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// A card number that was never stored is sent as an empty string.
					String cardNo = (String) SPUtils.get(OrderDetailActivity.this, "cardNo", "");
					String orders = UserServiceHelper.getCarNO(getClass().getClassLoader()
							.getResourceAsStream("getOrders.xml"), cardNo);
					// obj is assigned before what, so a throw while parsing leaves what at 0 and
					// the handler shows the failure toast.
					msg.obj = getJSON(orders);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private List<Map<String, Object>> getJSON(String path) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONObject body = new JSONObject(path).getJSONObject("RspMessage").getJSONObject("Body");
		// The order list sits under that long key inside orders. If the value there is not a JSON
		// array, getJSONArray throws and the whole fetch counts as failed.
		JSONArray orders = body.getJSONObject("orders")
				.getJSONArray("com.qthd.deal.server.client.vo.OrderHead");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderNum", order.getString("orderNum"));
			map.put("linkAddr", order.getString("linkAddr"));
			map.put("addDate", order.getString("addDate"));
			// Each order's details stay a raw JSONArray for OrderDetaAdapter to read.
			map.put("orderDetails", order.getJSONObject("orderDetails")
					.getJSONArray("com.qthd.deal.server.client.vo.OrderDetail"));
			list.add(map);
		}
		return list;
	}

	@Override
	public void backPage() {
		findViewById(R.id.order_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
}
