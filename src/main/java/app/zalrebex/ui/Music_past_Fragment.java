/*
 * Loads past request periods on a background thread and parses the JSON answer into maps of
 * autoName and autoTime. The handler gets the list on the main thread, sorts it newest first and
 * shows each autoName. Tapping an entry restarts MusicActivity with its autoTime and asks the host
 * to bring the lssue tab forward. The list field is shared by the handler, the sort and the click
 * handler, and the adapter holds that same list object.
 */
package app.zalrebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.bean.Head;
import app.zalrebex.util.IBtnCallListener;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;
import java.text.ParseException;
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

/*
 * 往期点播列表音乐
 */

public class Music_past_Fragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "Music_past_Fragment";

	// 定义委托类型的变量
	private IBtnCallListener btnCallListener;
	/**
	 * getJSON sets this on the worker thread and the handler reads it on failure. It can hold the
	 * head of an answer whose body failed to parse.
	 */
	private Head newHead = null;
	
	List<HashMap<String, Object>> list =null;
	
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that builds the
	 * fragment, normally the main thread, where the list view may be touched.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获取数据 成功后刷新ListView
			// An answer that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			// what 1 carries the parsed list. A failed load leaves what at its default 0 and falls
			// to the last branch, which shows the server's return message if the head was parsed.
			if (msg.what == 1) {
				list = (List<HashMap<String, Object>>) msg.obj;
				// Sorting in place before the adapter is built keeps the list indices equal to the
				// row positions that onItemClick uses.
				sortByDate();
				musicAdapter = new MusicAdapter(getActivity(), list);
				past_list.setAdapter(musicAdapter);
			} else if(msg.what == 2){
				Toast.makeText(getActivity(), "获取数据成功", Toast.LENGTH_SHORT).show();
			}else {
				String log = newHead != null ? newHead.getReturnMessage() : "获取数据失败";
				Toast.makeText(getActivity(), log, Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	
	// 按autoTime（年月）从新到旧排序
	public void sortByDate(){
		
		// Sorts newest first. For lhs "2015-03" and rhs "2015-05", time2 is after time, so a
		// positive value is returned and "2015-05" moves ahead.
		Collections.sort(list, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> lhs,
					Map<String, Object> rhs) {
				
					String da = lhs.get("autoTime").toString();
					String dat= rhs.get("autoTime").toString();

					// Only the year-month prefix is read; parse(String) ignores any text after the
					// pattern.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

					// A value that does not parse counts as January 1970.
					Date time = new Date(0);
					Date time2 = new Date(0);
					try {
						time = dateFormat.parse(da);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						time2= dateFormat.parse(dat);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The arguments are swapped so later months come first. Equal months return 0
					// and keep their order, because Collections.sort is stable.
					return time2.compareTo(time);
				
			}
			
		});
	}
	
	
	private MusicAdapter musicAdapter;
	private ListView past_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.music_past_fragment, null);

		initView(view);
		// initData returns at once; the list appears later, when the handler receives the result.
		initData();
		// 设置监听
		setLister();

		return view;
	}

	private void initView(View view) {
		past_list = (ListView) view.findViewById(R.id.past_music_list);

	}

	private void setLister() {
		past_list.setOnItemClickListener(this);
	}

	private void initData() {
		

			new Thread() {
				@Override
				public void run() {
					
					Message msg = new Message();
					try {
						// Reads a bundled getMusic.xml from the class loader's resources; the
						// string UserServiceHelper returns is then parsed as JSON.
						InputStream inStream = this.getClass().getClassLoader()
								.getResourceAsStream("getMusic.xml");
						String past_music = UserServiceHelper
								.getMusicName(inStream);
						msg.obj =getJSON(past_music);
						// what is set only after parsing succeeds, so any exception still sends a
						// message, with what 0.
						msg.what =1;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					handler.sendMessage(msg);

				}
			}.start();

		}

	// 解析json数据，返回往期点播列表
	private List<HashMap<String, Object>> getJSON(String path) throws Exception {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Expected shape: RspMessage holds Head, with returnCode and returnMessage, and Body,
		// whose autoList holds an array under a fixed key. A missing part throws out to initData.
		JSONObject jsonAll = new JSONObject(path);
		JSONObject rspMessage = jsonAll.getJSONObject("RspMessage");
		JSONObject jsonHead = rspMessage.getJSONObject("Head");

		String returnCode = jsonHead.getString("returnCode"); // 状态码
		String returnMessage = jsonHead.getString("returnMessage");
		// Stored before the body is read, so a failure message can still be shown.
		newHead = new Head(returnCode, returnMessage);
		Log.e(TAG, returnCode + "------" + returnMessage);

		// 解析一组对象
		JSONObject obj = rspMessage.getJSONObject("Body");
		JSONObject body = obj.getJSONObject("autoList"); // 取出key
		JSONArray jsonMessage = body
				.getJSONArray("com.qthd.deal.server.client.vo.AutoVO");

		// An entry without autoName or autoTime is skipped and the rest are kept.
		for (int i = 0; i < jsonMessage.length(); i++) {
			try {
				JSONObject jsonObjects = jsonMessage.getJSONObject(i);
				String autoName = jsonObjects.getString("autoName");
				String autoTime = jsonObjects.getString("autoTime");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("autoName",autoName);
				map.put("autoTime", autoTime);
				list.add(map);
			} catch (Exception e) {

			}
		}
		
		return list;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter's getItemId returns the position, so id is the row index into the sorted
		// list.
		int temp = (int) id;
		String autoTime = (String) list.get(temp).get("autoTime");
		Intent intent = new Intent(getActivity(), MusicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("autoTime", autoTime);
		intent.putExtras(bundle);
		// The same relaunch as in the collect list, but only autoTime is passed, so MusicActivity
		// gives the lssue fragment an autoTime argument.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.go_in, R.anim.go_out);
		// 调用委托对象的方法，传递数据
		btnCallListener.transferMsg();

	}

	

	// 附加的方法
	@Override
	public void onAttach(Activity activity) {
		// 初始化委托对象
		btnCallListener = (IBtnCallListener) activity;

		super.onAttach(activity);
	}

	public void transferMsg() {
		Log.e("由Activity中传送来的消息", "由Activity中传送来的消息");
		System.out.println("由Activity中传送来的消息");

	}

	public void addFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added without a tag, so MusicActivity's tag lookups do not find this fragment after
		// recreation.
		ft.add(R.id.music_show, fragment);
		ft.commit();
	}

	// 往期点播适配器
	class MusicAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;
		private LayoutInflater mInflater;
		private Context mContext;

		public MusicAdapter(Context context, List<HashMap<String, Object>> list) {
			mContext = context;
			this.list = list;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its holder in its tag, so its views are not looked up
			// again.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.music_past_list_item,
						null);

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.wangqi);

				convertView.setTag(viewHolder);
			}

			viewHolder.name.setText((String) list.get(position).get("autoName"));

			return convertView;
		}
	}

	class ViewHolder {
		RelativeLayout layout;
		ImageView icon;
		TextView name;
	}

}
