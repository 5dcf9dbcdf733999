/*
 * Lists only the entries whose "billsType" is the String "2" in the integ_list_item layout. For
 * each one it shows amCode, a type label and amount chosen by "cardType", and the year-month-day
 * part of "content". The constructor filters into re_list, and getView binds from it, clearing a
 * reused view's texts first.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> re_list; 	
		
	public RechargeAdapter(Context context,List<HashMap<String, Object>> list){
		this.context=context;
		// A filtered copy is built, so entries whose billsType is not exactly the String "2" never
		// reach getView. The list passed in must not be null.
		this.re_list=new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : list) {
			if ("2".equals(map.get("billsType"))) {
				this.re_list.add(map);
			}
		}
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// re_list is always set by the constructor, so this is the filtered size.
		return re_list != null ? re_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return re_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conver, ViewGroup parent) {
		//定义一个模型   
		final ViewHolder viewHolder;
		
		if (conver==null) {
			// Uses the same layout and view ids as the points list, so both adapters fill
			// identical rows.
			conver=inflater.inflate(R.layout.integ_list_item, null);
			
			//取每一项   
			viewHolder = new ViewHolder();
			viewHolder.number_text = (TextView) conver.findViewById(R.id.number_text);
			viewHolder.amCode_text = (TextView) conver.findViewById(R.id.amCode_text);
			viewHolder.billsAmount_text = (TextView) conver.findViewById(R.id.billsAmount_text);
			viewHolder.content_text = (TextView) conver.findViewById(R.id.content_text);

			conver.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) conver.getTag();
			// Needed because a field left unset below would keep the previous row's text.
			resetViewHolder(viewHolder);//复用时清空旧内容
		}
		//0订单 1积分 2现金
		int billsType=Integer.valueOf((String)re_list.get(position).get("billsType"));
		if(billsType==2){
			viewHolder.amCode_text.setText((CharSequence)re_list.get(position).get("amCode"));	
			int cardType=Integer.valueOf((String)re_list.get(position).get("cardType"));
			int billsAmount=Integer.valueOf((String)re_list.get(position).get("billsAmount"));
			// billsAmount is in hundredths: "500" gives 5.0, shown as "5.0" for cardType 1.
			float amount=billsAmount/100f;
			//0 余额 1 现金  2积分 
			if(cardType==1){
				viewHolder.number_text.setText("现金");
				viewHolder.billsAmount_text.setText(""+Math.abs(amount));
			} else if(cardType==2){
				viewHolder.number_text.setText("积分");		
				viewHolder.billsAmount_text.setText((CharSequence)re_list.get(position).get("billsAmount"));
			}
			String con=(String)re_list.get(position).get("content");
			// Parsing reads only a leading yyyy-MM-dd, so formatting drops any time part. A
			// failure is caught and leaves the date empty.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date con_date = sdf.parse(con);
				viewHolder.content_text.setText(sdf.format(con_date));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return conver;
	}

	/**
	 * Null text empties each view, so a reused row shows no leftover values.
	 */
	private void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.amCode_text.setText(null);  
	    viewHolder.number_text.setText(null);  
	    viewHolder.billsAmount_text.setText(null);  
	    viewHolder.content_text.setText(null); 
    }
	class ViewHolder {
		public TextView amCode_text;//序号
		public TextView number_text;//类型
		public TextView billsAmount_text;//金额
		public TextView content_text;//时间
	}
}
