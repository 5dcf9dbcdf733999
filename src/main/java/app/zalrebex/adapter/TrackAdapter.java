/*
 * Shows cursor rows as product items: name, "￥" price, score with "/积分", a count prefixed with
 * "X", and an image loaded from the row's saveDir through the Universal Image Loader singleton.
 * getView moves the shared cursor to the row's position before reading, and getItemId moves it
 * too. When the cursor has no rows, the bind clears the texts and image and shows a shopping
 * prompt toast.
 */
package app.zalrebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TrackAdapter extends BaseAdapter{	
	private Context context = null;
	private LayoutInflater inflater;
	private Cursor cursor;

	public TrackAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is read from the cursor each time, so the cursor must stay open while the list
		// is shown.
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not row data; getItemId is what gives the row's _id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The row's _id, which TrackActivity deletes by.
		cursor.moveToPosition(position);
		// getItemId also moves the shared cursor, so getView repositions it before every read.
		return cursor.getLong(cursor.getColumnIndex("_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.track_list_item, null);
			// 取每一项
			holder = new ViewHolder();
			holder.product_price = (TextView) convertView
					.findViewById(R.id.track_price);
			holder.product_score = (TextView) convertView
					.findViewById(R.id.track_getScore);
			holder.product_name = (TextView) convertView
					.findViewById(R.id.track_name);
			holder.andSubView = (TextView) convertView
					.findViewById(R.id.andSubView_linear);
			holder.product_image = (ImageView) convertView
					.findViewById(R.id.track_img);
			/* 设置tag */
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// moveToFirst is true only if there is at least one row; moveToPosition then picks this
		// row.
		if (cursor.moveToFirst()) {
			cursor.moveToPosition(position);
			String proname = cursor.getString(cursor
					.getColumnIndex("proName"));
			float price  = cursor.getFloat(cursor
					.getColumnIndex("sdUnifiedPrice"));
			// nuitName is read as an int, so a stored 3 shows as "X3".
			int nuitname  = cursor.getInt(cursor
					.getColumnIndex("nuitName"));
			String image_path  = cursor.getString(cursor
			.getColumnIndex("saveDir"));
			String getScore = cursor.getString(cursor
					.getColumnIndex("getScore"));			
			holder.product_name.setText(proname);
			// The float is joined as text, so 12.5 shows as "￥12.5".
			holder.product_price.setText("￥" +price);
			holder.product_score.setText(getScore+"/积分");
			holder.andSubView.setText("X" +nuitname); 
			ImageLoader imageLoader = ImageLoader.getInstance();
			// init runs on every bound row, which makes sure the singleton is configured before
			// displayImage is first used.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			// 第二个参数即为要显示图片的控件
			imageLoader.displayImage(image_path, holder.product_image);
		} else {
			holder.product_name.setText("");
			holder.product_price.setText("");
			holder.product_score.setText("");
			holder.andSubView.setText("");

			// An empty URI clears the image slot for this row.
			ImageLoader.getInstance().displayImage("", holder.product_image);
			Toast.makeText(context, "去商城购物",Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}
	/**
	 * ViewHolder,每一个存储View的模型
	 */
	class ViewHolder {
		public TextView product_name;
		public TextView product_price;
		public TextView product_score;
		public TextView andSubView;
		public ImageView product_image;
	}
	
	
}
