/*
 * Lists only the entries whose "billsType" value is the String "1". For each of these it shows
 * amCode, a type label and amount chosen by "cardType", and the year-month-day part of "content".
 * The constructor builds the filtered copy. getView reads from that copy and, on a reused view,
 * blanks all four texts first with resetViewHolder.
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

public class IntegAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> list; 	
		
	public IntegAdapter(Context context,List<HashMap<String, Object>> list){
		this.context=context;
		// A new list is filled, so later changes to the caller's list are not seen. The input must
		// not be null, and an entry whose billsType is not exactly the String "1" is dropped.
		this.list=new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : list) {
			if ("1".equals(map.get("billsType"))) {
				this.list.add(map);
			}
		}
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// After the constructor, list is never null, so this is the filtered size.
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
	public View getView(int position, View conver, ViewGroup parent) {
		//定义一个模型   
		final ViewHolder viewHolder;
		
		if (conver==null) {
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
			// Clears a reused row, so a field left unset below shows blank instead of the previous
			// row's text.
			resetViewHolder(viewHolder);
		}
		//0订单 1积分 2现金
		int billsType=Integer.valueOf((String)list.get(position).get("billsType"));
		if(billsType==1){
			viewHolder.amCode_text.setText((CharSequence)list.get(position).get("amCode"));	
			int cardType=Integer.valueOf((String)list.get(position).get("cardType"));
			int billsAmount=Integer.valueOf((String)list.get(position).get("billsAmount"));
			// billsAmount is in hundredths: "-1250" gives -1250/100f = -12.5, and cardType 1 shows
			// Math.abs, that is "12.5".
			float amount=billsAmount/100f;
			//0 余额 1 现金  2积分 
			if(cardType==1){
				viewHolder.number_text.setText("现金");
				viewHolder.billsAmount_text.setText(""+Math.abs(amount));
			} else if(cardType==2){
				viewHolder.number_text.setText("积分");		
				viewHolder.billsAmount_text.setText((CharSequence)list.get(position).get("billsAmount"));
			}
			String con=(String)list.get(position).get("content");
			// parse reads a leading yyyy-MM-dd and ignores anything after it, and format prints
			// only that date part. A null or unparseable content is caught, and the time text
			// stays empty.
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
	 * Setting null text empties each TextView, so on reuse fields that this row does not set show
	 * nothing.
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
