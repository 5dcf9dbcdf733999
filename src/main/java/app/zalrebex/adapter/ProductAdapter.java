/*
 * Binds a list of string maps to grid cells. Each cell shows the map's proName as text and loads
 * the image at its saveDir through the Universal Image Loader singleton. The public constructor
 * fixes the coffee_gridview_item layout and its two view ids. The protected one lets a subclass
 * such as CoffeetAdapter supply its own layout, image view id and name view id, which getView then
 * looks up in every cell.
 */
package app.zalrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalrebex.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;

/**
 * 咖啡商品格子：显示 proName 和 saveDir 的图片
 */
public class ProductAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, String>> list;
	/**
	 * Fixed at construction. The layout must contain an ImageView with imageId and a TextView with
	 * nameId, because getView looks both up in each cell.
	 */
	private int layout, imageId, nameId;

	public ProductAdapter(Context context, List<HashMap<String, String>> list) {
		this(context, list, R.layout.coffee_gridview_item, R.id.product_image, R.id.product_name);
	}

	/**
	 * Protected so that only subclasses can swap the layout; the inflater is created once here and
	 * reused for every cell.
	 */
	protected ProductAdapter(Context context, List<HashMap<String, String>> list, int layout,
			int imageId, int nameId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.imageId = imageId;
		this.nameId = nameId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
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
		if (convertView == null) {
			// A recycled convertView is reused as it is; the name is rebound below on every call,
			// so a reused cell shows the new row's text.
			convertView = inflater.inflate(layout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(imageId);
		TextView name = (TextView) convertView.findViewById(nameId);
		// A map without proName sets null text, which the TextView shows as empty.
		name.setText(list.get(position).get("proName"));
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.displayImage(list.get(position).get("saveDir"), image);
		return convertView;
	}
}
