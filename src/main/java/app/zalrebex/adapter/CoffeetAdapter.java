/*
 * Grid adapter for the 周边 goods. It keeps all of ProductAdapter's binding and only swaps in the
 * coffee_gridview_ite layout with its product_imag and product_nam views.
 */
package app.zalrebex.adapter;

import android.content.Context;

import app.zalrebex.R;

import java.util.HashMap;
import java.util.List;

/**
 * 周边商品格子：与 ProductAdapter 相同，使用 coffee_gridview_ite 布局
 */
public class CoffeetAdapter extends ProductAdapter {

	public CoffeetAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, R.layout.coffee_gridview_ite, R.id.product_imag, R.id.product_nam);
	}
}
