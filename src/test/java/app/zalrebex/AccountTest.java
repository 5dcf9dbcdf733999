/*
 * Robolectric tests that drive the account screens end to end. They cover the main tabs,
 * registration with its code countdown and SMS-filled code, the success screen's points, and login
 * with its field errors. They also cover the member centre and its entries, avatar picking and
 * cropping, profile edits in CustomerActivity, and logout. Several tests snapshot the looper
 * threads before starting a screen, then wait until no thread outside the snapshot is looping,
 * which checks that background workers end. Results are read from both preference stores, the
 * latest toast, started intents and the member record returned by member.
 */
package app.zalrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.zalrebex.ui.CoffeeActivity;
import app.zalrebex.ui.CollectActivity;
import app.zalrebex.ui.CustomerActivity;
import app.zalrebex.ui.IntegralActivity;
import app.zalrebex.ui.LifeActivity;
import app.zalrebex.ui.LoginActivity;
import app.zalrebex.ui.MainActivity;
import app.zalrebex.ui.MembersFragment;
import app.zalrebex.ui.MusicActivity;
import app.zalrebex.ui.OrderDetailActivity;
import app.zalrebex.ui.PayActivity;
import app.zalrebex.ui.RechargeActivity;
import app.zalrebex.ui.RegisterActivity;
import app.zalrebex.ui.SuccessActivity;
import app.zalrebex.ui.TrackActivity;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;
import app.zalrebex.util.UserServiceHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends VenueTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each home button must start its own activity, and the logged-out member tab shows the login
	 * fragment, whose two buttons lead to login and register.
	 */
	@Test
	public void startShowsHomeWhoseEntriesOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(main.findViewById(R.id.menu_main).isSelected());
		click(main, R.id.menu_music);
		assertEquals(MusicActivity.class.getName(), started());
		click(main, R.id.menu_coffee);
		assertEquals(CoffeeActivity.class.getName(), started());
		click(main, R.id.menu_life);
		assertEquals(LifeActivity.class.getName(), started());

		// logged out, the member tab offers login and register
		click(main, R.id.menu_member);
		// Fragment transactions commit asynchronously, so the test waits until the login view
		// exists before using it.
		waitFor(() -> main.findViewById(R.id.login_login) != null);
		assertTrue(main.findViewById(R.id.menu_member).isSelected());
		assertFalse(main.findViewById(R.id.menu_main).isSelected());
		click(main, R.id.login_login);
		assertEquals(LoginActivity.class.getName(), started());
		click(main, R.id.login_register);
		assertEquals(RegisterActivity.class.getName(), started());
	}

	/** The threads that sit in a looper's loop. */
	private static Set<Thread> looping() {
		Set<Thread> looping = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement e : stack) {
				// A thread counts if any frame of its current stack is Looper.loop, so threads
				// idling in loop and threads busy inside a message both count.
				if (e.getClassName().equals(Looper.class.getName()) && e.getMethodName().equals("loop")) {
					looping.add(thread);
				}
			}
		});
		return looping;
	}

	@Test
	public void registerFetchesTheCodeRegistersAndLogsIn() throws Exception {
		// Taken before the screen starts, so threads the flow creates can be told apart at the
		// end.
		Set<Thread> looping = looping();
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.ed_mobile, MOBILE);
		click(register, R.id.getverCode);
		EditText code = register.findViewById(R.id.ed_verCode);
		// The code arrives asynchronously, so the test waits until the field holds six characters.
		waitFor(() -> code.length() == 6);
		Button getverCode = register.findViewById(R.id.getverCode);
		assertEquals("验证码(60)秒", getverCode.getText().toString());
		// Advancing the main looper's clock by one second moves the label from 60 to 59, and the
		// button stays unclickable during the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("验证码(59)秒", getverCode.getText().toString());
		assertFalse(getverCode.isClickable());

		type(register, R.id.ed_address, "一号路");
		type(register, R.id.ed_passwod, PASSWORD);
		type(register, R.id.ed_passwod_agin, PASSWORD);
		click(register, R.id.regist_btnimg);
		assertEquals(SuccessActivity.class.getName(), started());
		waitFor(register::isFinishing);
		assertEquals("注册登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PASSWORD, SPUtil.getInstance(app).getString("password", ""));
		// The locally stored cardNo must equal the one the server holds for this mobile and
		// password.
		assertEquals(member(MOBILE, PASSWORD).getString("cardNo"), SPUtils.get(app, "cardNo", ""));
		// both workers end once their work is done
		waitFor(() -> looping.containsAll(looping()));
	}

	@Test
	public void aRefusedRegistrationSaysSoAndClosesItsDialog() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.ed_mobile, MOBILE);
		type(register, R.id.ed_verCode, "000000");
		type(register, R.id.ed_address, "一号路");
		type(register, R.id.ed_passwod, PASSWORD);
		type(register, R.id.ed_passwod_agin, PASSWORD);
		click(register, R.id.regist_btnimg);
		// Captured right after the click, while the request is still out, so the test can wait for
		// this dialog to close.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !progress.isShowing());
		// A refused registration leaves the screen open for another try.
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerFormChecksShowTheirToasts() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		// Every row sets all five fields, so no row inherits values from the one before. Each row
		// breaks exactly one rule, so the toast names that rule's check.
		String[][] cases = { // mobile, code, address, password, again, toast
				{ "2380000000", "123456", "路", "a", "a", "请输入手机号" },
				{ MOBILE, "123456", "路", "", "", "密码不能为空!" },
				{ MOBILE, "123456", "", "a", "a", "地址不能为空!" },
				{ MOBILE, "", "路", "a", "a", "验证码不能为空!" },
				{ MOBILE, "123456", "路", "a", "b", "密码不一致" } };
		for (String[] c : cases) {
			type(register, R.id.ed_mobile, c[0]);
			type(register, R.id.ed_verCode, c[1]);
			type(register, R.id.ed_address, c[2]);
			type(register, R.id.ed_passwod, c[3]);
			type(register, R.id.ed_passwod_agin, c[4]);
			click(register, R.id.regist_btnimg);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(register.isFinishing());
	}

	/** An SMS-DELIVER PDU from 10690000 whose text is UCS-2. */
	private static byte[] smsPdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// UTF-16BE gives the UCS-2 bytes for these texts, two per character.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The header ends with the body's byte length, which therefore has to fit in one byte.
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23, (byte) body.length });
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	private void receiveSms(String text) {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The 3gpp format tells getMessagesFromIntent how to parse the pdus.
		sms.putExtra("pdus", new Object[] { smsPdu(text) });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		// Idling the main looper delivers the broadcast before the caller checks the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsFillsTheSixDigitCode() {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		EditText code = controller.get().findViewById(R.id.ed_verCode);
		// The only digits form a ten-digit run, which the six-digit pattern rejects, so the field
		// stays empty.
		receiveSms("热线4005550100，无验证码");
		assertEquals("", code.getText().toString());
		receiveSms("您的验证码是482913，请勿告诉他人");
		assertEquals("482913", code.getText().toString());

		// back from the background one receiver listens, and none once the screen is gone
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// A full trip to the background and back must leave exactly one registered receiver, not a
		// second registration, and destroying the screen must leave none.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(sms).size());
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(sms).size());
	}

	@Test
	public void successGivesTwentyPointsAndEntersMain() throws Exception {
		register(MOBILE, PASSWORD);
		// The card number is stored the way login stores it, before the success screen needs it.
		SPUtils.put(app, "cardNo", member(MOBILE, PASSWORD).getString("cardNo"));
		Set<Thread> looping = looping();
		SuccessActivity success = Robolectric.setupActivity(SuccessActivity.class);
		click(success, R.id.success_experience);
		assertEquals(MainActivity.class.getName(), started());
		assertTrue(loggedIn());
		// The server-side member now holds 20 points.
		assertEquals(20, member(MOBILE, PASSWORD).getInt("pointBalance"));
		waitFor(() -> looping.containsAll(looping()));
	}

	@Test
	public void loginChecksFieldsRejectsAWrongPasswordAndStoresTheMember() throws Exception {
		register(MOBILE, PASSWORD);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		EditText mobile = login.findViewById(R.id.login_mobile);
		EditText password = login.findViewById(R.id.login_password);
		click(login, R.id.login_btnimg);
		// With both fields empty, the mobile field is flagged; once mobile is filled, the password
		// error follows.
		assertEquals("不能为空", mobile.getError().toString());
		type(login, R.id.login_mobile, MOBILE);
		click(login, R.id.login_btnimg);
		assertEquals("对不起，密码不能为空", password.getError().toString());

		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_btnimg);
		// A wrong password toasts and leaves the user logged out.
		waitFor(() -> "登陆失败,请检查账号或者密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loggedIn());

		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_btnimg);
		Intent main = waitStarted();
		// A correct login finishes the login screen and starts MainActivity.
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP must be among the flags; other flags may be set too.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(loggedIn());
		assertEquals(MOBILE, SPUtil.getInstance(app).getString("mobilephone", ""));
		assertEquals(member(MOBILE, PASSWORD).getString("cardNo"), SPUtils.get(app, "cardNo", ""));
		// A new member's cash balance is stored as the string 0.
		assertEquals("0", SPUtils.get(app, "cashBalance", ""));
	}

	@Test
	public void forgottenPasswordDialogDialsTheHotlineAndCloses() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.pass_miss);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// dialog_ok starts an ACTION_CALL to the hotline number, and dialog_close then dismisses
		// the dialog.
		dialog.findViewById(R.id.dialog_ok).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4005550100"), call.getData());
		dialog.findViewById(R.id.dialog_close).performClick();
		assertFalse(dialog.isShowing());
	}

	private MembersFragment openMemberTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.menu_member);
		// Idling runs the tab's fragment transaction; the wait then lasts until the member
		// centre's own login fills cashBalance.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> text(main, R.id.cashBalance).length() > 0);
		return (MembersFragment) main.getSupportFragmentManager().findFragmentById(R.id.show_layout);
	}

	@Test
	public void memberCentreShowsTheCardAndOpensEachEntry() throws Exception {
		registerAndLogin();
		String card = member(MOBILE, PASSWORD).getString("cardNo");
		// Recharging 1250 and placing an order give the centre data to show; the balance appears
		// as 12.5元, that is 1250 divided by 100.
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), card, "1250", "T1", "");
		UserServiceHelper.getOrd(template("ord.xml"), card, "", "", "0", "20", "1", "", "AM00001", "1", "");
		MembersFragment members = openMemberTab();
		Activity main = members.getActivity();
		assertEquals(MOBILE, text(main, R.id.person_name));
		assertEquals("12.5元", text(main, R.id.pointBalance));
		assertEquals("20积分", text(main, R.id.cashBalance));

		int[] entries = { R.id.members_consumer_details, R.id.members_recharge, R.id.members_cars_order,
				R.id.members_my_order, R.id.members_recharge_record, R.id.members_music_collection,
				R.id.members_information_changes };
		// screens[i] is the activity that entries[i] must start, so both arrays must keep the same
		// length and order.
		Class<?>[] screens = { IntegralActivity.class, PayActivity.class, TrackActivity.class,
				OrderDetailActivity.class, RechargeActivity.class, CollectActivity.class, CustomerActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), started());
		}
	}

	@Test
	public void memberCentreSaysWhenItsLoginFails() throws Exception {
		registerAndLogin();
		// Changing the stored password makes the centre's automatic login fail, and the centre
		// must report it with the login-failure toast.
		SPUtil.getInstance(app).put("password", "changed");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.menu_member);
		waitFor(() -> "登陆失败,请检查账号或者密码".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingTheMemberCentreBeforeItsLoginReturnsKeepsTheStores() throws Exception {
		registerAndLogin();
		UserServiceHelper.getcardRecharge(template("cardRecharge.xml"), member(MOBILE, PASSWORD).getString("cardNo"),
				"1250", "T1", "");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Switching home right after the member tap lets the login answer arrive after the
		// fragment is gone. It must still store cashBalance, and for a further 500 ms the home tab
		// must stay selected.
		click(main, R.id.menu_member);
		click(main, R.id.menu_main);
		waitFor(() -> "1250".equals(SPUtils.get(app, "cashBalance", "")));
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(main.findViewById(R.id.menu_main).isSelected());
	}

	@Test
	public void avatarComesFromThePickerThroughTheCrop() throws Exception {
		registerAndLogin();
		MembersFragment members = openMemberTab();
		Activity main = members.getActivity();
		click(main, R.id.cleImageView);
		// Item 0 of the photo dialog picks from the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted();
		// The crop runs on the picked URI, and the bitmap in its data extra becomes the avatar as
		// the same object.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView avatar = main.findViewById(R.id.cleImageView);
		assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	@Test
	public void aCancelledPhotoStartsNoCrop() throws Exception {
		registerAndLogin();
		// Mounted is the state Tool.hasSdcard checks for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = openMemberTab().getActivity();
		click(main, R.id.cleImageView);
		// Item 1 takes a photo; a cancelled camera result must start no further intent.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());
	}

	private static void open(CustomerActivity customer, int row) {
		click(customer, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the open editor's fields with the values, then taps its submit button. */
	private static void submit(CustomerActivity customer, int submit, int[] fields, String... values) {
		// The editor is whatever fragment currently sits in alter_show. Fields and values pair by
		// index, so there must be at least as many values as fields.
		View editor = customer.getSupportFragmentManager().findFragmentById(R.id.alter_show).getView();
		for (int i = 0; i < fields.length; i++) {
			((EditText) editor.findViewById(fields[i])).setText(values[i]);
		}
		click(customer, submit);
	}

	private static final int[] PASSWORD_FIELDS = { R.id.alter_password_old, R.id.alter_password_new,
			R.id.alter_password_agin };

	private Fragment editIn(CustomerActivity customer, int row, int submit, int[] fields, String... values) {
		open(customer, row);
		submit(customer, submit, fields, values);
		// A successful edit pops the editor, emptying the back stack, before the success toast is
		// checked.
		waitFor(() -> customer.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		return customer.getSupportFragmentManager().findFragmentById(R.id.alter_show);
	}

	@Test
	public void customerChangesReachTheServerAndTheStores() throws Exception {
		registerAndLogin();
		CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
		// The characters <, & and > in the name must reach the server and the local store
		// unchanged, and after the edit alter_show must be empty.
		assertNull(editIn(customer, R.id.alter_name, R.id.submit_name, new int[] { R.id.alter_name }, "小王<&>"));
		editIn(customer, R.id.alter_address, R.id.submit_address, new int[] { R.id.alter_address }, "二号路");
		editIn(customer, R.id.alter_password, R.id.submit_password, PASSWORD_FIELDS, PASSWORD, "newpw", "newpw");
		// The member is looked up with newpw, which shows the password change reached the server.
		JSONObject changed = member(MOBILE, "newpw");
		assertEquals("小王<&>", changed.getString("cusName"));
		assertEquals("二号路", changed.getString("address"));
		assertEquals("小王<&>", SPUtils.get(app, "user_name", ""));
		assertEquals("二号路", SPUtils.get(app, "address", ""));
		assertEquals("newpw", SPUtil.getInstance(app).getString("password", ""));
		// the member centre logs in again with the new password
		assertEquals("小王<&>", text(openMemberTab().getActivity(), R.id.person_name));
	}

	@Test
	public void aRequestValueThatIsMissingGoesEmpty() throws Exception {
		// A null card number still yields a reply whose head code is DEAL0000.
		JSONObject answer = new JSONObject(UserServiceHelper.getCarNO(template("getCardLs.xml"), null));
		assertEquals("DEAL0000", answer.getJSONObject("RspMessage").getJSONObject("Head").getString("returnCode"));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndTheNewOneTwice() throws Exception {
		registerAndLogin();
		CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
		open(customer, R.id.alter_password);
		// Each row breaks one rule. Afterwards the stored password is unchanged, and the server
		// still has the mobile as the member's name.
		String[][] cases = { // old, new, again, toast
				{ "wrong", "newpw", "newpw", "原密码错误" },
				{ PASSWORD, "", "", "密码不能为空!" },
				{ PASSWORD, "newpw", "other", "密码不一致" } };
		for (String[] c : cases) {
			submit(customer, R.id.submit_password, PASSWORD_FIELDS, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(PASSWORD, SPUtil.getInstance(app).getString("password", ""));
		assertEquals(MOBILE, member(MOBILE, PASSWORD).getString("cusName"));
	}

	@Test
	public void refusedNameAndAddressChangesKeepTheStoredValues() {
		// the server has no member with this mobile, so it refuses both changes
		SPUtil.getInstance(app).put("mobilephone", MOBILE);
		SPUtils.put(app, "user_name", "小王");
		SPUtils.put(app, "address", "一号路");
		CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
		int[][] editors = { { R.id.alter_name, R.id.submit_name }, { R.id.alter_address, R.id.submit_address } };
		for (int[] editor : editors) {
			open(customer, editor[0]);
			// Counting toasts before the submit lets the wait see the new toast even if the latest
			// text is already the same.
			int toasts = ShadowToast.shownToastCount();
			submit(customer, editor[1], new int[] { editor[0] }, "二号");
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("更改失败", ShadowToast.getTextOfLatestToast());
			// Back pops the refused editor so the next row can open its own.
			customer.onBackPressed();
		}
		assertEquals("小王", SPUtils.get(app, "user_name", ""));
		assertEquals("一号路", SPUtils.get(app, "address", ""));
	}

	@Test
	public void backWhileAnAddressChangeRunsLeavesTheScreenWhole() throws Exception {
		registerAndLogin();
		CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
		open(customer, R.id.alter_address);
		submit(customer, R.id.submit_address, new int[] { R.id.alter_address }, "二号路");
		// Back comes right after submitting, while the request is still out. Two seconds later the
		// server must hold the new address, and the late answer must not put an editor back.
		customer.onBackPressed();
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("二号路", member(MOBILE, PASSWORD).getString("address"));
		assertNull(customer.getSupportFragmentManager().findFragmentById(R.id.alter_show));
	}

	@Test
	public void backPopsAnOpenEditorBeforeClosingAndLogoutClearsBothStores() throws Exception {
		registerAndLogin();
		CustomerActivity customer = Robolectric.setupActivity(CustomerActivity.class);
		click(customer, R.id.alter_name);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(customer.getSupportFragmentManager().findFragmentById(R.id.alter_show));
		// The first Back pops the open editor and keeps the activity; the second finishes it.
		customer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(customer.getSupportFragmentManager().findFragmentById(R.id.alter_show));
		assertFalse(customer.isFinishing());
		customer.onBackPressed();
		assertTrue(customer.isFinishing());

		// customer_edit logs out. It starts MainActivity and clears the stores, so cardNo reads
		// back as the empty default.
		click(customer, R.id.customer_edit);
		assertEquals(MainActivity.class.getName(), started());
		assertFalse(loggedIn());
		assertEquals("", SPUtils.get(app, "cardNo", ""));
	}
}
