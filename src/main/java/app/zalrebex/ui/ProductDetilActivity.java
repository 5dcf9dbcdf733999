/*
 * Shows one product from the launching intent's extras and adds it to the cart. The extras supply
 * name, price, points and image. A minus, count and plus row adjusts num. The shop button writes
 * those extras plus num into DBHelper's table, and go_init opens TrackActivity.
 */
package app.zalrebex.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalrebex.R;
import app.zalrebex.db.DBHelper;
import app.zalrebex.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 商品详情：选数量，加入购物车
 */
public class ProductDetilActivity extends BaseActivity implements View.OnClickListener {

	private ImageView im, shop, go_init;
	private TextView mingc, jiag, jifen, num_text;
	private View num_less, num_add;
	private Bundle bundle;
	/**
	 * Quantity chosen on screen; it starts at 1 and the minus button keeps it at 1 or more.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetil_layout);
		// getExtras returns null when the intent has no extras, and onCreate reads strings from it
		// straight away, so the launcher must pass them.
		bundle = getIntent().getExtras();
		findView();
		setListener();
		backPage();
		mingc.setText(bundle.getString("proName"));
		jiag.setText("￥" + bundle.getString("sdUnifiedPrice"));
		// A missing getScore extra prints as null积分, because the string is concatenated.
		jifen.setText(bundle.getString("getScore") + "积分");
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(bundle.getString("saveDir"), im);
	}

	@Override
	public void findView() {
		im = (ImageView) findViewById(R.id.im);
		mingc = (TextView) findViewById(R.id.mingc);
		jiag = (TextView) findViewById(R.id.jiag);
		jifen = (TextView) findViewById(R.id.jifen);
		shop = (ImageView) findViewById(R.id.shop);
		go_init = (ImageView) findViewById(R.id.go_init);
		// 数量选择：减、数量、加
		LinearLayout product_num_linear = (LinearLayout) findViewById(R.id.product_num_linear);
		// The row's children are taken by position, so the layout must keep minus at index 0, the
		// count TextView at 1 and plus at 2.
		num_less = product_num_linear.getChildAt(0);
		num_text = (TextView) product_num_linear.getChildAt(1);
		num_add = product_num_linear.getChildAt(2);
	}

	@Override
	public void setListener() {
		shop.setOnClickListener(this);
		go_init.setOnClickListener(this);
		num_less.setOnClickListener(this);
		num_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == num_less) {
			// Example: at 1, minus gives max(1, 0) = 1, so the count stays 1.
			num = Math.max(1, num - 1);
			num_text.setText(String.valueOf(num));
		} else if (v == num_add) {
			// Plus has no upper bound.
			num++;
			num_text.setText(String.valueOf(num));
		} else if (v == shop) {
			ContentValues values = new ContentValues();
			values.put("productId", bundle.getString("productId"));
			values.put("proName", bundle.getString("proName"));
			values.put("sdUnifiedPrice", bundle.getString("sdUnifiedPrice"));
			values.put("getScore", bundle.getString("getScore"));
			// 购物车的 nuitName 列保存数量
			values.put("nuitName", String.valueOf(num));
			values.put("saveDir", bundle.getString("saveDir"));
			DBHelper helper = new DBHelper(this);
			// Each tap inserts a new row with the current num; nothing here merges it with an
			// earlier row for the same product.
			helper.insert(values);
			helper.close();
			Toast.makeText(this, "已加入购物车", Toast.LENGTH_SHORT).show();
		} else if (v == go_init) {
			openNewActivity(TrackActivity.class);
		}
	}

	@Override
	public void backPage() {
		findViewById(R.id.p_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
}
