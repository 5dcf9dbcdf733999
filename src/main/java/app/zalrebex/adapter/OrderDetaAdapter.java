/*
 * Shows a list of order maps, one row per entry: "orderNum", "linkAddr", product details from
 * "orderDetails", and the date part of "addDate". orderDetails may be a single JSONObject or a
 * JSONArray of them, and each case fills proCount, salePrice and proName. Detail and time texts
 * are cleared before they are filled, so a reused row never keeps another order's values.
 */
package app.zalrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalrebex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetaAdapter extends BaseAdapter {
	private Context context=null;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list; 	
	
	public OrderDetaAdapter(Context context, List<Map<String, Object>> list) {
		this.context= context;
		// The caller's list is kept by reference, not copied, so its later contents are what
		// getView and getCount read.
		this.list= list;				
		inflater=LayoutInflater.from(context);
	}	
	
	@Override
	public int getCount() {
		// A null list gives an empty adapter instead of failing here.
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
 		final ViewHolder holder;
		
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.order_list_item, null);			
			//取每一项   
			holder=new ViewHolder();
			holder.order_batchnum=(TextView) convertView.findViewById(R.id.order_batchnum);
			holder.order_time=(TextView) convertView.findViewById(R.id.order_time);
			holder.order_address=(TextView) convertView.findViewById(R.id.order_address);
			
			holder.order_proCount=(TextView) convertView.findViewById(R.id.order_proCount);
			holder.order_salePrice=(TextView) convertView.findViewById(R.id.order_salePrice);			
			holder.order_proName=(TextView) convertView.findViewById(R.id.order_proName);
			
			convertView.setTag(holder);	
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = list.get(position);

		// String.valueOf turns a missing key into the text "null" rather than failing.
		holder.order_batchnum.setText(String.valueOf(map.get("orderNum")));
		holder.order_address.setText(String.valueOf(map.get("linkAddr")));
		// Cleared first so that an order with missing or bad details shows blanks rather than the
		// details of the reused row.
		holder.order_proCount.setText("");
		holder.order_salePrice.setText("");
		holder.order_proName.setText("");
		Object objectdetails=map.get("orderDetails");
		// A single JSONObject fills the three detail texts directly. A missing key throws, and any
		// texts already set stay as they are.
		if (objectdetails instanceof JSONObject) {
			try {
				JSONObject object=(JSONObject) objectdetails;
				holder.order_proCount.setText(object.getString("proCount"));
				holder.order_salePrice.setText(object.getString("salePrice"));			
				holder.order_proName.setText(object.getString("proName"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {	
			try {
				// Any other value fails the cast or length(). That is caught, and the detail views
				// stay empty.
				JSONArray array=(JSONArray) objectdetails;	
				int ArrayLength=array.length();
				// Each pass overwrites the same three views, so only the last element's values
				// remain. An empty array leaves them blank.
				for (int i = 0; i < ArrayLength; i++) {
					JSONObject object = (JSONObject)array.get(i);
					holder.order_proCount.setText(object.getString("proCount"));
					holder.order_salePrice.setText(object.getString("salePrice"));			
					holder.order_proName.setText(object.getString("proName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	   
		// If the date fails to parse, the time stays empty. A valid value is cut to its
		// year-month-day part.
		holder.order_time.setText("");
		// A missing addDate becomes the text "null", which fails to parse and leaves the time
		// empty.
		String con=String.valueOf(map.get("addDate"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date con_date = sdf.parse(con);
			holder.order_time.setText(sdf.format(con_date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder{
		public TextView order_batchnum;
		public TextView order_time;
		public TextView order_address;
		
		public TextView order_proCount;
		public TextView order_salePrice;
		public TextView order_proName;
			
	}
}
