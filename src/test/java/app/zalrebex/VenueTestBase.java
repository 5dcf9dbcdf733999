package app.zalrebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.zalrebex.ui.LoginActivity;
import app.zalrebex.util.InterfaceCall;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.UserServiceHelper;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.VenueServer;

/** Runs each test against a fresh server stand-in on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class VenueTestBase {
	protected static final String MOBILE = "13800000001";
	protected static final String PASSWORD = "pw1234";
	protected VenueServer server;

	@Before
	public void startServer() throws Exception {
		server = VenueServer.start();
		InterfaceCall.getInstance().setInterfaceUrl(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most 10 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next activity started, and returns its intent. */
	protected static Intent waitStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	protected static String started() {
		return waitStarted().getComponent().getClassName();
	}

	/** Creates and starts the activity that the intent names, as the system would. */
	protected static Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the list's adapter, then taps that row as the user would. */
	protected static View tap(AdapterView<?> list, int position) {
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return row;
	}

	/** The text of that view in the root (an activity or a view), "" while there is none. */
	protected static String text(Object root, int id) {
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static InputStream template(String name) {
		return VenueTestBase.class.getClassLoader().getResourceAsStream(name);
	}

	/** Registers a member on the server through the app's own request helpers. */
	protected static void register(String mobile, String password) throws Exception {
		String code = new JSONObject(UserServiceHelper.getVerCode(template("verCode.xml"), mobile))
				.getJSONObject("RspMessage").getJSONObject("Body").getString("verCode");
		UserServiceHelper.getRegister(template("register.xml"), mobile, password, "一号路", code);
	}

	/** The login answer's Body for that member, read from the server. */
	protected static JSONObject member(String mobile, String password) throws Exception {
		return new JSONObject(UserServiceHelper.getLogin(template("login.xml"), mobile, password))
				.getJSONObject("RspMessage").getJSONObject("Body");
	}

	/** Registers MOBILE and logs it in through LoginActivity. */
	protected static void registerAndLogin() throws Exception {
		register(MOBILE, PASSWORD);
		login();
	}

	/** Logs MOBILE in through LoginActivity, which stores the member and its balances. */
	protected static void login() {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_mobile, MOBILE);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_btnimg);
		waitStarted();
	}

	protected static boolean loggedIn() {
		return SPUtil.getInstance(RuntimeEnvironment.getApplication()).getboolean("isEnterMain", false);
	}
}
