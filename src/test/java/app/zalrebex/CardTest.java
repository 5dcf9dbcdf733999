/*
 * Checks the member card's ledger lists and its paid recharge by driving the real screens under
 * Robolectric against the server the base class runs. Each test logs a member in, books card
 * movements through UserServiceHelper, then opens a member-centre entry with member() and reads
 * that screen's list with rows(). rows() sorts its result, so the order of the server's answer
 * does not matter. Two tests reach into the server's ledger by reflection to give one row bad data
 * before the screen asks for it. The recharge tests switch WXAPIFactory's test answer between paid
 * and unpaid, and the @After hook puts it back to unpaid.
 */
package app.zalrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.zalrebex.ui.MainActivity;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;
import app.zalrebex.yxapi.YXEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.VenueServer;

public class CardTest extends VenueTestBase {

	/**
	 * Runs after every test, so a paid answer set by one test cannot make a later recharge
	 * succeed.
	 */
	@After
	public void answerUnpaid() {
		WXAPIFactory.answerPaidForTest(false);
	}

	@Test
	public void recordsListTheCardsRowsOfTheirOwnType() throws Exception {
		registerAndLogin();
		// The login stores the card number in shared preferences; the empty default would send
		// every following call to a blank card.
		String cardNo = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "cardNo", "");
		// The "30", "1" pair books 30 points, which is read back as the row 积分30.
		UserServiceHelper.getOrd(template("ord.xml"), cardNo, "", "", "", "30", "1", "", "", "", "");
		// Amounts are in cents: 5000 becomes the recharge row 现金50.0.
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), cardNo, "5000", "", "");
		// A cash spend of 1250 cents made with the password lists as 现金12.5 among consumption, not
		// among recharges.
		UserServiceHelper.getOrd(template("ord.xml"), cardNo, "", PASSWORD, "1250", "", "3", "", "", "", "");
		assertEquals(Arrays.asList("现金12.5", "积分30"), rows(member(R.id.members_consumer_details), R.id.integ_listview));
		assertEquals(Arrays.asList("现金50.0"), rows(member(R.id.members_recharge_record), R.id.recharge_listview));
	}

	@Test
	public void aRecordLackingAFieldIsSkipped() throws Exception {
		String cardNo = cardWithRecords();
		// Row 0 is the first booking, the 50.0 recharge; without its snNo it is dropped, while the
		// 20.0 row still shows.
		ledger(cardNo).get(0).remove("snNo");
		assertEquals(Arrays.asList("现金20.0"), rows(member(R.id.members_recharge_record), R.id.recharge_listview));
		// The dropped row is reported by a toast instead of failing the whole list.
		assertEquals("显示失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("积分30"), rows(member(R.id.members_consumer_details), R.id.integ_listview));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRecordWithAnUnreadableDateStillLists() throws Exception {
		String cardNo = cardWithRecords();
		((Map<String, Object>) ledger(cardNo).get(0).get("billsDate")).put("content", "");
		assertEquals(Arrays.asList("现金20.0", "现金50.0"), rows(member(R.id.members_recharge_record), R.id.recharge_listview));
		assertEquals(Arrays.asList("积分30"), rows(member(R.id.members_consumer_details), R.id.integ_listview));
	}

	@Test
	public void paidRechargeAddsTheAmountToTheCard() throws Exception {
		registerAndLogin();
		Activity pay = member(R.id.members_recharge);
		// With rb2 chosen, the paid recharge comes to 10000 cents, shown as 100.0.
		click(pay, R.id.rb2);
		WXAPIFactory.answerPaidForTest(true);
		click(pay, R.id.members_pay);
		// The pay button starts the payment callback screen, and following that screen applies the
		// answer set above.
		follow(nextStarted());
		assertEquals("支付成功！", dialogMessage());
		// After the success dialog the app starts the main screen; that intent is kept and
		// followed at the end to check the balance there.
		Intent main = waitStarted();
		assertEquals(10000, cash());
		assertEquals(Arrays.asList("现金100.0"), rows(member(R.id.members_recharge_record), R.id.recharge_listview));
		Activity home = follow(main);
		click(home, R.id.menu_member);
		// The member page loads its balance after the click, so poll until it shows 100.0元.
		waitFor(() -> "100.0元".equals(text(home, R.id.pointBalance)));
	}

	@Test
	public void unpaidAnswerRechargesNothing() throws Exception {
		registerAndLogin();
		Activity pay = member(R.id.members_recharge);
		// No amount is chosen, and the answer stays unpaid as the @After hook left it, so the
		// callback reports failure.
		click(pay, R.id.members_pay);
		follow(nextStarted());
		assertEquals("支付失败！", dialogMessage());
		// A failed payment starts no further screen and adds nothing to the card.
		assertNull(nextStarted());
		assertEquals(0, cash());
	}

	@Test
	public void yixinCallbackFinishes() {
		assertTrue(Robolectric.setupActivity(YXEntryActivity.class).isFinishing());
	}

	/** Opens the member centre's entry and follows the screen it starts. */
	private static Activity member(int entry) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.menu_member);
		// Waits until the member page shows a balance, which means its data has loaded, before
		// clicking one of its entries.
		waitFor(() -> text(main, R.id.pointBalance).length() > 0);
		click(main, entry);
		return follow(nextStarted());
	}

	/** Each ledger row's type and amount, bound in turn into one reused row view, sorted. */
	private static List<String> rows(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing the previous row back as the recycled view checks that the adapter rebinds
			// both texts at every position; a value left over from the last row would show up in
			// the result.
			row = adapter.getView(i, row, list);
			rows.add(text(row, R.id.number_text) + text(row, R.id.billsAmount_text));
		}
		Collections.sort(rows);
		return rows;
	}

	/** Logs a member in whose card was recharged 50.0, then 20.0, then given 30 points; returns its number. */
	private static String cardWithRecords() throws Exception {
		registerAndLogin();
		String cardNo = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "cardNo", "");
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), cardNo, "5000", "", "");
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), cardNo, "2000", "", "");
		UserServiceHelper.getOrd(template("ord.xml"), cardNo, "", "", "", "30", "1", "", "", "", "");
		return cardNo;
	}

	/** The card's ledger rows as the server stand-in keeps them, to give one row odd data. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> ledger(String cardNo) throws Exception {
		Field byCard = VenueServer.class.getDeclaredField("byCard");
		byCard.setAccessible(true);
		// byCard maps card numbers to the server's member records; the ledger list is returned as
		// it is, so edits change what the server answers on the next request.
		Object member = ((Map<String, Object>) byCard.get(server)).get(cardNo);
		Field ledger = member.getClass().getDeclaredField("ledger");
		ledger.setAccessible(true);
		return (List<Map<String, Object>>) ledger.get(member);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The card's cash on the server, in cents, as a login answers it. */
	private static long cash() throws Exception {
		return member(MOBILE, PASSWORD).getLong("cashBalance");
	}
}
