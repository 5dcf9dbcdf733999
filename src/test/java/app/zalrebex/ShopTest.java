/*
 * Covers the shop under Robolectric against the base class's server: product grids, product
 * detail, the cart kept in DBHelper, order submission and listing, and brand pages. Cart rows are
 * written directly with item() and addToCart() or through the detail screen. cart() reads the
 * table back as name-x-quantity words, so each test can check what a screen left behind. The
 * payment tests register, recharge the card in cents and then log in before opening TrackActivity,
 * and they check balances through member(MOBILE, PASSWORD). Screens that need a member send a
 * logged-out user to MainActivity with a toast.
 */
package app.zalrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.zalrebex.adapter.OrderDetaAdapter;
import app.zalrebex.db.DBHelper;
import app.zalrebex.ui.CoffeeActivity;
import app.zalrebex.ui.LifeActivity;
import app.zalrebex.ui.MainActivity;
import app.zalrebex.ui.OrderDetailActivity;
import app.zalrebex.ui.TrackActivity;
import app.zalrebex.util.InterfaceCall;
import app.zalrebex.util.UserServiceHelper;
import app.zalrebex.xml.XMLPull;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends VenueTestBase {

	/**
	 * Builds one cart row; the price fills both the cash and the points column, so a total of ￥96
	 * is also 96积分, and nuitName carries the quantity.
	 */
	private static ContentValues item(String productId, String name, String price, String quantity) {
		ContentValues values = new ContentValues();
		values.put("productId", productId);
		values.put("proName", name);
		values.put("sdUnifiedPrice", price);
		values.put("getScore", price);
		values.put("nuitName", quantity);
		values.put("saveDir", "");
		return values;
	}

	private static void addToCart(String productId, String name, String price, String quantity) {
		new DBHelper(RuntimeEnvironment.getApplication()).insert(item(productId, name, price, quantity));
	}

	/**
	 * Lists every cart row as name, x and quantity, separated by spaces; an empty cart gives "".
	 */
	private static String cart() {
		Cursor cursor = new DBHelper(RuntimeEnvironment.getApplication()).query();
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext()) {
			names.append(cursor.getString(cursor.getColumnIndex("proName"))).append('x')
					.append(cursor.getString(cursor.getColumnIndex("nuitName"))).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void shopFillsBothGridsAndSendsTheLoggedOutToMain() {
		CoffeeActivity coffee = Robolectric.setupActivity(CoffeeActivity.class);
		AdapterView<?> coffeeGrid = coffee.findViewById(R.id.coffee_gridview);
		AdapterView<?> workGrid = coffee.findViewById(R.id.work_gridview);
		// Both grids fill from server answers, so wait until each has an adapter before counting.
		waitFor(() -> coffeeGrid.getAdapter() != null && workGrid.getAdapter() != null);
		assertEquals(4, coffeeGrid.getAdapter().getCount());
		assertEquals("美式咖啡", text(coffeeGrid.getAdapter().getView(0, null, coffeeGrid), R.id.product_name));
		assertEquals(4, workGrid.getAdapter().getCount());
		assertEquals("帆布袋", text(workGrid.getAdapter().getView(0, null, workGrid), R.id.product_nam));
		assertEquals(View.GONE, coffee.findViewById(R.id.loading_2).getVisibility());

		// A logged-out tap must not open the product; it shows a toast and starts MainActivity
		// instead.
		tap(workGrid, 0);
		assertEquals("请先注册或登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), started());
	}

	@Test
	public void productDetailPutsTheChosenQuantityInTheCart() throws Exception {
		registerAndLogin();
		CoffeeActivity coffee = Robolectric.setupActivity(CoffeeActivity.class);
		tap(coffee.findViewById(R.id.coffee_gridview), 0);
		Activity detail = follow(waitStarted());
		assertEquals("美式咖啡", text(detail, R.id.mingc));
		assertEquals("￥18", text(detail, R.id.jiag));
		assertEquals("18积分", text(detail, R.id.jifen));
		// The quantity row's children are minus, count and plus, in that order.
		LinearLayout quantity = detail.findViewById(R.id.product_num_linear);
		// Minus at 1 stays at 1; then plus twice and minus once gives 2.
		quantity.getChildAt(0).performClick();
		assertEquals("1", ((TextView) quantity.getChildAt(1)).getText().toString());
		quantity.getChildAt(2).performClick();
		quantity.getChildAt(2).performClick();
		quantity.getChildAt(0).performClick();
		// The shop button puts the product in the cart with the quantity shown.
		click(detail, R.id.shop);
		assertEquals("美式咖啡x2", cart());
		click(detail, R.id.go_init);
		assertEquals(TrackActivity.class.getName(), started());
		click(detail, R.id.p_back);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void cartDeletesTheTappedRowAndPaysInCash() throws Exception {
		register(MOBILE, PASSWORD);
		// Recharges 10000 cents, 100.00, before login, so the login picks up the new balance.
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), MOBILE, "10000", "T1", "");
		login();
		addToCart("1001", "美式咖啡", "18", "2");
		addToCart("2001", "帆布袋", "35", "1");
		addToCart("1002", "拿铁咖啡", "25", "1");
		TrackActivity track = Robolectric.setupActivity(TrackActivity.class);
		// The total is 18 × 2 + 35 + 25 = 96.
		assertEquals("￥96", text(track, R.id.total_price));
		assertEquals("96积分", text(track, R.id.total_stroe));

		// Tapping row 1 asks for confirmation; the positive button deletes that row, and idling
		// the main looper runs the work the click posted before the checks.
		tap(track.findViewById(R.id.track_list), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("美式咖啡x2 拿铁咖啡x1", cart());
		// The total falls to 96 − 35 = 61.
		assertEquals("￥61", text(track, R.id.total_price));
		assertEquals("61积分", text(track, R.id.total_stroe));
		assertEquals(2, ((ListView) track.findViewById(R.id.track_list)).getAdapter().getCount());

		click(track, R.id.submit_orders);
		assertEquals(OrderDetailActivity.class.getName(), started());
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", cart());
		// The balance is 10000 − 6100 = 3900 cents, and the cart is emptied once the order is
		// placed.
		assertEquals(3900, member(MOBILE, PASSWORD).getInt("cashBalance"));
	}

	@Test
	public void cartHelperDeletesAfterItsOwnInsertsAndAfterClose() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		helper.insert(item("1001", "美式咖啡", "18", "1"));
		helper.insert(item("2001", "帆布袋", "35", "1"));
		// Ids start at 1 in the fresh database, so this removes the first insert; the delete after
		// close must still take effect.
		helper.delecte(1);
		assertEquals("帆布袋x1", cart());
		helper.close();
		helper.delecte(2);
		assertEquals("", cart());
	}

	@Test
	public void cartRetriesAFailedPointsPaymentInCashAtItsExactTotal() throws Exception {
		register(MOBILE, PASSWORD);
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), MOBILE, "10000", "T1", "");
		login();
		// A price of 12.5 checks that a total with a fraction reaches the server unrounded.
		addToCart("1001", "美式咖啡", "12.5", "1");
		TrackActivity track = Robolectric.setupActivity(TrackActivity.class);
		assertEquals("￥12.5", text(track, R.id.total_price));
		CheckBox points = track.findViewById(R.id.pice_check);
		// The card holds only recharged cash, so a points payment fails, and the cart must be kept
		// for the retry.
		points.setChecked(true);
		click(track, R.id.submit_orders);
		waitFor(() -> "交易失败".equals(ShadowToast.getTextOfLatestToast()));
		points.setChecked(false);
		click(track, R.id.submit_orders);
		waitFor(() -> "订单提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The balance is 10000 − 1250 = 8750 cents, the exact 12.5.
		assertEquals(8750, member(MOBILE, PASSWORD).getInt("cashBalance"));
	}

	@Test
	public void cartPaysInPointsAndRefusesTooSmallABalance() throws Exception {
		register(MOBILE, PASSWORD);
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), MOBILE, "1000", "T1", "");
		login();
		addToCart("1001", "美式咖啡", "18", "1");
		// Cash is the default; 1000 cents is below the 1800 needed, so the order is refused and
		// the cart kept.
		click(Robolectric.setupActivity(TrackActivity.class), R.id.submit_orders);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		String card = member(MOBILE, PASSWORD).getString("cardNo");
		// Books 20 points on the card; logging in again lets the app read the new point balance.
		UserServiceHelper.getOrd(template("ord.xml"), card, "", "", "0", "20", "1", "", "AM00001", "1", "");
		login();
		// The first pass pays 18 of the 20 points, leaving 2, and the second pass fails with only
		// 2. One item is added after each pass: the paid pass had emptied the cart and the failed
		// one kept its row, so two rows remain.
		for (String expected : new String[] { "订单提交成功", "交易失败" }) {
			TrackActivity track = Robolectric.setupActivity(TrackActivity.class);
			((CheckBox) track.findViewById(R.id.pice_check)).setChecked(true);
			click(track, R.id.submit_orders);
			waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
			addToCart("1001", "美式咖啡", "18", "1");
		}
		assertEquals(2, member(MOBILE, PASSWORD).getInt("pointBalance"));
		assertEquals("美式咖啡x1 美式咖啡x1", cart());
	}

	@Test
	public void myOrdersListsTheCardsOrders() throws Exception {
		registerAndLogin();
		addToCart("2001", "帆布袋", "35", "2");
		// Submits the cart directly as the XML order request and keeps the order number from the
		// JSON answer's RspMessage.Body.
		String orderNum = new JSONObject(InterfaceCall.getInstance().call(
				new XMLPull(RuntimeEnvironment.getApplication()).pullXMLCreate()))
				.getJSONObject("RspMessage").getJSONObject("Body").getString("orderNum");
		OrderDetailActivity orders = Robolectric.setupActivity(OrderDetailActivity.class);
		ListView list = orders.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(orderNum, text(row, R.id.order_batchnum));
		assertEquals("示例店", text(row, R.id.order_address));
		// The order date is shown as today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.order_time));
		assertEquals("帆布袋", text(row, R.id.order_proName));
		assertEquals("2", text(row, R.id.order_proCount));
		// The sale price is in cents: 2 × 35.00 = 7000.
		assertEquals("7000", text(row, R.id.order_salePrice));
	}

	@Test
	public void orderRowReusedForAnOrderWithoutDetailsShowsNoneOfTheLastOnes() throws Exception {
		Map<String, Object> withDetails = new HashMap<>();
		withDetails.put("orderDetails", new JSONObject("{proName:帆布袋,proCount:2,salePrice:7000}"));
		OrderDetaAdapter adapter = new OrderDetaAdapter(RuntimeEnvironment.getApplication(),
				List.of(withDetails, new HashMap<String, Object>()));
		// Binds the second item, which has no orderDetails, into the view just filled by the
		// first, so any field left uncleared would still show 帆布袋 or 2.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", text(row, R.id.order_proName));
		assertEquals("", text(row, R.id.order_proCount));
	}

	@Test
	public void orderRequestForANamelessItemFailsRatherThanSendHalfItsXml() {
		// A null name must make building the request throw, instead of producing partial XML.
		addToCart("1001", null, "18", "1");
		assertThrows(RuntimeException.class, () -> new XMLPull(RuntimeEnvironment.getApplication()).pullXMLCreate());
	}

	@Test
	public void brandsOpenTheirPageFromTheServerOnlyWhenLoggedIn() throws Exception {
		LifeActivity life = Robolectric.setupActivity(LifeActivity.class);
		ListView brands = life.findViewById(R.id.life_list);
		// The brand list has 13 rows; row 10 is tapped while logged out and must redirect to
		// MainActivity.
		tap(brands, 10);
		assertEquals(13, brands.getAdapter().getCount());
		assertEquals("请先注册或登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), started());

		registerAndLogin();
		tap(brands, 10);
		// Once logged in, the same tap opens a web screen that loads the brand page from the
		// server.
		Activity web = follow(waitStarted());
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.url().replace("excute_app.do", "brand.do?brandId=481"), url);
		// Fetching that URL directly checks that the page lists the shop's products.
		try (InputStream page = new URL(url).openStream()) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("美式咖啡") && html.contains("帆布袋"));
		}
		click(web, R.id.web_back);
		assertTrue(web.isFinishing());
	}
}
